/*
 * Carries enrollment parameters. dob and doe default to the literal pattern text dd/MM/yyyy until
 * set, and toString joins the fields with pipes.
 */
package vn.ai.trueid.ekyc.models

data class EnrollInput(
        var personId: String = "",
        var idNumber: String = "",
        var eKYCRequestId: String = "",
        var dob: String = "dd/MM/yyyy",
        var doe: String = "dd/MM/yyyy",
        var livenessType: Int = 0,
        var nfcType: Int = 0,
        var transId: String = ""
) {

    override fun toString(): String {
        return "nfcType $nfcType|livenessType $livenessType|$personId|$dob|$doe|$idNumber|$transId|$eKYCRequestId"
    }

}
