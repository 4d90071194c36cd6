/*
 * Robolectric tests of the rules around the SDK's flows. They cover the settings that starting
 * requires, and quitting or closing mid-flow (EXITED, INTERRUPTED). They also cover refused or
 * blocked sessions (ERROR), failed requests that offer a retry or show an error, and edge cases in
 * the card camera, passports and the image viewer. Several tests switch
 * EkycModuleManager.ekycInfo's endpoint mid-flow to an unreachable port, a silent socket or a
 * server with a fixed answer. Only the requests after the switch are affected, so the session
 * itself has already started normally. Each test checks the screen reached or the callback values
 * collected in results.
 */
package com.dalvovo.ekycvideouploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvovo.ekycvideouploading.fragments.FrontIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.FrontIdCardResultFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideIdCardFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideSelfieFragment;
import com.dalvovo.ekycvideouploading.fragments.PersonalInfoFragment;
import com.dalvovo.ekycvideouploading.fragments.RequestFailedFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieResultFragment;
import com.dalvovo.ekycvideouploading.fragments.UploadFailedFragment;
import com.dalvovo.ekycvideouploading.fragments.UploadingFragment;
import com.dalvovo.ekycvideouploading.fragments.VerifyFailedFragment;
import com.github.piasy.biv.view.BigImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoFlowRulesTest extends FlowTestBase {

    @Test
    public void startsNeedEndpointPartnerCodeAndToken() {
        // Only the token is missing here, as an empty string; endpoint and partner code are set.
        EkycModuleManager manager = new EkycModuleManager().setEndpoint(server.baseUrl()).setPartnerCode("PARTNER").setToken("");
        // All three entry points must reject the same settings with the same message.
        for (Runnable start : new Runnable[]{() -> manager.start(app), () -> manager.startLevel1(app), () -> manager.startLevel2(app)}) {
            try {
                start.run();
                fail("started without a token");
            } catch (IllegalArgumentException expected) {
                assertEquals("Must provide endpoint, partnerCode and token", expected.getMessage());
            }
        }
        // Each throw happens before any activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void quitConfirmedEndsTheSessionAndReportsExited() throws Exception {
        String token = token("079090000003");
        manager(token).startLevel2(app);
        launched();
        waitForScreen(GuideFragment.class);
        // The quit is tried only once the session exists, so there is a session to end.
        waitFor("session", () -> EkycModuleManager.videoRecordInfo != null);
        click(R.id.toolbarCloseBtn);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList(CallbackValue.EXITED), results);
        assertTrue(controller.get().isFinishing());
        // A new start for the same token returning 200 is taken as the sign that the quit closed
        // the session. It is polled because the close may land after EXITED has been reported.
        waitFor("the quit to close the session", () -> {
            try {
                return startElsewhere(token) == 200;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void quitAnsweredWithAnErrorPageStillReportsExited() throws Exception {
        manager(token("079090000009")).startLevel2(app);
        launched();
        waitForScreen(GuideFragment.class);
        waitFor("session", () -> EkycModuleManager.videoRecordInfo != null);
        // Every request to this server gets an HTML 502 page instead of JSON.
        HttpServer proxy = answering(502, "text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        try {
            // The endpoint is switched after the session started, so only the quit request meets
            // the 502.
            EkycModuleManager.ekycInfo.setEndpoint("http://127.0.0.1:" + proxy.getAddress().getPort());
            click(R.id.toolbarCloseBtn);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The EkycSdk log line starting with onErrorResponse shows that the quit's answer was
            // handled before the assertions run.
            waitFor("the quit's answer", () -> ShadowLog.getLogsForTag("EkycSdk").stream().anyMatch(log -> log.msg.startsWith("onErrorResponse")));
        } finally {
            proxy.stop(0);
        }
        // EXITED is reported even though the close request was answered with an error.
        assertEquals(Collections.singletonList(CallbackValue.EXITED), results);
    }

    @Test
    public void closingDuringTheUploadReportsInterrupted() throws Exception {
        manager(token("079090000004")).startLevel2(app);
        launched();
        waitForScreen(GuideFragment.class);
        recordVideo();
        // This socket is never accepted from: the upload connects but gets no answer, so
        // UploadingFragment is still up when close is pressed.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            EkycModuleManager.ekycInfo.setEndpoint("http://127.0.0.1:" + silent.getLocalPort());
            click(R.id.continueBtn);
            waitForScreen(UploadingFragment.class);
            click(R.id.toolbarCloseBtn);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        // Closing while the upload is pending reports INTERRUPTED rather than EXITED.
        assertEquals(Collections.singletonList(CallbackValue.INTERRUPTED), results);
    }

    @Test
    public void refusedSelfieIsRetakenUntilTheAttemptsRunOut() throws Exception {
        manager(token("079090000005")).startLevel1(app);
        launched();
        waitForScreen(GuideSelfieFragment.class);
        click(R.id.im_ready_button);
        // The first two refused attempts each end on VerifyFailedFragment with a retake button.
        // The third, below, ends on an alert instead.
        for (int attempt = 1; attempt < 3; attempt++) {
            waitForScreen(SelfieCameraFragment.class);
            // The blank, all-black picture is the one the server refuses in this flow.
            takePicture(true);
            waitForScreen(SelfieResultFragment.class);
            click(R.id.continueBtn);
            waitForScreen(VerifyFailedFragment.class);
            click(R.id.retakeBtn);
        }
        waitForScreen(SelfieCameraFragment.class);
        takePicture(true);
        waitForScreen(SelfieResultFragment.class);
        click(R.id.continueBtn);
        // the loading dialog shows until the answer comes; the alert follows it
        waitFor("the attempts alert", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the alert ends the flow with a single ERROR.
        assertEquals(Collections.singletonList(CallbackValue.ERROR), results);
    }

    @Test
    public void sessionInProcessElsewhereEndsWithError() throws Exception {
        String token = token("079090000006");
        // Another device starts the session first, so the SDK's own start finds it already in
        // process.
        assertEquals(200, startElsewhere(token));
        manager(token).startLevel2(app);
        launched();
        waitForScreen(VerifyFailedFragment.class);
        // This failure offers no retake, only the way home, which reports ERROR.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.retakeBtn).getVisibility());
        click(R.id.go_home_btn_primary);
        assertEquals(Collections.singletonList(CallbackValue.ERROR), results);
    }

    @Test
    public void networkFailureOffersRetryOfTheUpload() throws Exception {
        manager(token("079090000007")).startLevel1(app);
        launched();
        waitForScreen(GuideSelfieFragment.class);
        waitFor("session", () -> EkycModuleManager.videoRecordInfo != null);
        click(R.id.im_ready_button);
        waitForScreen(SelfieCameraFragment.class);
        takePicture(false);
        waitForScreen(SelfieResultFragment.class);
        // Switched just before the selfie is sent, after the session started against the test
        // server.
        EkycModuleManager.ekycInfo.setEndpoint(unreachable());
        click(R.id.continueBtn);
        waitForScreen(RequestFailedFragment.class);
        EkycModuleManager.ekycInfo.setEndpoint(server.baseUrl());
        // With the endpoint restored, retry resends the selfie and the flow moves on to the ID
        // card guide.
        click(R.id.retry_btn);
        waitForScreen(GuideIdCardFragment.class);
    }

    @Test
    public void failedVideoUploadOffersRetry() throws Exception {
        manager(token("079090000008")).startLevel2(app);
        launched();
        waitForScreen(GuideFragment.class);
        recordVideo();
        // The video is already recorded, so only its upload meets the unreachable address.
        EkycModuleManager.ekycInfo.setEndpoint(unreachable());
        click(R.id.continueBtn);
        waitForScreen(UploadFailedFragment.class);
        EkycModuleManager.ekycInfo.setEndpoint(server.baseUrl());
        // The retry uploads the same recording, and its success gives one FINISHED.
        click(R.id.retry_btn);
        waitFor("upload", () -> !results.isEmpty());
        assertEquals(Collections.singletonList(CallbackValue.FINISHED), results);
    }

    @Test
    public void cardGuideAndCameraOutliveAnInterruptedPromptAndAnUnreadablePicture() throws Exception {
        manager(token("079090000010")).startLevel1(app);
        launched();
        passSelfie();
        // Empty permission and result arrays, as Android delivers when the permission prompt is
        // interrupted.
        screen().onRequestPermissionsResult(1713, new String[0], new int[0]);
        // Handling that empty result must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        click(R.id.im_ready_button);
        waitForScreen(FrontIdCardCameraFragment.class);
        click(R.id.takePhotoImg);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: bytes that are no image decode to null
        // Four bytes that decode to no image. The flow must stay on the card camera for another
        // shot instead of moving to the result.
        cameraTakes(new byte[]{1, 2, 3, 4});
        waitForScreen(FrontIdCardCameraFragment.class);
    }

    @Test
    public void frontAnsweredWithAnotherCodeShowsTheErrorAndHidesTheLoading() throws Exception {
        manager(token("079090000011")).startLevel1(app);
        launched();
        passSelfie();
        click(R.id.im_ready_button);
        waitForScreen(FrontIdCardCameraFragment.class);
        takePicture(false);
        waitForScreen(FrontIdCardResultFragment.class);
        // The HTTP status is 200 but the body's code is 500, which the SDK must show as
        // server_error.
        HttpServer backend = answering(200, "application/json", "{\"code\":500}");
        try {
            EkycModuleManager.ekycInfo.setEndpoint("http://127.0.0.1:" + backend.getAddress().getPort());
            click(R.id.continueBtn);
            // Looked up on the result screen right after the click and polled until the answer
            // fills it.
            TextView errorText = screen().getView().findViewById(R.id.errorText);
            waitFor("the error", () -> errorText.getText().length() > 0);
            assertEquals(app.getString(R.string.server_error), errorText.getText().toString());
        } finally {
            backend.stop(0);
        }
        // The last dialog is the loading ProgressDialog, and it must be dismissed once the error
        // shows.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passportSkipsTheBackSide() throws Exception {
        // The lowercase type "passport" selects the passport path.
        manager(token("B1234567")).setIdCardType("passport").startLevel1(app);
        launched();
        passSelfieAndFront();
        // After the front, a passport goes straight to personal info with no back-side camera.
        waitForScreen(PersonalInfoFragment.class);
    }

    @Test
    public void imageViewerShowsThePicture() throws Exception {
        File picture = new File(app.getFilesDir(), "selfie.jpg");
        Files.write(picture.toPath(), picture(false));
        // The viewer takes the file's path from the imagePath extra.
        Intent intent = new Intent(app, ImageViewerActivity.class).putExtra("imagePath", picture.getPath());
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        BigImageView view = activity.findViewById(R.id.imageViewer);
        // BigImageView reports the same file it was given.
        assertEquals(picture, view.getCurrentImageFile());
        activity.findViewById(R.id.toolbarCloseBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
