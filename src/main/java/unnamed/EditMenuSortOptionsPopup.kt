/*
 * Popup window with two sort rows and three filter rows, each with a title and a check mark. The
 * starting sort and filter are read once from the app's merchant data, and the working choice
 * begins at those values. Tapping a row only updates the working choice and repaints that group's
 * checks and title colors. The header's save button posts a MenuSortFilter event on the default
 * EventBus, but only if the choice differs from the starting values, and then dismisses the popup.
 * The popup never writes merchant data itself.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.graphics.drawable.PaintDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.NavHeader

/**
 * Popup for choosing the menu sort order and filter; posts the choice when it changed.
 */
class EditMenuSortOptionsPopup(private val context: Context, width: Int, height: Int) : PopupWindow(width, height) {
    /**
     * Although lazy, this is read during construction by the sortType initializer, so it holds the
     * value at the moment the popup was built; applyChangesAndDismiss compares against it.
     */
    private val originalSortType: MerchantData.MenuSortType by lazy {
        talnorio.getInstance().appComponent.merchantData.menuSortType
    }
    private val originalFilterType: MerchantData.MenuFilterType by lazy {
        talnorio.getInstance().appComponent.merchantData.menuFilterType
    }
    /**
     * Working selection, updated by every row tap; it only leaves the popup through the event in
     * applyChangesAndDismiss.
     */
    private var sortType: MerchantData.MenuSortType = originalSortType
    private var filterType: MerchantData.MenuFilterType = originalFilterType

    /**
     * Assigned in init before the first updateSortType or updateFilterType call, which read them;
     * calling either earlier would throw because the views are not yet assigned.
     */
    private lateinit var manualSortTitle: TextView
    private lateinit var alphaSortTitle: TextView
    private lateinit var showAllTitle: TextView
    private lateinit var showActiveTitle: TextView
    private lateinit var showHiddenTitle: TextView

    private lateinit var manualSortCheck: ImageView
    private lateinit var alphaSortCheck: ImageView
    private lateinit var showAllCheck: ImageView
    private lateinit var showActiveCheck: ImageView
    private lateinit var showHiddenCheck: ImageView

    init {
        setBackgroundDrawable(PaintDrawable())
        // With outside touch and focus on, a tap outside the popup or a back press closes it
        // through plain dismiss, which skips the save path, so those choices are dropped.
        isOutsideTouchable = true
        isFocusable = true

        // Inflated with a null parent, so the root's layout params are not applied; the window
        // size comes from the constructor's width and height.
        val contentView = LayoutInflater.from(context).inflate(R.layout.edit_menu_sort_options, null)

        val navHeader: NavHeader = contentView.findViewById(R.id.edit_menu_sort_options_header)
        navHeader.setTitleText(context.getString(R.string.MenuOptions))
        // The save button is the only path that can post the chosen sort and filter.
        navHeader.addRightSaveButton { applyChangesAndDismiss() }

        // Every row reuses the same child ids, so each title and check is looked up inside its own
        // row; a lookup on contentView alone would return the first row's view for all of them.
        manualSortTitle = contentView.findViewById<View>(R.id.edit_menu_sort_option_manual)
                .findViewById(R.id.edit_menu_sort_option_title)
        alphaSortTitle = contentView.findViewById<View>(R.id.edit_menu_sort_option_alpha)
                .findViewById(R.id.edit_menu_sort_option_title)
        showAllTitle = contentView.findViewById<View>(R.id.edit_menu_sort_option_show_all)
                .findViewById(R.id.edit_menu_sort_option_title)
        showActiveTitle = contentView.findViewById<View>(R.id.edit_menu_sort_option_show_active)
                .findViewById(R.id.edit_menu_sort_option_title)
        showHiddenTitle = contentView.findViewById<View>(R.id.edit_menu_sort_option_show_hidden)
                .findViewById(R.id.edit_menu_sort_option_title)

        manualSortTitle.text = context.getString(R.string.SortManually)
        alphaSortTitle.text = context.getString(R.string.SortAlphabetically)

        showAllTitle.text = context.getString(R.string.ShowAll)
        showActiveTitle.text = context.getString(R.string.ShowActive)
        showHiddenTitle.text = context.getString(R.string.ShowHidden)

        manualSortCheck = contentView.findViewById<View>(R.id.edit_menu_sort_option_manual)
                .findViewById(R.id.edit_menu_sort_option_check)
        alphaSortCheck = contentView.findViewById<View>(R.id.edit_menu_sort_option_alpha)
                .findViewById(R.id.edit_menu_sort_option_check)

        showAllCheck = contentView.findViewById<View>(R.id.edit_menu_sort_option_show_all)
                .findViewById(R.id.edit_menu_sort_option_check)
        showActiveCheck = contentView.findViewById<View>(R.id.edit_menu_sort_option_show_active)
                .findViewById(R.id.edit_menu_sort_option_check)
        showHiddenCheck = contentView.findViewById<View>(R.id.edit_menu_sort_option_show_hidden)
                .findViewById(R.id.edit_menu_sort_option_check)

        // Row taps change local state only; nothing leaves the popup until save.
        contentView.findViewById<View>(R.id.edit_menu_sort_option_manual).setOnClickListener {
            updateSortType(MerchantData.MenuSortType.Positions)
        }

        contentView.findViewById<View>(R.id.edit_menu_sort_option_alpha).setOnClickListener {
            updateSortType(MerchantData.MenuSortType.Alpha)
        }

        contentView.findViewById<View>(R.id.edit_menu_sort_option_show_all).setOnClickListener {
            updateFilterType(MerchantData.MenuFilterType.All)
        }

        contentView.findViewById<View>(R.id.edit_menu_sort_option_show_active).setOnClickListener {
            updateFilterType(MerchantData.MenuFilterType.Active)
        }

        contentView.findViewById<View>(R.id.edit_menu_sort_option_show_hidden).setOnClickListener {
            updateFilterType(MerchantData.MenuFilterType.Hidden)
        }

        this.contentView = contentView

        // set radio buttons to original states
        updateSortType(sortType)
        updateFilterType(filterType)
    }

