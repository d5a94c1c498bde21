/*
 * A large dialog whose ProductEditorViewModel is built in onCreate from the fragment's arguments
 * and application context, stored with setViewModel, and read back through viewModel.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders

open class BaseVariationFragment : SizedDialogFragment() {

    override fun getViewModel15(): Any? {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so viewModel is ready before a subclass's onViewCreated. This fails
        // when the fragment has no arguments.
        this.setViewModel(createViewModel())
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDialogSize(DialogSize.Large)
    }
    /**
     * ViewModelProviders scopes the model to this fragment, so after recreation the existing
     * instance is returned and the factory is not used again.
     */
    private fun createViewModel(): ProductEditorViewModel {
        val arguments = this.arguments!!
        val application : Application = context!!.applicationContext as Application
        val factory = ProductEditorViewModelFactory(arguments, application)
        return ViewModelProviders
            .of(this, factory)
            .get(ProductEditorViewModel::class.java)
    }

    /**
     * Reads super.getViewModel15, not the override above, because that override itself returns
     * this property.
     */
    open val viewModel: ProductEditorViewModel
        get() = super.getViewModel15() as ProductEditorViewModel

}
