/*
 * Runs a dialog that enrolls a fingerprint for one employee and shows progress. The fragment
 * starts enrollment in onStart and cancels it in onStop, so enrollment runs only while the dialog
 * is visible. Each integer the view model publishes updates the text and the swirl; zero ends in
 * the completed state with a Done button.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.mattprecious.swirl.SwirlView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.employee.Employee
import com.talnorio.androidclient.ui.common.BaseActivity
import kotlinx.android.synthetic.main.fragment_edit_fingerprint.*

class EditFingerPrintFragment : SizedDialogFragment() {

    companion object {
        /**
         * Only the employee id is stored, under the key the view model reads back.
         */
        fun newInstance(employee: Employee): EditFingerPrintFragment = EditFingerPrintFragment().apply {
            addArgsOnCreate {
                putLong("ARGS_EMPLOYEE_ID", employee.id)
            }
        }
    }

    // This works only after onCreate, because initViewModel stores the instance through
    // setViewModel before this cast is used.
    val viewModel: EditFingerPrintViewModel
        get() = getViewModel15() as EditFingerPrintViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    private fun initViewModel() {
        // arguments!! throws if no arguments bundle is set. The factory is used only when the
        // provider has no instance yet for this fragment.
        val factory = EditFingerPrintViewModelFactory(arguments!!)
        val viewModel = ViewModelProviders.of(this, factory).get(EditFingerPrintViewModel::class.java)
        setViewModel(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_fingerprint, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        edit_fragment_fingerprint_textview.setCharacterLists(TickerCharacters.characterList())
        viewModel.resultLiveData.observe(this@EditFingerPrintFragment) { result ->
            if (result == 0) {
                showCompleted()
            } else {
                showProgress(result)
            }
        }
    }

    private fun showCompleted() {
        edit_fragment_fingerprint_textview.also {
            it.text = getString(R.string.Completed)
        }
        edit_fragment_fingerprint_swirl.also {
            it.post { it.setState(SwirlView.State.OFF) }
        }
        edit_fragment_fingerprint_done_button.also {
            it.visible()
            it.setOnClickListener { dismiss() }
        }
    }

    private fun showProgress(currentProgress: Int) {
        edit_fragment_fingerprint_textview.also {
            it.text = getString(R.string.edit_fingerprint_fragment_textview, currentProgress)
        }
        edit_fragment_fingerprint_swirl.also {
            it.post { it.setState(SwirlView.State.OFF) }
            // Setting OFF and then ON 50 ms later cycles the indicator on each progress update.
            it.postDelayed({ it.setState(SwirlView.State.ON) }, 50)
        }
    }

    override fun onStart() {
        super.onStart()
        // The context is cast to BaseActivity, so the dialog must be hosted by one. When the
        // handler runs, it logs the error, shows it and puts the swirl into ERROR.
        viewModel.startEnrollment(this.context as BaseActivity) { error ->
            Logger.warn(error.toString())
            showMessage(error.toString())
            edit_fragment_fingerprint_swirl.also { swirlView ->
                swirlView.post { swirlView.setState(SwirlView.State.ERROR) }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        viewModel.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
