package vng.com.vn.trueid

/** The state SelfiePassiveMaskView draws: still detecting, a face found, or a failed check. */
enum class DetectStatus {
    Detecting, Success, Fail
}
