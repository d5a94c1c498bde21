/*
 * Holds a menu category while a dialog creates, edits or deletes it, and sends each change to the
 * server through MenuApi. restoreState must run first, because it fills the lateinit category and
 * decides from the saved bundle whether the category is new. saveCategory then picks the add or
 * the update request, and deleteCategory sends a delete by id. Each action posts FlagHolder(true)
 * on the default EventBus before its request and FlagHolder(false) when the callback ends. When
 * the server accepts the change, the app-wide menu from talnorio's menuRegistry is changed to
 * match, and a body that is not OK shows its own alert.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import com.talnorio.androidclient.model.menu.addCategory
import com.talnorio.androidclient.model.menu.deleteCategory
import com.talnorio.androidclient.model.menu.updateCategory
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.talnorio
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryEditViewModel(app: Application) : AndroidViewModel(app) {

    /*** Members ***/
   lateinit var category: MenuCategory
    var isDirty: Boolean = false

    /*** Private Members ***/
    private var creating = false
    /**
     * Each request stores its callback here, replacing the callback of any earlier request of the
     * same kind.
     */
    private var updateCallback: Callback<BaseResponse?>? = null
    private var addCallback: Callback<AddCategoryResponse?>? = null
    private var deleteCallback: Callback<BaseResponse?>? = null

    /*** State ***/
    fun restoreState(savedInstanceState: Bundle?) {
        // With no bundle, a blank MenuCategory is made and marked new. Any bundle means the
        // category is read back from "category" and treated as existing, so a later save goes
        // through sendUpdate even if it was never added.
        if (savedInstanceState == null) {
            category = MenuCategory()
            creating = true
        } else {
            category = savedInstanceState.getSerializable("category") as MenuCategory
            creating = false
        }
    }

    /**
     * This is a read-only view of creating, so only restoreState decides it.
     */
    val isNew: Boolean
        get() = creating


    /**
     * Reads and writes go straight to category, so this needs restoreState to have run first.
     */
    var displayStatus: Int
        get() = category.displayStatus
        set(value) {
            category.setDisplayStatus(value)
        }

    /*** Actions ***/
    fun saveCategory(name: String, fragment: SizedDialogFragment) {
        EventBus.getDefault().post(FlagHolder(true))
        // The name is written into categoryType before either request, so the category handed to
        // MenuApi already holds it.
        category.categoryType = name
        if (creating) {
            sendAdd(fragment)

        } else {

            sendUpdate(fragment)
        }
    }

    private fun sendUpdate(fragment: SizedDialogFragment) {
        updateCallback = object : Callback<BaseResponse?> {
            override fun onResponse(call: Call<BaseResponse?>, rawResponse: Response<BaseResponse?>) {
                // An HTTP error response skips both the menu change and the alert, but still
                // clears the flag and dismisses the dialog.
                if (rawResponse.isSuccessful) {
                    // The !! throws if a successful response comes with no body.
                    val response = rawResponse.body()!!

                    if (response.isResponseOK) {
                        val menuManager = talnorio.getInstance().menuRegistry
                        val updates = menuManager.getMenu()
                        // The local menu changes only after the server reports OK, so a rejected
                        // edit leaves it as it was.
                        updates.updateCategory(category)

                    } else {
                        response.showAlert()

                    }
                }
                EventBus.getDefault().post(FlagHolder(false))
                fragment.dismiss()
            }

            // A network failure only clears the flag, and the dialog stays open.
            override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                EventBus.getDefault().post(FlagHolder(false))
            }
        }
        MenuApi.editCategory(category, (updateCallback)!!)
    }

    private fun sendAdd(fragment: SizedDialogFragment) {
        addCallback = object : Callback<AddCategoryResponse?> {
            override fun onResponse(
                call: Call<AddCategoryResponse?>,
                rawResponse: Response<AddCategoryResponse?>
            ) {
                if (rawResponse.isSuccessful) {
                    val response = rawResponse.body()!!

                    if (response.isResponseOK)
                    {
                        // The id from the server is copied onto the category before it joins the
                        // local menu, so later updates and deletes can use it.
                        category.categoryId = response.id;
                        val menuManager = talnorio.getInstance().menuRegistry

                        val updates = menuManager.getMenu()
                        updates.addCategory(category)

                    }
                    else
                    {
                        response .showAlert();
                    }
                }
                EventBus.getDefault().post(FlagHolder(false))
                fragment.dismiss()
            }

            override fun onFailure(call: Call<AddCategoryResponse?>, t: Throwable) {
                EventBus.getDefault().post(FlagHolder(false))

            }
        }
        MenuApi.addCategory(category,addCallback)
    }

    fun deleteCategory(fragment: SizedDialogFragment) {
       EventBus.getDefault().post(FlagHolder(true))
        deleteCallback = object : Callback<BaseResponse?> {
            override fun onResponse(call: Call<BaseResponse?>, rawResponse: Response<BaseResponse?>) {
                if (rawResponse.isSuccessful)
                {
                    val response = rawResponse.body()!!

                    if (response.isResponseOK)
                    {
                        val menuManager = talnorio.getInstance().menuRegistry

                        val updates = menuManager.getMenu()
                        updates.deleteCategory(category)

                    }else{
                        response.showAlert()

                    }
                }
                EventBus.getDefault().post( FlagHolder(false) );
                fragment.dismiss();
            }

            override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                EventBus.getDefault().post( FlagHolder(false) );
            }
        }
        // Only the category id is sent for a delete.
        MenuApi.deleteCategory(category.getCategoryId(), deleteCallback)
    }

}
