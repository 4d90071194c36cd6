/*
 * Loads a TensorFlow Lite model from the app's assets into an interpreter when an instance is
 * built. The interpreter uses two threads, and the app context comes from the SdkContainer module.
 */
package vn.ai.trueid.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;

import kotlin.io.TextStreamsKt;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.support.common.FileUtil;

public final class BlurDetector {
    /**
     * Stays null if any step below throws, because the catch only prints the exception.
     */
    public Interpreter interpreter;

    {
        Interpreter.Options tfliteOptions = new Interpreter.Options();
        tfliteOptions.setNumThreads(2);
        try {
            Context context = SdkContainer.INSTANCE.getModule().provideAppContext();
            // FileUtil memory-maps the asset instead of copying it into a heap array.
            MappedByteBuffer tfliteModel = FileUtil.loadMappedFile(context, "model_blurry.tflite");
            this.interpreter = new Interpreter(tfliteModel, tfliteOptions);
            InputStream labelsStream = SdkContainer.INSTANCE.getModule().provideAppContext().getAssets().open("model_blurry.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(labelsStream));
            // The label lines are read but not kept.
            TextStreamsKt.readLines(bufferedReader);
        } catch (Exception e) {
            // Failures are only printed, so a failed load leaves the object built but without a
            // model.
            System.out.println(e.toString());
        }
    }
}
