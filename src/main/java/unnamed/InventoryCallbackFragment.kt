/*
 * Shows a card-reader dialog that turns the reader on while it is visible and hands each card read
 * to a listener chosen when the dialog is made. create() stores the title, reader type and
 * callback kind in the arguments bundle, and lazy properties read them back on first use. onResume
 * turns the reader on and onPause turns it off. EventBus handlers run on the main thread: one
 * updates the status text, and the other passes each card to the listener taken from the context,
 * the parent fragment or the target fragment. The scanner subclass keeps all of this but inflates
 * a different layout.
 */
package unnamed

import unnamed.UiEnums.ThemeMode
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.msr_fragment.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class InventoryCallbackFragment : SizedDialogFragment() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            titleText: String,
            type: CardInputHandler.PaymentType,
            callbackType: CallbackType,
            skipMsr: Boolean = false
        ): InventoryCallbackFragment {
            // When skipMsr is true the scanner subclass is built; the arguments set below are the
            // same either way.
            val fragment = if (skipMsr) {
                ScannerFragment()
            } else {
                InventoryCallbackFragment()
            }
            // The callback type, title and reader type go into the arguments bundle, which a
            // recreated fragment keeps; each property reads its value lazily from there on first use.
            fragment.applyArgs {
                putSerializable("TYPE", callbackType)
                putString("TITLE", titleText)
                putSerializable("READER_TYPE", type)
            }
            return fragment
        }
    }


    /**
     * Each of these lazies reads arguments with !!, so a fragment whose arguments were never set
     * throws on first access.
     */
    private val callbackType by lazy {
        arguments!!.getSerializable("TYPE") as CallbackType
    }

    private val titleText by lazy {
        arguments!!.getString("TITLE")!!
    }

    private val type by lazy {
        arguments!!.getSerializable("READER_TYPE") as CardInputHandler.PaymentType
    }

    /**
     * Resolved once, on the first card read: Context casts the host context, Parent casts the
     * parent fragment and Target casts the target fragment. The cast throws if that object does
     * not implement CardDataListener.
     */
    val callback : CardDataListener by lazy {
        when(callbackType) {
            CallbackType.Context ->
                context as CardDataListener
            CallbackType.Parent ->
                parentFragment as CardDataListener
            CallbackType.Target ->
                targetFragment as CardDataListener
            else -> TODO()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.msr_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nav = msr_nav_header
        nav.setColorScheme(ThemeMode.LightAccent)
        nav.setCenterTitleText(titleText)
        // Passes the host activity to onBackPressed, cast to AppCompatActivity, so the host must
        // be one or the cast fails.
        nav.addLeftImageButton {
            requireActivity().let { onBackPressed(it as AppCompatActivity) }
        }
    }

    /**
     * Paired with onPause, so the reader is active only while this fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        activateReader()
    }

    override fun onPause() {
        super.onPause()
        deactivateReader()
    }

    private fun activateReader() {
        Logger.debug("activate reader")
        val textView = msr_status_text_view
        // This connecting message stays until a ReaderStatusEvent replaces it.
        textView.text = getString(R.string.ConnectingToReader)
        talnorio.getInstance().getCardInputHandler().activateReader(type)
    }

    private fun deactivateReader() {
        Logger.debug("deactivate reader")
        talnorio.getInstance().getCardInputHandler().deactivateMSR()
    }

    /**
     * Both handlers share a name and differ only in their event type; EventBus dispatches by
     * parameter type and runs them on the main thread, where the views may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleGatewayPaymentEvent(event: CardInputHandler.ReaderStatusEvent) {
        Logger.debug("status changed ${event.status}")
        val textView = msr_status_text_view
        textView.text = event.status
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleGatewayPaymentEvent(event: CardInputHandler.CardDataEvent) {
        Logger.debug("handle card data")
        // The first card read here triggers the lazy callback lookup.
        callback.onCardRead(event.creditCard)
    }

    /**
     * Inherits all reader and event handling, but onViewCreated still looks up msr_nav_header and
     * msr_status_text_view, so the scanner layout needs those ids.
     */
    class ScannerFragment : InventoryCallbackFragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.scanner_dialog_fragment, container, false)
        }
    }
}
