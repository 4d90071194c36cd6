/*
 * Fetches the face detection analyzer and an executor from SdkContainer's module when an instance
 * is built.
 */
package vn.ai.trueid.sdk;

import java.util.concurrent.ExecutorService;

public final class SdkDependencies {
    public ExecutorService executor;
    public FaceDetectionAnalyzer analyzer;

    {
        SdkContainer sdkContainer = SdkContainer.INSTANCE;
        this.analyzer = sdkContainer.getModule().provideFaceDetectionAnalyzer();
        this.executor = sdkContainer.getModule().provideExecutor();
    }
}
