/*
 * Offers the user an app update and, when they accept, either opens an upgrade page in the browser
 * (below Android N) or downloads an APK to external storage on a pool thread and then launches the
 * system installer. Control runs from showUpdateDialog through the listener from
 * createDialogListener into startUpdate, then downloadApk, then installApk. Both URL builders
 * depend on getRegionUpgradeText, which picks a string by device type and throws
 * NotImplementedError for unknown devices; the dialog listener catches that and opens a region web
 * page instead. The download holds the activity only through a WeakReference, and installApk
 * switches back to the main thread before touching the UI.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.BaseActivity
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppUpdater {

    companion object {
        @JvmStatic
        fun showUpdateDialog() {
            var activity = talnorio.getInstance().currentActivity
            var title = talnorio.getInstance().getString(R.string.ClientUpdateTitle)
            var message = activity.getString(R.string.ClientUpdateMessage)
            var okText = activity.getString(R.string.Update)
            var dialogListener = createDialogListener(activity)
            // Only the first button gets a click handler; the second passes a null listener and
            // the third button is null.
            var button1 = DialogButton(okText, DialogClickAdapter(dialogListener))
            var button2 = DialogButton(activity.getString(R.string.Later), null)
            activity.showAlertWithThreeButtons(title, message, button1, button2, null)
        }

        fun startUpdate(activity: BaseActivity) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Logger.debug("downloadUpdate from $activity, pre lollipop")
                var url = getUpgradeUrl(activity)
                activity.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
            } else {
                var activityRef = WeakReference(activity)
                // The result is discarded; the call exists so that an unsupported device throws
                // NotImplementedError here, on the caller's thread where the dialog listener
                // catches it, before any download thread starts.
                getRegionUpgradeText(activity)
                ThreadUtil.runOnNewThreadPool { downloadApk(activityRef) }
            }
        }

        private fun downloadApk(activityRef: WeakReference<BaseActivity>) {
            Logger.debug("downloadUpdate from ${activityRef.get()} async")
            var dateNumber = DateFormats.nowInSeconds()
            // The leading slash lets this be appended straight to the storage root path;
            // installApk rebuilds the same path from this name, so both must stay in step.
            // Example: 12345 seconds gives "/Register_12345.apk".
            var fileName = "/Register_$dateNumber.apk"
            var directory = Environment.getExternalStorageDirectory()
            var currentFilePath = directory.absolutePath + fileName
            var input: BufferedInputStream? = null
            var output: FileOutputStream? = null
            try {
                output = FileOutputStream(currentFilePath)
                // getLiveActivity throws IllegalStateException once the activity is gone,
                // finishing or destroyed, which sends control to the catch block below.
                var activity = getLiveActivity(activityRef)
                activity.setLoading(true)
                var urlStr = getDownloadUrl(getLiveActivity(activityRef))
                var url = URL(urlStr)
                url.openConnection().connect()
                input = BufferedInputStream(url.openStream())
                ViewUtil.showSnackbar(getLiveActivity(activityRef), R.string.Loading)
                // Copies in 1024-byte chunks and writes only the count actually read, since the
                // last chunk is usually partial. Example: a 2500-byte file is read as 1024, 1024,
                // 452, then -1 ends the loop.
                val data = ByteArray(1024)
                while (true) {
                    val bytes = input.read(data)
                    if (bytes == -1) {
                        break
                    }
                    output.write(data, 0, bytes)
                }
                // Uses the plain reference rather than getLiveActivity, so a finishing but not yet
                // collected activity still receives the install intent; if it was collected, the
                // downloaded file stays on disk and no message is shown.
                var activity2 = activityRef.get()
                if (activity2 != null) {
                    // SUCCESS
                    installApk(activity2, fileName)
                    // Returning inside try still runs the finally block, so the streams are closed
                    // before installApk's posted work runs or right after.
                    return
                } else {
                    Logger.debug("Activity is null")
                }
            } catch (e: Exception) {
                Logger.debugThrowable(e)
                // FAILURES
                var activity3 = activityRef.get()
                if (activity3 != null) {
                    activity3.setLoading(false)
                    var message = e.localizedMessage
                    var title = activity3.getString(R.string.Error)
                    activity3.showTitledMessage(title, message)
                }
            } finally {
                // Each stream is null-checked because the failure may happen before either one was
                // opened.
                output?.flush()
                output?.close()
                input?.close()
            }
        }

        /**
         * Returns the activity only while it is alive and not finishing or destroyed; any other
         * state throws.
         */
        private fun getLiveActivity(activityRef: WeakReference<BaseActivity>): BaseActivity {
            var activity = activityRef.get()
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                return activity
            } else {
                throw IllegalStateException("Activity has been cleared")
            }
        }

        private fun getDownloadUrl(activity: BaseActivity): String {
            // For HP devices the region text already ends with "/na", which adds one more path
            // segment before the file name.
            return "https://files.pos-vendor.example/downloads/${getRegionUpgradeText(activity)}/Register.apk"
        }

        /**
         * Returns a lambda of the OnClickListener shape. Only NotImplementedError is caught, which
         * startUpdate raises for unrecognized devices; then the EU or non-EU upgrade page opens in
         * WebActivity.
         */
        private fun createDialogListener(activity: BaseActivity) = { _: DialogInterface, _: Int ->
            try {
                AppUpdater.startUpdate(activity)
            } catch (e: NotImplementedError) {
                var urlResId = if (AppData.getRegion() == AppData.Region.EU) {
                    R.string.upgrade_eu_url
                } else {
                    R.string.upgrade_na_url
                }
                var url = activity.getString(urlResId)
                var args = WebActivityArgs(url)
                args.launch(activity)
            }
        }

        private fun getUpgradeUrl(activity: BaseActivity): String {
            var urlText = getRegionUpgradeText(activity)
            return activity.getString(R.string.upgrade_base_url, urlText)
        }

        private fun getRegionUpgradeText(activity: BaseActivity): String {
            // Branch order decides ties: a device reporting both Moby and IMS fails the first test
            // and takes the IMS branch, and the HP test is reached only when none of the earlier
            // checks match.
            var textId = if (DeviceInfo.isMobyDevice()
                && !DeviceInfo.isImsDevice()
            ) {
                R.string.upgrade_elavon
            } else if (DeviceInfo.isImsDevice()) {
                R.string.upgrade_ingenico
            } else if (DeviceInfo.isCarbonRom()) {
                R.string.upgrade_carbon
            } else if (DeviceInfo.isHpDevice()) {
                R.string.upgrade_hp
            } else {
                throw NotImplementedError()
            }
            // This suffix depends only on isHpDevice, so a device that is HP and also matches an
            // earlier branch still gets "/na" appended to that branch's text.
            val naHack = if (DeviceInfo.isHpDevice()) "/na" else ""
            return activity.getString(textId)+naHack
        }

        /**
         * Fired when the download completes successfully - installs the APK file
         */
        private fun installApk(activity: BaseActivity, fileName: String) {
            Logger.debug("Finished downloading successfully")
            // Rebuilds the path the same way downloadApk built it: storage root plus the
            // slash-prefixed file name.
            val mDirectory = Environment.getExternalStorageDirectory()
            val currentFilePath = mDirectory.absolutePath
            val fullPath = currentFilePath + fileName
            val file = File(fullPath)
            val mimeMapType = MimeTypeMap.getSingleton()
            val fileNamee: String = file.name
            val mimeType =
                mimeMapType.getMimeTypeFromExtension(fileNamee.substring(file.name.lastIndexOf(".") + 1))
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(
                    FileProvider.getUriForFile(
                        activity,
                        "com.talnorio.androidclient.provider",
                        file
                    ), mimeType
                )
            } else {
                intent.setDataAndType(Uri.fromFile(file), mimeType)
            }

            // downloadApk runs on a pool thread, so the loading state and startActivity are moved
            // to the main dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                Logger.debug("Sending install intent")
                activity.setLoading(false)
                activity.startActivity(intent)
            }
        }

        /**
         * Returns false only when the device reports as a Poynt device.
         */
        fun isUpdateAllowed(): Boolean {
            return !DeviceInfo.isPoyntDevice()
        }
    }
}
