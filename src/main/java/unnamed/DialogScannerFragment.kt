package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talnorio.androidclient.R

/**
 * The barcode scanner shown inside a dialog; only its layout differs from ScannerFragment.
 */
class DialogScannerFragment : ScannerFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.scanner_dialog_fragment, container, false)
    }
}
