/*
 * String keys for configuration fields, each private to this file, covering endpoints, domain,
 * watermark, retry limit and display or security switches.
 */
package vn.ai.trueid.ekyc

private const val IS_DISABLE_SECURITY = "isDisableSecurity"

private const val IS_SHOW_STEP_BAR = "isShowStepBar"

private const val TOKEN_ENDPOINT = "accesstokenEndPoint"

private const val WATERMARK = "trueidWatermark"

private const val MAX_RETRY = "maxRetry"

private const val IS_SHOW_SKIP_NFC = "isShowSkipNFC"

private const val AUTHEN_ENDPOINT = "authenEndPoint"

private const val ENROLL_ENDPOINT = "enrollEndPoint"

private const val DOMAIN = "domain"
