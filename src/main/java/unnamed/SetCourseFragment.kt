/*
 * Batch-edit screen that assigns a course number, read from a numeric stepper starting at 1, to
 * the selected order items. The set button applies the number, re-sorts the item groups and clears
 * the selection. Confirming the edit applies the number again before the base class completes it.
 * The done and set buttons are enabled only while at least one item is selected.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.order.batchedit.BatchEditBaseFragment

import kotlinx.android.synthetic.main.set_course_fragment.*

class SetCourseFragment : BatchEditBaseFragment()
{
    // stepperLayout is a getter, so set_course_stepper is looked up each time it is read, not when
    // the lazy object is built.
    val stepper: NumericStepper by lazy {
        object : NumericStepper {
            override val startValue = 1
            override val stepperLayout: View get() = set_course_stepper
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View?
    {
        return inflater.inflate(R.layout.set_course_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        //--------------------------------------------
        // the toolbar
        //--------------------------------------------
        navHeader.setCenterTitleText(getString(R.string.SetCourse))

        //--------------------------------------------
        // selection
        //--------------------------------------------
        onSelectionChanged()

        //--------------------------------------------
        // number stepper controlling quantity
        //--------------------------------------------
        stepper.bind()

        set_course_set_button.setOnClickListener {
            batchEditViewModel.setCourseNoForSelected(readQuantity())
            // Sorting comes after the update so the groups are ordered by the new course numbers;
            // the selection is then cleared.
            batchEditViewModel.orderDetails.orderItemGroups.sortItems()
            batchEditViewModel.selectAllItems(false)
        }
    }

    override fun onSelectionChanged()
    {
        val hasSelection = batchEditViewModel.orderDetails.selectedOrderItems.size > 0
        doneButton.isEnabled = hasSelection
        set_course_set_button.isEnabled = hasSelection
    }

    override fun confirmEdit()
    {
        // save runs before super.confirmEdit so the selected items already carry the stepper's
        // course number when the base class completes the edit.
        save()
        super.confirmEdit()
    }

    //-------------------------------------------------
    // data binding
    //-------------------------------------------------

    private fun save()
    {
        batchEditViewModel.setCourseNoForSelected(readQuantity())
    }

    private fun readQuantity() = stepper.amount.toInt()
}