    /**
     * Shows only the selected option's check and paints its title blue, with the other title in
     * light text. For example, Alpha hides the manual check, shows the alpha check and turns only
     * the alpha title blue. A sort type other than Positions or Alpha would hide both checks.
     */
    private fun updateSortType(type: MerchantData.MenuSortType) {
        manualSortCheck.visibility = if (type == MerchantData.MenuSortType.Positions) View.VISIBLE else View.GONE
        alphaSortCheck.visibility = if (type == MerchantData.MenuSortType.Alpha) View.VISIBLE else View.GONE

        manualSortTitle.setTextColor(
                ContextCompat.getColor(
                        context,
                        if (type == MerchantData.MenuSortType.Positions) R.color.talnorioBlue else R.color.talnorioLightText
                )
        )
        alphaSortTitle.setTextColor(
                ContextCompat.getColor(
                        context,
                        if (type == MerchantData.MenuSortType.Alpha) R.color.talnorioBlue else R.color.talnorioLightText
                )
        )

        sortType = type
    }

    /**
     * Same scheme as updateSortType for the three filter rows: exactly one check is visible for
     * All, Active or Hidden, and its title turns blue.
     */
    private fun updateFilterType(type: MerchantData.MenuFilterType) {
        showAllCheck.visibility = if (type == MerchantData.MenuFilterType.All) View.VISIBLE else View.GONE
        showActiveCheck.visibility = if (type == MerchantData.MenuFilterType.Active) View.VISIBLE else View.GONE
        showHiddenCheck.visibility = if (type == MerchantData.MenuFilterType.Hidden) View.VISIBLE else View.GONE

        showAllTitle.setTextColor(
                ContextCompat.getColor(
                        context,
                        if (type == MerchantData.MenuFilterType.All) R.color.talnorioBlue else R.color.talnorioLightText
                )
        )

        showActiveTitle.setTextColor(
                ContextCompat.getColor(
                        context,
                        if (type == MerchantData.MenuFilterType.Active) R.color.talnorioBlue else R.color.talnorioLightText
                )
        )

        showHiddenTitle.setTextColor(
                ContextCompat.getColor(
                        context,
                        if (type == MerchantData.MenuFilterType.Hidden) R.color.talnorioBlue else R.color.talnorioLightText
                )
        )

        filterType = type
    }

    private fun applyChangesAndDismiss() {
        // Compares against the starting snapshot, not against the last tap. If the popup opened on
        // Positions and the user picks Alpha and then Positions again, no event is posted. The
        // popup is dismissed in both cases.
        if (sortType != originalSortType || filterType != originalFilterType) {
            EventBus.getDefault().post(MenuSortFilter(sortType, filterType))
        }
        dismiss()
    }
}
