package vng.com.vn.trueid

/** How the selfie's liveness was checked; its ordinal is sent as liveness_strategy. */
enum class LivenessDetectionMode {
    None, Active, Passive
}
