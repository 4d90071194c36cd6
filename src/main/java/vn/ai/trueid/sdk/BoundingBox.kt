/*
 * Holds a rectangle's four float edges; toString prints them labelled as a Rect.
 */
package vn.ai.trueid.sdk

data class BoundingBox(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) {
    override fun toString(): String {
        return "Rect(left=$left, top=$top, right=$right, bottom=$bottom)"
    }
}
