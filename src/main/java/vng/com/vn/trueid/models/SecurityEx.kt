/*
 * Lists security errors with codes 301 to 305; toString yields only the message, not the constant
 * name.
 */
package vng.com.vn.trueid.models

enum class SecurityEx(val code: Int, val message: String) {
    TIME_OUT(301, "Liveness timeout"),
    LOCK_OUT(302, "Trueid Locked"),
    LOCK_SIMULATOR(303, "Simulator cannot start ekyc Sdk "),
    SWITCH_APP(304, "Error background mode"),
    PERMISSION_DENIED(305, "Permission denied");
    override fun toString(): String {
        return this.message
    }
}
