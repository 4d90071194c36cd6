/*
 * Builds LivenessViewModel with its four dependencies. The default ViewModelProvider factory can
 * only call no-argument constructors, so it cannot build this model.
 */
package vn.ai.trueid.sdk;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class LivenessViewModelFactory implements ViewModelProvider.Factory {
    public final StringResolver stringResolver;
    public final FaceAnalyzer<FaceResult> faceAnalyzer;
    public final ApiService apiService;
    public final ResolverHolder resourceHolder;

    public LivenessViewModelFactory(StringResolver stringResolver, FaceAnalyzer<FaceResult> faceAnalyzer, ApiService apiService, ResolverHolder resourceHolder) {
        this.stringResolver = stringResolver;
        this.faceAnalyzer = faceAnalyzer;
        this.apiService = apiService;
        this.resourceHolder = resourceHolder;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom accepts LivenessViewModel and any of its supertypes, ViewModel
        // included; any other class throws.
        if (modelClass.isAssignableFrom(LivenessViewModel.class)) {
            // The unchecked cast holds because every accepted class is a supertype of
            // LivenessViewModel.
            return (T) new LivenessViewModel(this.stringResolver, this.faceAnalyzer, this.apiService, this.resourceHolder);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
