package vng.com.vn.trueid

/** Receives a string answer, such as the FaceTec session token. */
interface StringListener {
    fun onMessage(message: String)
}
