/*
 * Represents an SDK error as an integer code plus a display message. A call with only a code
 * resolves to the secondary constructor, since it needs no default argument. That constructor
 * picks a localized string through Helpers.resources and maps many codes onto shared messages. The
 * companion prebuilds code 1 as success and -1 as the network error.
 */
package vng.com.vn.trueid.models

import vng.com.vn.trueid.R
import vng.com.vn.trueid.utils.Helpers

data class TrueError(val code: Int, var message: String = ""){
    // Builds the error with the localized message for the given code
    constructor(code: Int) : this(code, "") {
        // Several codes share a branch: TrueError(57) takes true_invalid_id_template like code 2,
        // and an unlisted code such as 99 falls to the else message.
        message = when (code) {
            1 -> ""
            10 -> Helpers.resources.getString(R.string.true_spam_image)
            -3 -> Helpers.resources.getString(R.string.true_unsupport_type)
            2, 15, 26, 29,30, 36, 38, 42, 56, 57, 58, 59, 60 -> Helpers.resources.getString(R.string.true_invalid_id_template)
            102 -> Helpers.resources.getString(R.string.true_id_nfc_not_support)
            103 -> Helpers.resources.getString(R.string.true_id_nfc_not_enable)
            4 -> Helpers.resources.getString(R.string.true_image_too_small)
            17 -> Helpers.resources.getString(R.string.true_face_not_matched)
            24, 18, 25, 34, 66, 50 -> Helpers.resources.getString(R.string.true_invalid_selfie)
            51, 52 -> Helpers.resources.getString(R.string.true_duplicated_face)
            53, 54 -> Helpers.resources.getString(R.string.true_blacklisted)
            43, 44, 46, 40, 45, 47, 48, 55, 39, 33 -> Helpers.resources.getString(R.string.true_invalid_id_text_fields)
            41 -> Helpers.resources.getString(R.string.true_duplicated_id)
            31 -> Helpers.resources.getString(R.string.true_id_card_in_image_too_small)
            14 -> Helpers.resources.getString(R.string.true_id_miss_corner)
            // Code 0 gets fixed English text instead of a resource.
            0 -> "TrueID SDK close"
            401 -> Helpers.resources.getString(R.string.true_token_expired)
            23 -> Helpers.resources.getString(R.string.true_image_overexposed)
            64 -> Helpers.resources.getString(R.string.true_liveness_fail)
            65 -> Helpers.resources.getString(R.string.true_id_be_obscured)
            27 -> Helpers.resources.getString(R.string.true_image_blurry)
            28 -> Helpers.resources.getString(R.string.true_image_too_dark)
            else -> Helpers.resources.getString(R.string.true_input_image_is_invalid)
        }
    }
    companion object {
        /**
         * Both values are built once, when the companion initializes; passing -1 through the
         * one-argument constructor would give the else message instead.
         */
        val success: TrueError = TrueError(1, "")
        val networkError: TrueError
 = TrueError(-1, Helpers.resources.getString(R.string.true_mess_error_connection))
    }
}
