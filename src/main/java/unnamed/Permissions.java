/*
 * Static one-element array naming the Android camera permission, shared by all callers.
 */
package unnamed;

public final class Permissions {
    public static final String[] CAMERA_PERMISSIONS;

    static {
        CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};
    }
}
