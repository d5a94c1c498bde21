/*
 * Shows a portrait, cancelable dialog stating since when the app has been online, using the last
 * sync time held by its view model. The view model is fetched lazily on first use in
 * onViewCreated, so its date lookup, which throws when no sync time exists, runs only once the
 * view is built.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.R

class OnlineStatusFragment : NetworkStatusDialog() {
    private val vm by lazy { ViewModelProviders.of(this).get(OnlineFragmentViewModel::class.java) }

    override fun getDefaultStyle(): DialogStyle = DialogStyle.PortraitDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            // Removes the title bar before any content is set on the dialog's window.
            it.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.network_online_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The date is formatted and inserted by getString itself, and the outer String.format gets
        // no extra arguments.
        view.findViewById<AppCompatTextView>(R.id.network_online_date).text = String.format(getString(R.string.NetworkStatusOnlineSince,  DateFormats.formatTimeAndDate(vm.date)))
        setCancelable(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun usesWindowLayout(): Boolean = false
}
