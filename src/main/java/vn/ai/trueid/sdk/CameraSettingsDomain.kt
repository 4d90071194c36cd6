/*
 * Pairs the chosen photo storage type with the ordered list of liveness steps.
 */
package vn.ai.trueid.sdk

data class CameraSettingsDomain(
    val storageType: StorageType,
    val livenessStepList: List<LivenessStep>,
)
