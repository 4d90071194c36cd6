/*
 * Carries a transaction id and a person id as immutable values.
 */
package vn.ai.trueid.ekyc.models

data class AuthenInput(
    val transId: String = "", val personId: String = "",
)
