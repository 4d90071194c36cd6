/*
 * Receives the OCR result for OcrInfoFragment. On success, the person goes to the session and to
 * the presenter and is shown. On failure, the presenter gets a Person whose six address parts are
 * empty. Both paths close the shared progress dialog and clear it.
 */
package vng.com.vn.trueid

import vng.com.vn.trueid.ProgressDialogHelper.Companion.progressDialog
import vng.com.vn.trueid.models.Person
import vng.com.vn.trueid.models.ResultValue
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.utils.Helpers

internal class OcrResultHandler(private val presenter: OcrInfoFragment) :
    TrueIdApi.PersonListener {

    override fun onPerson(person: Person) {
        Helpers.logDebug("GET OCR SUCCESS")
        // The session and the presenter each get their own copy() instance, so reassigning one
        // does not replace the other.
        TrueIdSessionState.person = person.copy()
        presenter.personLocal = person.copy()
        presenter.showPerson(
            presenter.personLocal
        )
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        // The dialog is cleared to null whether or not it was showing.
        progressDialog = null
    }

    override fun onError(error: TrueError) {
        Helpers.logDebug("GET OCR FAILED")

        // On failure the dialog is closed and the form starts empty, for the user to fill in.
        val none = ResultValue("", "")
        // All six address fields share one empty ResultValue instance.
        presenter.personLocal = Person(idOriginWard = none, idOriginDistrict = none, idOriginProvince = none,
            idAddressProvince = none, idAddressDistrict = none, idAddressWard = none)
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        progressDialog = null
    }
}
