package unnamed

import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders

open class BaseFragment3 : BaseFragment2() {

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
        setOrderListener(DialogSize.Large)
    }
    private fun createViewModel(): ProductViewModel {
        val arguments = this.arguments!!
        val application : Application = context!!.applicationContext as Application
        val factory = ProductEditorViewModelFactory(arguments, application)
        return ViewModelProviders
            .of(this, factory)
            .get(ProductViewModel::class.java)
    }

    open val viewModel: ProductViewModel
        get() = super.getViewModel15() as ProductViewModel

}
