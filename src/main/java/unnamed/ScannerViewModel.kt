/*
 * Answers two questions for the scanner screen: whether the device has at most one camera, and
 * whether the beep-on-scan preference is on. The camera count comes from camera2 on Lollipop or
 * later and from the legacy Camera API otherwise.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraManager

import androidx.lifecycle.AndroidViewModel

import com.talnorio.androidclient.talnorio

class ScannerViewModel(app: Application) : AndroidViewModel(app) {
    fun isSingleCamera(): Boolean {
        return getNumberOfCameras() <= 1
    }

    fun isBeepEnabled(): Boolean {
        val prefs = getApplication<talnorio>().appComponent.merchantData
        return prefs.isShouldBeepWhenScanned
    }

    private fun getNumberOfCameras(): Int {
        return if (DeviceInfo.isLollipopOrLater()) {
            getCamera2CameraCount()
        } else {
            getLegacyCameraCount()
        }
    }

    @SuppressLint("NewApi")
    private fun getCamera2CameraCount(): Int {
        val manager = getApplication<talnorio>().getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        // If the camera service is unavailable, the count is 0, which isSingleCamera treats as a
        // single camera.
        return manager?.cameraIdList?.count() ?: 0
    }

    private fun getLegacyCameraCount(): Int {
        return Camera.getNumberOfCameras()
    }
}
