/*
 * Callback that receives the AuthenResult once authentication completes.
 */
package vn.ai.trueid.ekyc

import vn.ai.trueid.ekyc.models.AuthenResult

interface AuthenListener {
    fun onComplete(res: AuthenResult);
}
