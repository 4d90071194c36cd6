package vng.com.vn.trueid

/** The host's user, sent as user_id with every request when set. */
object TrueFace {
    var userId: String = ""
}
