package vng.com.vn.trueid.models

/** The kind of check a CheckingRecord reports; its ordinal is the record's type. */
enum class DetectionType {
    ocrScan, livenessDetection, idVerification
}
