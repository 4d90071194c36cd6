/*
 * End-to-end Robolectric tests of the two SDK levels, driven through FlowTestBase's helpers
 * against the test server. Level 1 goes through the selfie, the card's front and back, personal
 * info and then the video. Level 2 opens straight on the video guide. Each test ends once the
 * upload produces a callback.
 */
package com.dalvovo.ekycvideouploading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalvovo.ekycvideouploading.fragments.BackIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.BackIdCardResultFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideFragment;
import com.dalvovo.ekycvideouploading.fragments.PersonalInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EkycModuleManagerTest extends FlowTestBase {

    @Test
    public void level1ChecksSelfieAndIdCardThenRecordsTheVideo() throws Exception {
        // The ID_CARD type leads to the back-side camera after the front; a passport skips it.
        manager(token("079090000001")).setIdCardType("ID_CARD").startLevel1(app);
        launched();
        passSelfieAndFront();

        waitForScreen(BackIdCardCameraFragment.class);
        takePicture(false);
        waitForScreen(BackIdCardResultFragment.class);
        click(R.id.continueBtn);

        waitForScreen(PersonalInfoFragment.class);
        // The expected name is the fullName claim that token() writes into the token.
        assertEquals("Full name: Nguyen Van A", ((TextView) screen().getView().findViewById(R.id.fullNameText)).getText().toString());
        click(R.id.continueBtn);

        waitForScreen(GuideFragment.class);
        recordAndUploadVideo();
        // Exactly one callback, FINISHED, arrives, and the SDK's activity finishes after it.
        assertEquals(Collections.singletonList(CallbackValue.FINISHED), results);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void level2RecordsAndUploadsTheVideo() throws Exception {
        // Level 2 has no selfie or card steps, so the first screen is the video guide.
        manager(token("079090000002")).startLevel2(app);
        launched();
        waitForScreen(GuideFragment.class);
        recordAndUploadVideo();
        assertEquals(Collections.singletonList(CallbackValue.FINISHED), results);
    }
}
