/*
 * Shows a dialog for editing the device name, prefilled with the name passed to newInstance. On
 * save, the typed text is written to the merchant data and reported to the target fragment through
 * EditDeviceNameUpdater. It is then stored as a local "deviceName" setting and queued for the
 * "general" group through AppSettingApi, after which the keyboard is hidden and the dialog closed.
 * The target fragment must be set before onCreate runs, because the updater is taken from it
 * there.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.merchant.AppSetting
import com.talnorio.androidclient.talnorio

class EditDeviceNameDialogFragment : DialogFragment() {

    private lateinit var dataUpdater: EditDeviceNameUpdater

    companion object {
        fun newInstance(name: String): EditDeviceNameDialogFragment {

            val fragment = EditDeviceNameDialogFragment()
            // The key must match the one read from arguments in onViewCreated.
            fragment.applyArgs { putString("currentNameKey", name) }

            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = targetFragment
        // Throws if no target fragment is set or if it does not implement EditDeviceNameUpdater.
        dataUpdater = fragment as EditDeviceNameUpdater
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_edit_device_name_dialog, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Requires the fragment to be attached, since context is forced non-null here.
        return Dialog(context!!, R.style.AppDialog)

    }

    override fun onViewCreated(view: View,  savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatButton>(R.id.edit_device_name_new_cancel_button)
            .setOnClickListener { dismiss() }
        requireView().findViewById<AppCompatButton>(R.id.edit_device_name_new_save_button)
            .setOnClickListener {
                val appComp = talnorio.getInstance().appComponent
                val merchantData = appComp.merchantData

                val editText =
                    requireView().findViewById<TextInputEditText>(R.id.edit_device_name_new_name_edittext)
                val newName = editText.textS()


                merchantData.deviceName = newName

                val setting = AppSetting("deviceName", newName, true)

                // The target is told before the setting is stored and queued, so it has the new
                // name even if either later step throws.
                dataUpdater.onDeviceNameChanged(newName)
                merchantData.updateSetting(setting)
                AppSettingApi.queueEditSetting("general", setting)

                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                if (imm.isAcceptingText) {
                    // Hide the soft keyboard
                    imm.hideSoftInputFromWindow(requireView().findViewById<AppCompatButton>(R.id.edit_device_name_new_save_button).windowToken,
                        0)
                }

                dismiss()
            }

        val editText = requireView().findViewById<TextInputEditText>(R.id.edit_device_name_new_name_edittext)

        val currentName = arguments!!.getString("currentNameKey")

        editText.setText(currentName)
        // Places the cursor after the last character, e.g. at 5 for "Front"; a missing name gives
        // 0.
        editText.setSelection(currentName?.length ?: 0)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
