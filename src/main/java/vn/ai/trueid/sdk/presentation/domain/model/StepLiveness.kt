package vn.ai.trueid.sdk.presentation.domain.model

import vn.ai.trueid.sdk.LivenessStep
import vn.ai.trueid.sdk.StorageType

/**
 * The screens' steps are the domain's LivenessStep constants.
 */
typealias StepLiveness = LivenessStep

fun StepLiveness.toDomain(): LivenessStep = this

fun StorageType.toDomain(): StorageType = this
