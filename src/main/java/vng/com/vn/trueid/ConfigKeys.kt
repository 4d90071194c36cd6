/*
 * String keys looked up in the UI configuration JSON held by TrueID. Each getter there reads one
 * key and falls back to its own default when the key is absent.
 */
package vng.com.vn.trueid

internal const val MAX_RETRY                 = "maxRetry"

internal const val IS_GUIDE                  = "idGuide"
internal const val IS_MANUAL_SELFIE          = "isManualSelfie"

internal const val IS_LOCK_SIMULATOR         = "isLockSimulator"
internal const val IS_DISABLE_SECURITY       = "isDisableSecurity"
internal const val WATERMARK                 = "trueidWatermark"
internal const val IS_SELFIE_EYES_OPEN       = "isSelfieEyesOpen"

internal const val IS_SHOW_STEP_BAR          = "isShowStepBar"

/**
 * Not a key: this is the value that LIVELINESS_TYPE must hold for TrueID.isSelfieActive to return
 * true.
 */
internal const val LIVENESS_ACTIVE_MODE      = "facetec"
internal const val LIVELINESS_TYPE           = "livenessType"

internal const val ALLOW_EDIT_OCR            = "allowEditOcr"
internal const val IMAGE_CONFIRMATION        = "imageConfirmation"

internal const val IS_SHOW_SKIP_NFC          = "isShowSkipNFC"
