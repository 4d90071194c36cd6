package vn.ai.trueid.sdk.presentation.presentation.utils

/**
 * Side of the close button, matched by name against the UI setting "closePosition".
 */
enum class EnumPosition {
    LEFT, RIGHT
}
