package com.dalvovo.ekycvideouploading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvovo.ekycvideouploading.fragments.GuideFragment;
import com.dalvovo.ekycvideouploading.fragments.RecordSuccessFragment;
import com.dalvovo.ekycvideouploading.fragments.VideoRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EkycModuleManagerTest extends FlowTestBase {

    @Test
    public void level2RecordsAndUploadsTheVideo() throws Exception {
        manager(token("079090000002")).startLevel2(app);
        launched();
        waitForScreen(GuideFragment.class);
        waitFor("session", () -> EkycModuleManager.videoRecordInfo != null);

        click(R.id.im_ready_button);
        waitForScreen(VideoRecordFragment.class);
        surfaceReady();
        click(R.id.recordBtn);
        File video = new File(controller.get().getFilesDir(), Constants.VIDEO_FILENAME + ".mp4");
        waitFor("recording", () -> ((VideoRecordFragment) screen()).getSubStepName() != null);
        recorderWrites(video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        waitForScreen(RecordSuccessFragment.class);
        click(R.id.continueBtn);
        waitFor("upload", () -> !results.isEmpty());
        assertEquals(Collections.singletonList(CallbackValue.FINISHED), results);
    }
}
