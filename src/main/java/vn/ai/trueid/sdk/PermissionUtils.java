/*
 * Helpers for runtime permission prompts and for observing LiveData with a lifecycle owner.
 */
package vn.ai.trueid.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import kotlin.NoWhenBranchMatchedException;

public final class PermissionUtils {

    public static boolean shouldShowRationale(
            Activity activity,
            String permission
    ) {
        // From API 23 the activity answers directly, and the branch below only runs on older
        // levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }

        // 0 = granted, 1 = denied with rationale, 2 = denied without rationale
        int status = IndexMapper.toIndex(
                ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                        ? !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ? 3 : 2
                        : 1);
        // Worked cases: granted gives 1, so index 0 and false. Denied with rationale gives 2, so
        // index 1 and true. Denied without rationale gives 3, so index 2 and true.
        switch (status) {
            case 0:
                return false;
            case 1:
            case 2:
                return true;
            default:
                // Unreachable, because toIndex only yields 0, 1 or 2 here.
                throw new NoWhenBranchMatchedException();
        }
    }

    public static <T> void observeData(
            LiveData<T> liveData,
            LifecycleOwner owner,
            Observer<T> observer
    ) {
        // LiveData registers this anonymous wrapper, not the given observer, so removeObserver on
        // the original observer will not detach it.
        liveData.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                observer.onChanged(t);
            }
        });
    }
}
