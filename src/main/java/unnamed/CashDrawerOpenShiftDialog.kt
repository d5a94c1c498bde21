/*
 * Shows a dialog for entering a shift's opening balance and submitting it. The amount field starts
 * from the balance already in the view model's shift info, and it takes focus after a short delay.
 * The keyboard action writes the entered amount into shiftInfo and subscribes openShiftObserver
 * through the view model's observe. That observer dismisses the dialog after an OK response, and
 * also after an error once it has been logged. Its subscription goes into disposables. Outside
 * portrait, the window gets a fixed size from the medium-width and large-height dimensions.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.keyboard.CashDrawerEditText
import java.math.BigDecimal
import retrofit2.Response
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class CashDrawerOpenShiftDialog : CashDrawerShiftBaseFragment() {
    /**
     * One instance is reused for every submit. Both the OK path and the error path end in dismiss.
     */
    private val openShiftObserver: Observer<Response<BaseResponse>> = object : Observer<Response<BaseResponse>> {
        override fun onNext(response: Response<BaseResponse>) {
            // A failed check hands its throwable to onError, which logs it and dismisses.
            // Returning here keeps the dismiss below from running as well.
            if (!response.checkResponseOk { onError(it) }) {
                return
            }

            dismiss()
        }

        override fun onSubscribe(d: Disposable) {
            disposables.add(d)
        }

        override fun onError(e: Throwable) {
            Logger.debugThrowable(e)
            dismiss()
        }

        override fun onComplete() {}
    }

    override fun getViewModel(): CashDrawerShiftViewModel {
        return super.getViewModel() as CashDrawerShiftViewModel
    }

    override fun applyWindowLayout(window: Window) {
        // Portrait keeps the default window layout.
        if (!DeviceInfo.isPortrait(context)) {
            window.setLayout(
                getResources().getDimensionPixelSize(R.dimen.dialog_width_medium),
                getResources().getDimensionPixelSize(R.dimen.dialog_height_large))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cash_drawer_open_shift_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupHeader()

        setupAmountInput()
    }

    private fun setupHeader() {
        val navHeader = view!!.findViewById<NavHeader>(R.id.open_shift_nav_header)

        navHeader.setColorScheme(UiEnums.ThemeMode.Light)
        navHeader.setCenterTitleText(getString(R.string.CashDrawer))

        navHeader.addLeftImageButton {
            val editText = view!!.findViewById<CashDrawerEditText>(R.id.open_shift_edit_text)
            // The keyboard is removed before dismissing so it does not stay on screen after the
            // dialog closes.
            editText.keyboard!!.remove()

            dismiss()
        }
    }

    private fun setupAmountInput() {
        val editText = view!!.findViewById<CashDrawerEditText>(R.id.open_shift_edit_text)
        // A shift with no opening balance yet starts at 0.
        editText.amount = getViewModel().shiftInfo.shiftOpeningBalance ?: BigDecimal.ZERO
        // The platform's short animation time, in milliseconds, used as the focus delay.
        val fadeDuration = editText.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        view!!.findViewById<CashDrawerEditText>(R.id.open_shift_edit_text).postDelayed({
            editText.requestFocus()
        }, fadeDuration)

        editText.setOnActionClickListener(object : KeyboardHelper.OnActionListener {
            override fun onActionClicked(keyboard: KeyboardHelper.Keyboard, actionId: Int) {
                keyboard.remove()
                // Loading stays on until openShiftObserver dismisses the dialog.
                setLoading(true)

                getViewModel().apply {
                    // The entered amount is stored on shiftInfo before observe subscribes.
                    shiftInfo.setShiftOpeningBalance(editText.amount)
                    observe(openShiftObserver)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
