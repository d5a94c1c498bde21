/*
 * Batch-edit screen that assigns a position number, read from a numeric stepper starting at 1 with
 * a minimum of 1, to the selected order items. The set button writes the number, re-sorts the item
 * groups and deselects everything. Confirming the edit writes the number once more and then defers
 * to the base class. The done and set buttons are enabled only while some item is selected.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.order.batchedit.BatchEditBaseFragment

import kotlinx.android.synthetic.main.set_position_fragment.*

import java.math.BigDecimal

class SetPositionFragment : BatchEditBaseFragment()
{
    /**
     * stepperLayout is a getter, so set_position_stepper is looked up on each access rather than
     * when the lazy object is created.
     */
    val stepper: NumericStepper by lazy {
        object : NumericStepper {
            override val startValue = 1
            override val stepperLayout: View get() = set_position_stepper
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View?
    {
        return inflater.inflate(R.layout.set_position_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        //--------------------------------------------
        // the toolbar
        //--------------------------------------------
        navHeader.setCenterTitleText(getString(R.string.SetPosition))

        //--------------------------------------------
        // selection
        //--------------------------------------------
        onSelectionChanged()

        //--------------------------------------------
        // number stepper controlling quantity
        //--------------------------------------------
        stepper.bind()
        // Position numbers may not go below 1; the minimum is set on the stepper's edit text after
        // bind().
        stepper.editText.minAmount = BigDecimal.ONE

        set_position_set_button.setOnClickListener {
            batchEditViewModel.setPositionNoForSelected(readQuantity())
            batchEditViewModel.orderDetails.orderItemGroups.sortItems() // sort by new position no
            // Clears the selection once the new positions are applied and sorted.
            batchEditViewModel.selectAllItems(false)
        }
    }

    override fun onSelectionChanged()
    {
        val hasSelection = batchEditViewModel.orderDetails.selectedOrderItems.size > 0
        doneButton.isEnabled = hasSelection
        set_position_set_button.isEnabled = hasSelection
    }

    override fun confirmEdit()
    {
        // save comes first so the selected items hold the stepper's position number before
        // super.confirmEdit finishes the edit.
        save()
        super.confirmEdit()
    }

    //-------------------------------------------------
    // data binding
    //-------------------------------------------------

    private fun save()
    {
        batchEditViewModel.setPositionNoForSelected(readQuantity())
    }

    private fun readQuantity() = stepper.amount.toInt()
}
