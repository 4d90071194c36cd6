package com.dalvovo.ekycvideouploading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Base64;
import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalvovo.ekycvideouploading.fragments.FrontIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.FrontIdCardResultFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideIdCardFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideSelfieFragment;
import com.dalvovo.ekycvideouploading.fragments.RecordSuccessFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieResultFragment;
import com.dalvovo.ekycvideouploading.fragments.VideoRecordFragment;

import com.facebook.soloader.SoLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.StubServer;

/** Starts the SDK through EkycModuleManager against the stand-in server; plays the camera and the recorder. */
public abstract class FlowTestBase {
    static StubServer server;
    final Application app = RuntimeEnvironment.getApplication();
    final List<CallbackValue> results = new ArrayList<>();
    ActivityController<EkycActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        SoLoader.setInTestMode();
        EkycModuleManager.ekycInfo = null;
        EkycModuleManager.videoRecordInfo = null;
        EkycModuleManager.idCardInfo = null;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", back);
        shadowOf(cameras).addCamera("1", front);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A token as the partner's backend makes it: an unsigned JWT naming the customer. */
    static String token(String idNumber) {
        String claims = "{\"idNumber\":\"" + idNumber + "\",\"fullName\":\"Nguyen Van A\",\"dateOfBirth\":\"01/02/1990\",\"address\":\"1 Le Loi, Ha Noi\"}";
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".";
    }

    EkycModuleManager manager(String token) {
        return new EkycModuleManager().setEndpoint(server.baseUrl()).setPartnerCode("PARTNER").setToken(token)
                .setCallbackListener(results::add);
    }

    /** The activity the SDK started, created and shown. */
    public EkycActivity launched() {
        controller = Robolectric.buildActivity(EkycActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return controller.get();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    Fragment screen() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    <T extends Fragment> T waitForScreen(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    public void click(int id) {
        View view = screen().getView().findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's TextureView gets its surface, as the display gives it: the camera opens and shows the preview. */
    void surfaceReady() throws Exception {
        TextureView textureView = screen().getView().findViewById(R.id.textureView);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        Object camera = camera();
        Field session = camera.getClass().getDeclaredField("captureSession");
        session.setAccessible(true);
        waitFor("camera session", () -> {
            try {
                return session.get(camera) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    Object camera() throws Exception {
        Field field = screen().getClass().getDeclaredField("camera");
        field.setAccessible(true);
        return field.get(screen());
    }

    /** The camera of the current screen takes this picture (JPEG bytes), as its ImageReader would hand it over. */
    void cameraTakes(byte[] jpeg) throws Exception {
        Object camera = camera();
        Method savePhoto = camera.getClass().getDeclaredMethod("savePhoto", byte[].class);
        savePhoto.setAccessible(true);
        savePhoto.invoke(camera, jpeg);
    }

    /** A portrait camera picture, 1152 x 2048 like the SDK's capture size; blank is all black (the lens covered). */
    static byte[] picture(boolean blank) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1152, 2048, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.ORANGE);
        if (!blank) g.fillRect(100, 300, 950, 700);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** What the recorder writes while recording: an MP4 file, starting with its ftyp box. */
    void recorderWrites(File video) throws Exception {
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
    }

    /** From the video guide: records the video, the recorder writing its file, and uploads it. */
    void recordAndUploadVideo() throws Exception {
        recordVideo();
        click(R.id.continueBtn);
        waitFor("upload", () -> !results.isEmpty());
    }

    /** Level 1 from its start: a selfie and the card's front that the server passes. */
    void passSelfieAndFront() throws Exception {
        passSelfie();
        click(R.id.im_ready_button);
        waitForScreen(FrontIdCardCameraFragment.class);
        takePicture(false);
        waitForScreen(FrontIdCardResultFragment.class);
        click(R.id.continueBtn);
    }

    /** Level 1 from its start to the ID card's guide: a selfie that the server passes. */
    void passSelfie() throws Exception {
        waitForScreen(GuideSelfieFragment.class);
        waitFor("session", () -> EkycModuleManager.videoRecordInfo != null);
        click(R.id.im_ready_button);
        waitForScreen(SelfieCameraFragment.class);
        takePicture(false);
        waitForScreen(SelfieResultFragment.class);
        click(R.id.continueBtn);
        waitForScreen(GuideIdCardFragment.class);
    }

    /** From the video guide to the recorded video's screen. */
    public void recordVideo() throws Exception {
        waitFor("session", () -> EkycModuleManager.videoRecordInfo != null);
        click(R.id.im_ready_button);
        waitForScreen(VideoRecordFragment.class);
        surfaceReady();
        click(R.id.recordBtn);
        waitFor("recording", () -> ((VideoRecordFragment) screen()).getSubStepName() != null);
        recorderWrites(new File(controller.get().getFilesDir(), Constants.VIDEO_FILENAME + ".mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * VideoRecordFragment.STEP_DURATION_MS + 100));
        waitForScreen(RecordSuccessFragment.class);
    }

    /** On a camera screen: the shutter is pressed and the camera takes the picture. */
    void takePicture(boolean blank) throws Exception {
        click(R.id.takePhotoImg);
        cameraTakes(picture(blank));
    }

    /** An address where nothing listens: requests fail as with no connection. */
    static String unreachable() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** A server that answers every request with this status and body (as a proxy or a changed backend would); its address. */
    static HttpServer answering(int status, String contentType, String body) throws Exception {
        HttpServer answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answering.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
        return answering;
    }

    /** Starts a session for the token as another device would; the HTTP status. */
    static int startElsewhere(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/partner/lv2/sdk/v2/session/start").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("PARTNER_CODE", "PARTNER");
        c.setRequestProperty("VIDEO_SESSION_TOKEN", token);
        c.setDoOutput(true);
        c.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }

    static void clickDialogButton(int which) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
