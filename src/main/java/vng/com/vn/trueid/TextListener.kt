package vng.com.vn.trueid

/** Receives a value that may be missing (null), such as the FaceTec production key. */
interface TextListener<T> {
    fun onMessage(value: T?)
}
