/*
 * Edits one gift card in place: the card comes from the dialog's argument bundle, or is a new one,
 * and a snapshot copy is taken when the view model is built. Cancel pastes the snapshot back. When
 * the dialog is shown, an add or an edit request is sent, chosen by whether the id is zero. When
 * it is closed, a delete request is sent for a card that already exists. Each request's callback
 * first updates the menu registry, then reaches the list fragment through the parent
 * NavDialogFragment's targetCallbacks. The dialog is held only by a weak reference while the
 * request is pending.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import com.talnorio.androidclient.model.menu.GiftCard
import com.talnorio.androidclient.model.menu.getMenuItemsWithSort
import com.talnorio.androidclient.talnorio
import java.lang.ref.WeakReference
import retrofit2.Callback

/**
 * View model for the gift card edit dialog.
 * Adds, updates and deletes the gift card through MenuApi and keeps the menu store in sync.
 */
class GiftCardEditViewModel(private val args: Bundle, application: Application) :  AndroidViewModel(application), DialogNetworkCallbacks {
    /**
     * Edited directly by the dialog; a zero id means the card is not yet saved on the back-end.
     */
    val giftCard: GiftCard
    /**
     * Snapshot of the card before editing, used to undo on cancel and to find the card's previous
     * categoryId after an edit.
     */
    private val giftCardCopy: GiftCard

    init {
        // With no entry under ProductEditDialog.productKey, a blank GiftCard is edited instead.
        giftCard = (args.getSerializable(ProductEditDialog.productKey) as GiftCard?) ?: GiftCard()
        giftCardCopy = giftCard.copy!!
    }

    /**
     * Each field holds the callback of the latest request of its kind; a new request replaces it.
     */
    private var addCallback: Callback<MenuItemResponse>? = null
    private var updateCallback: Callback<MenuItemResponse>? = null
    private var deleteCallback: Callback<BaseResponse>? = null

    fun isNew(): Boolean {
        // saveNewItem replaces the zero id with the back-end identifier, so the card counts as new
        // only until the add request succeeds.
        return giftCard.id == 0L
    }

    fun getCategoryType(): String? {
        val category = talnorio.getInstance().menuRegistry.findCategoryById(giftCard.categoryId)
        return category?.categoryType
    }

    /**
     * Follows dialog, then its parent NavDialogFragment, then that fragment's targetCallbacks, and
     * throws IllegalStateException carrying the unexpected object's string if either step has the
     * wrong type.
     */
    private fun findEditFragment(dialogFragment: SizedDialogFragment): EditProductsFragment {
        val parentFragment = dialogFragment.parentFragment
        val navfrag = parentFragment as? NavDialogFragment ?: throw IllegalStateException(dialogFragment.parentFragment?.toString())

        val targetCallbacks = navfrag.targetCallbacks

        return targetCallbacks as? EditProductsFragment ?: throw IllegalStateException(navfrag.targetCallbacks?.toString())
    }

    override fun onDialogCancel() {
        // Copies the snapshot's fields back into the same giftCard instance, undoing the dialog's
        // edits.
        giftCardCopy.pasteTo(giftCard)
    }

    override fun onDialogShown(dialog: SizedDialogFragment) {
        if (isNew()) {
            saveNewItem(dialog, false)
        } else {
            saveExistingItem(dialog, false)
        }
    }

    private fun saveNewItem(dialog: SizedDialogFragment, forceReload: Boolean) {
        val dialogWeakReference = WeakReference<SizedDialogFragment>(dialog)

        // Runs on success: the new id is stored before the card is added to the registry.
        var applyInBackground : (MenuItemResponse) -> Unit = {
            response ->
            // update id to remove new flag marker
            giftCard.id = response.identifier

            val ts = talnorio.getInstance().menuRegistry

            ts.addItem(giftCard)

            Logger.debug("Giftcard added")
        }

        // notify adapter in UI thread
        var notifyAdapterInUI : (() -> Unit) = {
            ThreadUtil.runInBackground(Runnable {
                val parent = dialogWeakReference.get()

                if (parent != null) {
                    // onItemDropped reloads the selected category's list, which now includes the
                    // added card.
                    findEditFragment(parent).onItemDropped(giftCard)
                }
            })
        }
        addCallback = this.editItemNetworkCallback(notifyAdapterInUI, applyInBackground, dialog)
        MenuApi.addMenuItem(giftCard, addCallback)
    }

