package vng.com.vn.trueid

/** The shape of SelfiePassiveMaskView's window, in the order of its maskType attribute's values. */
enum class MaskShape {
    Rectangle, Oval
}
