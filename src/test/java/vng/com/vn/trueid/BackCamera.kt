/*
 * Registers a single back-facing camera with Robolectric's CameraManager shadow and grants camera
 * permission, so CameraX can find a back camera in tests. The characteristics give the lens
 * direction, a 90-degree sensor orientation, the LIMITED hardware level and exactly one 1280x960
 * output size.
 */
package vng.com.vn.trueid

import android.Manifest
import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/** The device's back camera, as CameraX finds it, and the app's permission to use it. */
fun addBackCamera(app: Application) {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
    shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
    // 90 degrees is the usual mounting for a back sensor: its frames must be turned a quarter turn
    // to be upright.
    shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
    shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
    shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
        StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1280, 960)).build())
    // The camera is registered under the id "0".
    shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
}
