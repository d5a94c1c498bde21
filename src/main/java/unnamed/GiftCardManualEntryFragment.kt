/*
 * Dialog fragment that takes a typed gift card number and hands it to a
 * GiftCardManualEntryListener. create stores the callback type, title and button label in the
 * arguments, and lazy properties read them back on first use. callback uses the stored type to
 * pick the listener from the context, the parent fragment or the target fragment. onViewCreated
 * wires the keyboard action and the button to validateAndSubmit, and onResume sets the header
 * title, back button and button label. The nested ScannerDialogFragment runs the same flow with a
 * different layout.
 */
package unnamed

import com.talnorio.androidclient.R.id as ViewIds
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.common.TextViewButton
import kotlin.jvm.JvmStatic

open class GiftCardManualEntryFragment : SizedDialogFragment()
{
    private val callbackType: CallbackType by lazy {

        // Needs arguments set by create, and fails if they are missing or if TYPE is absent or not
        // a CallbackType.
        this.arguments!!.getSerializable("TYPE") as CallbackType
    }

    private val titleText: String by lazy {

        this.arguments!!.getString("TITLE")!!
    }

    private val actionText: String by lazy {

        this.arguments!!.getString("ACTION")!!
    }

    private val callback: GiftCardManualEntryListener by lazy {

        // Resolved on first submit, so the host must be attached by then. The cast throws if the
        // chosen host is null or does not implement the listener.
        when (this.callbackType)
        {
            CallbackType.Context -> this.context as GiftCardManualEntryListener

            CallbackType.Parent -> this.parentFragment as GiftCardManualEntryListener

            CallbackType.Target -> this.targetFragment as GiftCardManualEntryListener

            else -> TODO()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        super.onCreateView(inflater, container, savedInstanceState)

        val view: View = inflater.inflate(R.layout.gift_card_manual_entry_fragment, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        var edittext = this.requireView().findViewById<TextInputEditText>(ViewIds.gift_card_manual_entry_card_number)
        // Any editor action submits, not only Done, and returning true consumes the event.
        edittext.setOnEditorActionListener { _,_,_ ->

            validateAndSubmit()

            true
        }

        var submit = this.requireView().findViewById<TextViewButton>(ViewIds.gift_card_manual_entry_button)
        submit.setOnClickListener {

            validateAndSubmit()
        }
    }

    override fun onResume()
    {
        super.onResume()

        var navHeader = this.requireView().findViewById<NavHeader>(ViewIds.gift_card_manual_entry_nav_header)
        navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent)
        // Title and button text come from the arguments, and are applied on every resume.
        navHeader.setCenterTitleText(this.titleText)
        navHeader.addLeftImageButton {

            // The host activity must be an AppCompatActivity, or this cast throws when the back
            // button is tapped.
            this.onBackPressed(this.requireActivity() as AppCompatActivity)
        }

        var textEntryButton = this.requireView().findViewById<TextViewButton>(ViewIds.gift_card_manual_entry_button)
        textEntryButton.text = this.actionText
    }

    private fun validateAndSubmit()
    {
        this.hideKeyboard()

        val edittext = this.requireView().findViewById<TextInputEditText>(ViewIds.gift_card_manual_entry_card_number)
        // The text is passed on exactly as typed, with no trimming. For example, " 1234 " reaches
        // the listener with its spaces.
        val data = edittext.text.toString()
        if (data.isEmpty())
        {
            this.showMessageWithTitle(this.getString(R.string.GiftCardError), this.getString(R.string.CardNumberEmpty))
        }

        this.callback.onCardNumberSubmitted(data)
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    /**
     * It keeps the parent's arguments, callback and submit flow but inflates the scanner layout.
     * That layout must hold the same view ids, because onViewCreated and onResume look them up.
     */
    class ScannerDialogFragment : GiftCardManualEntryFragment()
    {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
        {
            val view: View = inflater.inflate(R.layout.scanner_dialog_fragment, container, false)

            return view
        }

        override fun onDestroyView()
        {
            super.onDestroyView()
        }
    }

    companion object
    {
        @JvmStatic
        fun newInstance(titleText: String, actionText: String, callbackType: CallbackType): GiftCardManualEntryFragment
        {
            // Always yields the plain entry fragment, because isScannerFragment keeps its false
            // default.
            return GiftCardManualEntryFragment.create(titleText, actionText, callbackType)
        }

        // isScannerFragment picks the subclass. The callback type, title and button text go into
        // the arguments, which a recreated fragment keeps.
        @JvmStatic
        fun create(titleText: String, actionText: String, callbackType: CallbackType, isScannerFragment: Boolean = false): GiftCardManualEntryFragment
        {
            val fragment: GiftCardManualEntryFragment

            if(isScannerFragment)
                fragment = ScannerDialogFragment()
            else
                fragment = GiftCardManualEntryFragment()

            fragment.applyArgs {

                putSerializable("TYPE", callbackType)
                putString("TITLE", titleText)
                putString("ACTION", actionText)
            }

            return fragment
        }
    }
}
