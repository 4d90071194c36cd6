package com.dalvovo.ekycvideouploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalvovo.ekycvideouploading.fragments.BackIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.BackIdCardResultFragment;
import com.dalvovo.ekycvideouploading.fragments.FrontIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.FrontIdCardResultFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideIdCardFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideSelfieFragment;
import com.dalvovo.ekycvideouploading.fragments.PersonalInfoFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EkycModuleManagerTest extends FlowTestBase {

    @Test
    public void level1ChecksSelfieAndIdCardThenRecordsTheVideo() throws Exception {
        manager(token("079090000001")).setIdCardType("ID_CARD").startLevel1(app);
        launched();
        waitForScreen(GuideSelfieFragment.class);
        waitFor("session", () -> EkycModuleManager.videoRecordInfo != null);
        click(R.id.im_ready_button);

        waitForScreen(SelfieCameraFragment.class);
        takePicture(false);
        waitForScreen(SelfieResultFragment.class);
        click(R.id.continueBtn);

        waitForScreen(GuideIdCardFragment.class);
        click(R.id.im_ready_button);
        waitForScreen(FrontIdCardCameraFragment.class);
        takePicture(false);
        waitForScreen(FrontIdCardResultFragment.class);
        click(R.id.continueBtn);

        waitForScreen(BackIdCardCameraFragment.class);
        takePicture(false);
        waitForScreen(BackIdCardResultFragment.class);
        click(R.id.continueBtn);

        waitForScreen(PersonalInfoFragment.class);
        assertEquals("Full name: Nguyen Van A", ((TextView) screen().getView().findViewById(R.id.fullNameText)).getText().toString());
        click(R.id.continueBtn);

        waitForScreen(GuideFragment.class);
        recordAndUploadVideo();
        assertEquals(Collections.singletonList(CallbackValue.FINISHED), results);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void level2RecordsAndUploadsTheVideo() throws Exception {
        manager(token("079090000002")).startLevel2(app);
        launched();
        waitForScreen(GuideFragment.class);
        recordAndUploadVideo();
        assertEquals(Collections.singletonList(CallbackValue.FINISHED), results);
    }
}
