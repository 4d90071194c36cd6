/*
 * Callback that receives the enrollment result, which may be null.
 */
package vn.ai.trueid.ekyc

import vn.ai.trueid.ekyc.models.EnrollResult

interface EnrollListener {
    fun onComplete(res: EnrollResult?);
}
