package vng.com.vn.trueid

import vng.com.vn.trueid.models.TrueError

/** Receives a string answer, such as the FaceTec session token, or the failure to get one. */
interface StringListener {
    fun onMessage(message: String)
    fun onError(error: TrueError)
}
