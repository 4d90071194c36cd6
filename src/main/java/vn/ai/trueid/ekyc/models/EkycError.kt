/*
 * Represents an eKYC outcome as a numeric code paired with a user-facing message. Callers either
 * pass both values to the primary constructor, or pass only the code to the secondary constructor,
 * which looks up a localized string through Helpers.resources. Many codes share one message, and
 * any code that is not listed falls back to a generic invalid-image text.
 */
package vn.ai.trueid.ekyc.models

import vn.ai.trueid.ekyc.R
import vn.ai.trueid.ekyc.utils.Helpers

/**
 * Equality and hashing cover both code and message, so changing the mutable message changes the
 * hash.
 */
data class EkycError(

    val code: Int,

    var message: String = ""

){

    /**
     * Delegates with an empty message, then overwrites it from the table below. For example,
     * EkycError(31) gets the ID-card-too-small text, while EkycError(99) matches no branch and
     * gets the generic text.
     */
    constructor(code: Int): this(code,""){
        message = when(code){
            -3 -> {
                Helpers.resources.getString(R.string.true_unsupport_type)
            }
            4 -> {
                Helpers.resources.getString(R.string.true_image_too_small)
            }
            65 -> {
                Helpers.resources.getString(R.string.true_id_be_obscured)
            }
            401 -> {
                Helpers.resources.getString(R.string.true_token_expired)
            }
            // Code 0 gets a fixed English literal instead of a resource, so it is not localized.
            0 -> {
                "TrueID SDK close"
            }
            // An empty message here matches the Success instance.
            1 -> {
                ""
            }
            14 -> {
                Helpers.resources.getString(R.string.true_id_miss_corner)
            }
            2,
            26,
            29,
            30,
            36 ->{
                Helpers.resources.getString(R.string.true_invalid_id_template)
            }
            53,
            54 ->{
                Helpers.resources.getString(R.string.true_blacklisted)
            }
            64 ->{
                Helpers.resources.getString(R.string.true_liveness_fail)
            }
            31 -> {
                Helpers.resources.getString(R.string.true_id_card_in_image_too_small)
            }
            15 -> {
                Helpers.resources.getString(R.string.true_face_not_matched)
            }
            17,
            18,
            24,
            25,
            34 -> {
                Helpers.resources.getString(R.string.true_invalid_selfie)
            }
            10 -> {
                Helpers.resources.getString(R.string.true_spam_image)
            }
            27 -> {
                Helpers.resources.getString(R.string.true_image_blurry)
            }
            38,
            42 -> {
                Helpers.resources.getString(R.string.true_invalid_id_template)
            }
            33,
            39,
            40,
            43,
            44,
            45,
            46,
            47,
            48 -> {
                Helpers.resources.getString(R.string.true_invalid_id_text_fields)
            }
            41 ->{
                Helpers.resources.getString(R.string.true_duplicated_id)
            }
            28 -> {
                Helpers.resources.getString(R.string.true_image_too_dark)
            }
            23 -> {
                Helpers.resources.getString(R.string.true_image_overexposed)
            }
            102 -> {
                Helpers.resources.getString(R.string.true_id_nfc_not_support)
            }
            103 -> {
                Helpers.resources.getString(R.string.true_id_nfc_not_enable)
            }
            50,
            66 ->{
                Helpers.resources.getString(R.string.true_invalid_selfie)
            }
            51 ->{
                Helpers.resources.getString(R.string.true_duplicated_face)
            }
            52 ->{
                Helpers.resources.getString(R.string.true_duplicated_face)
            }
            55 ->{
                Helpers.resources.getString(R.string.true_invalid_id_text_fields)
            }
            56,
            57,
            58,
            59,
            60 ->{
                Helpers.resources.getString(R.string.true_invalid_id_template)
            }
            else -> {
                // This branch is reached for every unlisted code, including -1, the code that
                // NetworkError uses.
                Helpers.resources.getString(R.string.true_input_image_is_invalid)
            }
        }

    }

    override fun toString(): String {
        return "EkycError(code=$code, message=$message)"
    }

    companion object{
        /**
         * The string is resolved when the companion is first initialized, so Helpers.resources
         * must be usable by then. Because it uses the primary constructor, it skips the lookup
         * table.
         */
        val NetworkError = EkycError(-1,Helpers.resources.getString(R.string.true_mess_error_connection))
        val Success = EkycError(1, "")
    }

}
