/*
 * Dialog fragment that closes from its close button or by back press and outside taps, since
 * isCancelable is enabled once the view exists.
 */
package unnamed

import com.talnorio.androidclient.R.id as ViewIds
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton

open class NetworkStatusDialog : BaseDialogFragment3() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated, so requireView() returns the view created for this
        // dialog.
        requireView().findViewById<AppCompatButton>(ViewIds.network_staus_close).setOnClickListener { dismiss() }
        isCancelable = true

    }
}
