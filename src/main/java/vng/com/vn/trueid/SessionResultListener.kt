package vng.com.vn.trueid

import com.facetec.sdk.FaceTecSessionResult

/** Receives the outcome of a FaceTec session run by ZoomProcessor. */
interface SessionResultListener {
    fun onSessionResult(sessionResult: FaceTecSessionResult)
}
