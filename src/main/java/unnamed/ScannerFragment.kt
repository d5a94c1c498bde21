/*
 * Hosts a barcode scanner screen that reports each decoded barcode to a listener chosen by a
 * launch argument, then either keeps scanning or pops itself off the back stack. newInstance
 * stores the listener kind and the continuous flag as arguments, which are read lazily.
 * onViewCreated builds the CaptureManager, starts decoding, configures the camera and wires the
 * buttons, in that order. The lifecycle callbacks then forward to that CaptureManager.
 * ScannerViewModel supplies the beep preference and whether the flip button is shown.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.ViewModelProvider

import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.talnorio.androidclient.R

open class ScannerFragment : BaseFragment() {
    /**
     * Looked up on each read, so it must only be read while the fragment's view exists (from
     * onViewCreated on).
     */
    private val barcodeScannerView: DecoratedBarcodeView
        get() = view!!.findViewById<DecoratedBarcodeView>(R.id.scanner_fragment_barcode)
    /**
     * Assigned in onViewCreated, and onResume, onPause, onDestroy, onSaveInstanceState and
     * permission results all forward to it, so it must be assigned before any of them runs.
     */
    private lateinit var capture: CaptureManager
    private val callbackType: CallbackType by lazy {
        arguments!!.getSerializable("TYPE") as CallbackType
    }
    /**
     * Resolved on the first accepted barcode, not at creation, so the host only has to be attached
     * by then. A host that does not implement ItemListener makes the cast throw
     * ClassCastException.
     */
    private val callback: ItemListener by lazy {
        when (callbackType) {
            CallbackType.Context -> context as ItemListener
            CallbackType.Parent -> parentFragment as ItemListener
            CallbackType.Target -> targetFragment as ItemListener
            else -> TODO()
        }
    }
    /**
     * Missing arguments mean single-shot mode.
     */
    private val continuous: Boolean by lazy {
        arguments?.getBoolean("EXTRA_CONTINUOUS") ?: false
    }

    /**
     * Starts at construction time, so results arriving in the first second after the fragment is
     * created are dropped as well.
     */
    private var lastScanTime: Long = System.currentTimeMillis()

    private lateinit var beep: BeepManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setViewModel(ViewModelProvider(this).get(ScannerViewModel::class.java))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.scanner_fragment_container, container, false)
    }

    override fun getViewModel(): ScannerViewModel {
        return super.getViewModel() as ScannerViewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The CaptureManager has to exist before initCamera, which configures it from the intent.
        capture = CaptureManager(activity, barcodeScannerView)
        startScanning(barcodeScannerView)
        initCamera(savedInstanceState)
        setupButtons()
    }

    private fun startScanning(view: DecoratedBarcodeView) {
        view.setStatusText("")

        val barcodeCallback = object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                val scanTime = System.currentTimeMillis()
                // ignore results arriving less than a second after the previous one
                if (1000 > scanTime - lastScanTime) {
                    Logger.debug("Barcode scanned too fast!")
                    return
                }

                Logger.debug("Barcode scanned: $result")
                // Updated only for accepted results. If the previous accepted scan was at 10,000
                // ms, one at 10,600 is dropped (600 < 1000) without moving the mark, so one at
                // 11,100 passes (1,100).
                lastScanTime = scanTime

                val barcode = result?.text
                if (barcode != null) {
                    playBeepIfEnabled()

                    callback.clearFilter(barcode)

                    // In single mode decodeSingle delivers only this one result, so the screen
                    // closes after it.
                    if (!continuous) {
                        close()
                    }
                } else {
                    // A result without text still resets the one-second throttle and is reported
                    // through removeItem instead of clearFilter.
                    callback.removeItem(WrappedException("No result"))
                }
            }

            override fun possibleResultPoints(list: MutableList<ResultPoint>?) {}
        }

        val barcodeView = view.barcodeView
        if (continuous) {
            barcodeView.decodeContinuous(barcodeCallback)
        } else {
            barcodeView.decodeSingle(barcodeCallback)
        }
    }

    private fun initCamera(savedInstanceState: Bundle?) {
        val activity = context as Activity
        val intent: Intent = activity.intent!!
        // Written onto the host activity's own intent before initializeFromIntent reads it, so the
        // extra stays on that intent afterwards.
        intent.putExtra("SCAN_ORIENTATION_LOCKED", false)
        capture.initializeFromIntent(intent, savedInstanceState)

        beep = BeepManager(activity)
        // Sets the starting camera id that the flip button later toggles from.
        applyCameraOrientation(Camera.CameraInfo.CAMERA_FACING_BACK)
    }

    private fun playBeepIfEnabled() {
        if (!getViewModel().isBeepEnabled()) {
            return
        }

        beep.playBeepSound()
    }

    private fun setupButtons() {
        // tap the screen to exit only when layout is landscape
        if (!DeviceInfo.isPortrait(context)) {
            view?.setOnClickListener { close() }
        }

        view!!.findViewById<Button>(R.id.scanner_fragment_close).setOnClickListener { close() }

        val flipButton = view!!.findViewById<Button>(R.id.scanner_fragment_filp)
        // Hidden unless the view model reports more than one camera.
        if (!getViewModel().isSingleCamera()) {
            flipButton.visible()

            flipButton.setOnClickListener {
                val view = barcodeScannerView
                // Toggles between ids 0 and 1, so 0 becomes 1 and 1 becomes 0.
                val orientation = 1 - view.barcodeView.cameraSettings.requestedCameraId
                applyCameraOrientation(orientation)
                // Pausing and resuming reopens the camera so that the newly requested id takes
                // effect.
                view.pause()
                view.resume()
            }
        }
    }

    private fun applyCameraOrientation(orientation: Int) {
        val settings = barcodeScannerView.barcodeView.cameraSettings
        settings.requestedCameraId = orientation
    }

    fun close() {
        parentFragmentManager.popBackStack()
    }

    override fun onResume() {
        super.onResume()

        capture.onResume()
    }

    override fun onPause() {
        super.onPause()

        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Passes the permission answer straight to CaptureManager without calling super.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        @JvmStatic
        fun newInstance(callbackType: CallbackType, isDialog: Boolean = false, continuous: Boolean = false): ScannerFragment {
            // isDialog only swaps in the dialog layout through DialogScannerFragment, and both
            // variants receive the same arguments.
            val fragment = if (isDialog) {
                DialogScannerFragment()
            } else {
                ScannerFragment()
            }
            fragment.applyArgs {
                putSerializable("TYPE", callbackType)
                putBoolean("EXTRA_CONTINUOUS", continuous)
            }

            return fragment
        }
    }

    /**
     * Keeps the full scanner behaviour but inflates the dialog layout.
     */
    class DialogScannerFragment : ScannerFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.scanner_dialog_fragment, container, false)
        }
    }
}
