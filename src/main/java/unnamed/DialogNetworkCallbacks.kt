/*
 * Builds Retrofit callbacks that finish an edit request started from a dialog. A successful, OK
 * response runs the caller's edit, saves the menu to file through the menu registry and then calls
 * complete; a body that is not OK shows its own alert. Every path, including transport failure,
 * ends in finishApi, which posts FlagHolder(false) on the default EventBus and can remove the
 * dialog's nav fragment.
 */
package unnamed

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import org.greenrobot.eventbus.EventBus
import com.talnorio.androidclient.talnorio
import java.lang.ref.WeakReference

interface DialogNetworkCallbacks {
    fun onDialogShown(dialog: SizedDialogFragment)
    fun onDialogCancel()
    fun onDialogClosed(dialog: SizedDialogFragment)

    fun basicNetworkCallback(complete: ()->Unit,
                             editAction: () -> Unit, fragment : SizedDialogFragment?,
                             finishDialog : Boolean = true) : Callback<BaseResponse> {
        // Held weakly so the pending call does not keep a closed dialog alive; get() is read only
        // once the reply arrives.
        val weakFrag = WeakReference(fragment)
        return object: Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, baseResponse: Response<BaseResponse>) {
                // A non-2xx response shows no alert but still reaches finishApi.
                if (baseResponse.isSuccessful) {
                    // The body is asserted non-null, so a successful response with no body throws
                    // here before finishApi runs.
                    val response = baseResponse.body()!!
                    if (response.isResponseOK) {
                        // The edit runs and the menu is written to file before complete() is
                        // called.
                        runOnSuccess(editAction)
                        complete()
                    } else {
                        response.showAlert()
                    }
                }
                finishApi(weakFrag.get(), finishDialog)
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                // Uses the default finishDialog of true, so on failure the nav dialog is removed
                // even when the caller passed false.
                finishApi(weakFrag.get())

            }
        }
    }

    fun editItemNetworkCallback(complete: ()->Unit,
                                editAction: (MenuItemResponse) -> Unit, fragment: SizedDialogFragment?, finishDialog: Boolean = true) : Callback<MenuItemResponse> {
        val weakFrag = WeakReference(fragment)
        return object: Callback<MenuItemResponse> {
            override fun onResponse(call: Call<MenuItemResponse>, baseResponse: Response<MenuItemResponse>) {
                if (baseResponse.isSuccessful) {
                    val response = baseResponse.body()!!
                    if (response.isResponseOK) {
                        applyEdit(editAction, response)
                        complete()
                    } else {
                        response.showAlert()
                    }
                }
                finishApi(weakFrag.get(), finishDialog)
            }

            override fun onFailure(call: Call<MenuItemResponse>, t: Throwable) {
                finishApi(weakFrag.get())
            }
        }
    }

    fun finishApi(fragment : SizedDialogFragment?, finishDialog : Boolean = true) {
        // A null fragment, including one the weak reference has already lost, skips both the event
        // and the removal.
        if (fragment == null) return
        EventBus.getDefault().post(FlagHolder(false))
        if (finishDialog && fragment.navDialogFragment != null) {
            val navDialogFragment = fragment.navDialogFragment ?: throw IllegalStateException("Must be NavFragment")
            val parentFragmentManager = navDialogFragment.parentFragmentManager
            parentFragmentManager.doTransaction {
                remove(navDialogFragment)
            }
        } else {
            Logger.debug("Navdialog fragment of $fragment is not a nav fragment")
        }
    }

    fun applyEdit(func: (MenuItemResponse) -> Unit, response: MenuItemResponse) {
        func(response)
        talnorio.getInstance().menuRegistry.saveMenuToFile()
    }

    fun runOnSuccess(func: () -> Unit) {
        func()
        talnorio.getInstance().menuRegistry.saveMenuToFile()
    }

}
