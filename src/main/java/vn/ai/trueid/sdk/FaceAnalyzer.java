/*
 * A generic contract for checking a detected face against a bounding box and an anchor box. It
 * reports a LivenessMessage on success and a Boolean when done, and one variant also takes a
 * LivenessConfig.
 */
package vn.ai.trueid.sdk;

import androidx.annotation.NonNull;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import vn.ai.trueid.sdk.presentation.domain.configs.LivenessConfig;

/**
 * FACE is the detector's face type; LivenessViewModelFactory binds it to FaceResult.
 */
public interface FaceAnalyzer<FACE> {
    void detectFaces(
            FACE face,
            BoundingBox boundingBox,
            BoundingBox anchorBox,
            Function1<? super LivenessMessage, Unit> onSuccess,
            Function1<? super Boolean, Unit> onCompleted
    );
    void detectFacesWithConfig(
            FACE face,
            BoundingBox boundingBox,
            BoundingBox anchorBox,
            LivenessConfig config,
            Function1<? super LivenessMessage, Unit> onSuccess,
            Function1<? super Boolean, Unit> onCompleted
    );
    /**
     * Reports whether the given list holds more faces than a check accepts.
     */
    boolean hasTooManyFaces(@NonNull List<? extends FACE> faces);
}
