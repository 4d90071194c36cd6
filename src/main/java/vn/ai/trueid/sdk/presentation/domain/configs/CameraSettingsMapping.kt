package vn.ai.trueid.sdk.presentation.domain.configs

import vn.ai.trueid.sdk.CameraSettingsDomain
import vn.ai.trueid.sdk.presentation.domain.model.toDomain

/**
 * Keeps the liveness step order; an empty list maps to empty.
 */
fun CameraSettings.toDomain(): CameraSettingsDomain = CameraSettingsDomain(
    storageType.toDomain(),
    livenessStepList.map {
        it.toDomain()
    }
)
