package vn.ai.trueid.sdk

// Resolves the service from the SDK container lazily, on first access.
internal object ServiceHolder {
    /**
     * The default lazy is synchronized, so the lookup runs once and is cached.
     */
    val serviceLazy = lazy { SdkContainer.getModule().getService() }
}
