/*
 * Base for scanner launchers. Before showing a ScannerFragment it needs both the read-storage and
 * camera permissions. When either is missing, it only issues the request and stops, so the caller
 * must invoke it again once the permissions are granted. One path adds the scanner over the
 * activity's root view; the other hands it to a NavDialogFragment. The factory returns a subclass
 * with empty run and cancel that still inherits these launch methods.
 */
package unnamed

import android.Manifest.permission
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.talnorio.androidclient.ui.common.BaseActivity

abstract class PermissionRequester : ActivityCallback<String, Exception> {

  protected class NoOpPermissionRequester: PermissionRequester() {
    override fun run(activity: BaseActivity, listener: ResultCallback<String, in Exception>) {}

    override fun cancel() {}
  }

  open fun createFragment(
    activity: BaseActivity,
    listener: ItemListener,
    callbackType: CallbackType
  ): Fragment? {
    if (!activity.hasPermissions(READ, CAMERA)) {
      activity.requestPermissions(READ, CAMERA)
      return null
    }
    val fragment = ScannerFragment.newInstance(callbackType, continuous = true)
    // Results go to the listener through the target-fragment mechanism only in Target mode and
    // only when the listener is itself a Fragment.
    if(callbackType == CallbackType.Target && listener is Fragment) {
      fragment.setTargetFragment(listener, listener.targetRequestCode)
    }
    (activity as AppCompatActivity).showFragmentOnRoot(fragment)
    return fragment
  }

  open fun requestPermissions(
    activity: BaseActivity,
    navDialogFragment: NavDialogFragment,
    listener: ItemListener,
    callbackType: CallbackType
  ) {
    // Passing true keeps this scanner continuous, the same as createFragment.
    requestPermissionsWithFlag(activity, navDialogFragment, listener, callbackType, true)
  }

  open fun requestPermissionsWithFlag(
    activity: BaseActivity,
    navDialogFragment: NavDialogFragment,
    listener: ItemListener,
    callbackType: CallbackType,
    processBarcodeBackAsScan: Boolean
  ) {
    if (!activity.hasPermissions(READ, CAMERA)) {
      activity.requestPermissions(READ, CAMERA)
      return
    }
    val fragment = ScannerFragment.newInstance(callbackType, continuous = processBarcodeBackAsScan)
    if(callbackType == CallbackType.Target && listener is Fragment) {
      fragment.setTargetFragment(listener, listener.targetRequestCode)
    }
    navDialogFragment.showFragment(fragment)
  }
  open fun isEnabled() = true

  companion object {
    fun create(): PermissionRequester = NoOpPermissionRequester()

    private const val READ = permission.READ_EXTERNAL_STORAGE
    private const val CAMERA = permission.CAMERA
  }
}