    private fun saveExistingItem(dialog: SizedDialogFragment, forceReload: Boolean) {
        val dialogWeakReference = WeakReference<SizedDialogFragment>(dialog)

        val giftCardCategory = talnorio.getInstance().menuRegistry.findCategoryById(giftCard.categoryId)
        if (giftCardCategory != null){

            val listOfItems = giftCardCategory.getMenuItemsWithSort(true)
            if (listOfItems == null) {
               return
            }

            // Position of this card in its category's sorted list, or -1 if it is absent; the UI
            // step below reads it after the background step may have changed it.
            var index = listOfItems.asSequence().indexOfFirst { it is GiftCard && it.id == giftCard.id }


            var updateItAfterApply: (MenuItemResponse) -> Unit = {
                response ->
                if (giftCard.categoryId != giftCardCopy.categoryId) {
                    val saved = giftCard.categoryId
                    giftCard.categoryId = giftCardCopy.categoryId

                    talnorio.getInstance().menuRegistry.removeItem(giftCard)
                    giftCard.categoryId = saved
                    talnorio.getInstance().menuRegistry.addItem(giftCard)

                    index = -1
                }

            }

            // An index of -1 reposts the whole item list; otherwise only that row is redrawn. With
            // forceReload set, the enclosing NavDialogFragment also navigates back.
            var notifyAdapterInUI: (() -> Unit) = {
                val parent = dialogWeakReference.get()
                if (index == -1) {
                    val editFragment = findEditFragment(parent!!)
                    editFragment.viewModel.onProductChanged(giftCard)
                } else {
                    findEditFragment(parent!!).notifyItemChangedOnUi(index)
                }

                if (forceReload && dialog.parentFragment != null && dialog.parentFragment is NavDialogFragment) {
                    val fragment = dialog.parentFragment as NavDialogFragment
                    fragment.back()
                }
            }

            updateCallback = editItemNetworkCallback(notifyAdapterInUI, updateItAfterApply, dialogWeakReference.get(), !forceReload)
            MenuApi.editMenuItem(giftCard, updateCallback)
        }
    }

    override fun onDialogClosed(dialog: SizedDialogFragment) {
        if (isNew()) {
            // A card that was never saved has nothing to delete on the back-end, so the dialog is
            // only dismissed.
            dialog.dismiss()
            return
        }

        val dialogWeakReference = WeakReference<SizedDialogFragment>(dialog)

        // find the index of the item in its category
        val giftCardCategory = talnorio.getInstance().menuRegistry.findCategoryById(giftCard.categoryId) ?: return

        val list = giftCardCategory.getMenuItemsWithSort(true)
        if (list == null) {
            return
        }
        // The index is taken before the request is sent, and the success step removes that
        // position.
        val index = list.asSequence().indexOfFirst { it is GiftCard && it.id == giftCard.id }

        var applyInBg : (() -> Unit) = {
            if (index >= 0) {
                // An index of -1 means the card was not in the list, so nothing is removed.
                list.removeAt(index)
            }

            Logger.debug("Giftcard deleted")
        }

        var uiThreadFun : (() -> Unit) = {
            ThreadUtil.runInBackground(Runnable {
            val parent = dialogWeakReference.get()
            if (parent != null) {
                val editFragment = findEditFragment(parent)
                editFragment.viewModel.onProductChanged(giftCard)
            }
        })}

        deleteCallback = this.basicNetworkCallback(uiThreadFun, applyInBg, dialog)
        MenuApi.deleteMenuItem(giftCard.id, false, deleteCallback)
    }
}
