/*
 * Holds the modifier being edited in a dialog, tracks whether it has unsaved changes, and sends
 * create, update, delete and product-count requests through ModifierApi using Retrofit callbacks.
 * restoreFromBundle must run before anything else, because it sets the lateinit modifier and takes
 * a deep-copied backup of its options that applyBackupOptions can restore later. Each network
 * action posts FlagHolder(true) on the EventBus before the request and FlagHolder(false) when its
 * callback finishes. On an OK response, the menu held by the application's menu registry is
 * changed to match. An HTTP response dismisses the dialog, while a transport failure leaves it
 * open.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.addModifier
import com.talnorio.androidclient.model.menu.deleteModifier
import com.talnorio.androidclient.model.menu.updateModifier
import com.talnorio.androidclient.model.menu.Modifier
import com.talnorio.androidclient.model.menu.ModifierOption
import com.talnorio.androidclient.talnorio
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ModifierEditViewModel(app: Application) : AndroidViewModel(app)
{
  /**
   * Set only by restoreFromBundle; reading it before that throws
   * UninitializedPropertyAccessException.
   */
  lateinit var modifier: Modifier
  /**
   * Each setter below sets this to true; nothing in this class sets it back to false.
   */
  var isDirty = false
  /**
   * Each of these four fields holds the callback of the most recent request of its kind and is
   * replaced on every new request.
   */
  private var saveCallback: Callback<ModifierResponse>? = null
  private var updateCallback: Callback<ModifierResponse>? = null
  private var deleteCallback: Callback<BaseResponse>? = null
  private var variationCountCallback: Callback<ProductCountResponse>? = null
  /**
   * Clones of the options taken at restore time, so later edits to the modifier's own options do
   * not reach this list.
   */
  private lateinit var modifierOptionsBackup: ArrayList<ModifierOption>

  /**
   * True only for an id of exactly 0, so a null id gives false here, although saveModifier sends a
   * null id down the create path.
   */
  fun isNew(): Boolean
  {
    return modifier.id != null && modifier.id == 0L
  }

  fun restoreFromBundle(bundle: Bundle?)
  {
    // Falls back to a fresh Modifier("ADDON") when the bundle is null, the key is missing, or the
    // stored value is not a Modifier.
    modifier = bundle?.getSerializable("modifier") as? Modifier ?: Modifier("ADDON")
    modifierOptionsBackup = ArrayList()
    for (mo in modifier.modifierOptions)
    {
      modifierOptionsBackup.add(mo.clone())
    }
  }

  fun setMinSelection(min: Int)
  {
    modifier.minSelection = min
    isDirty = true
  }

  fun setMaxSelection(max: Int)
  {
    modifier.maxSelection = max
    isDirty = true
  }

  fun setUnitType(type: String)
  {
    modifier.unitType = type
    isDirty = true
  }

  fun setHasPriceAttr(value: Boolean)
  {
    modifier.setHasPriceAttr(value)
    isDirty = true
  }

  fun setHasTareWeight(value: Boolean)
  {
    modifier.setHasTareWeight(value)
    isDirty = true
  }

  /**
   * For example, id null or 0 goes to createModifier and id 42 goes to updateModifier. The busy
   * flag posted here is cleared by the chosen request's callback.
   */
  fun saveModifier(name: String, fragment: SizedDialogFragment)
  {
    EventBus.getDefault().post(FlagHolder(true))
    modifier.modifierName = name
    if (modifier.id == null || modifier.id == 0L)
    {
      createModifier(fragment)
    }
    else
    {
      updateModifier(fragment)
    }
  }

  fun applyBackupOptions()
  {
    // Clones again so the backup stays untouched and can be applied more than once.
    modifier.setModifierOptions(ArrayList(modifierOptionsBackup.map { it.clone() }))
  }

  private fun createModifier(fragment: SizedDialogFragment)
  {
    saveCallback = object : Callback<ModifierResponse>
    {
      override fun onResponse(call: Call<ModifierResponse>, rawResponse: Response<ModifierResponse>)
      {
        if (rawResponse.isSuccessful)
        {
          // body()!! throws if a successful response arrives without a body.
          val response: ModifierResponse = rawResponse.body()!!
          if (response.isResponseOK)
          {
            //copy option labels from the local modifier into the response's options
            if (modifier.isVariation)
            {
              // Pairs local and returned options by index, so the local labels overwrite the
              // server's in the same positions.
              for (i in 0 until modifier.modifierOptions.size)
              {
                response.getModifier().modifierOptions[i].label = modifier.modifierOptions[i].label
              }
            }

            //add modifier to local menu
            talnorio.getInstance().menuRegistry.getMenu().addModifier(response.getModifier())
          }
          else
          {
            response.showAlert()
          }
        }
        // Runs for OK, non-OK and HTTP-error responses alike; onFailure only clears the busy flag
        // and keeps the dialog open.
        EventBus.getDefault().post(FlagHolder(false))
        fragment.dismiss()
      }

      override fun onFailure(call: Call<ModifierResponse>, t: Throwable)
      {
        //fail silently
        EventBus.getDefault().post(FlagHolder(false))
      }
    }
    ModifierApi.addModifier(modifier, saveCallback)
  }

  private fun updateModifier(fragment: SizedDialogFragment)
  {
    updateCallback = object : Callback<ModifierResponse>
    {
      override fun onResponse(call: Call<ModifierResponse>, rawResponse: Response<ModifierResponse>)
      {
        if (rawResponse.isSuccessful())
        {
          val response: ModifierResponse = rawResponse.body()!!
          if (response.isResponseOK())
          {
            //keep only options with an id, then add response options whose labels are not present yet
            modifier.setModifierOptions(ArrayList(modifier.modifierOptions.filter { it.id != null }))
            // Example: local options A(id 5) and B(id null), server returns A and B(id 9). The
            // filter keeps A, the label set is {A}, and the server's B is appended, so unsaved
            // options are replaced by copies carrying ids.
            val optionLabels = modifier.modifierOptions.map { it.label }.toSet()
            modifier.modifierOptions.addAll(response.getModifier().modifierOptions.filter { !optionLabels.contains(it.label) })

            //edit modifier in local menu
            talnorio.getInstance().menuRegistry.getMenu().updateModifier(modifier)
          }
          else
          {
            response.showAlert()
          }
        }
        EventBus.getDefault().post(FlagHolder(false))
        fragment.dismiss()
      }

      override fun onFailure(call: Call<ModifierResponse>, t: Throwable)
      {
        // Logs the failure and clears the busy flag but does not dismiss the dialog.
        Logger.error("edit modifier callback - " + t.toString())
        EventBus.getDefault().post(FlagHolder(false))
      }
    }
    ModifierApi.editModifier(modifier, updateCallback)
  }

  /**
   * The menu registry drops the modifier only on an OK response; an alert is shown otherwise.
   */
  fun deleteModifier(fragment: SizedDialogFragment)
  {
    EventBus.getDefault().post(FlagHolder(true))
    deleteCallback = object : Callback<BaseResponse>
    {
      override fun onResponse(call: Call<BaseResponse>, rawResponse: Response<BaseResponse>)
      {
        if (rawResponse.isSuccessful())
        {
          val response: BaseResponse = rawResponse.body()!!
          if (response.isResponseOK())
          {
            talnorio.getInstance().menuRegistry.getMenu().deleteModifier(modifier)
          }
          else
          {
            response.showAlert()
          }
        }
        EventBus.getDefault().post(FlagHolder(false))
        fragment.dismiss()
      }

      override fun onFailure(call: Call<BaseResponse>, t: Throwable)
      {
        //fail silently
        EventBus.getDefault().post(FlagHolder(false))
      }
    }
    ModifierApi.deleteModifier(modifier.id, deleteCallback)
  }

  /**
   * The result is handled by VariationCheckCallback, which either warns the user or asks the
   * dialog to confirm deletion; the second argument is passed as null.
   */
  fun checkVariationsThenDelete(fragment: SizedDialogFragment)
  {
    EventBus.getDefault().post(FlagHolder(true))
    variationCountCallback = VariationCheckCallback(fragment)
    ModifierApi.getProductCount(modifier.id, null, variationCountCallback)
  }

  /**
   * Checks whether the modifier is still used by products before it is deleted.
   */
  internal class VariationCheckCallback(private val fragment: SizedDialogFragment?) : Callback<ProductCountResponse>
  {
    /**
     * Handles three outcomes: a count above 0 posts a warning dialog, a count of 0 asks the dialog
     * for confirmation, and a non-OK response only clears the busy flag. FlagHolder(false) is
     * posted again at the end for every HTTP response.
     */
    override fun onResponse(call: Call<ProductCountResponse>?, rawResponse: Response<ProductCountResponse>)
    {
      if (rawResponse.isSuccessful)
      {
        val response: ProductCountResponse = rawResponse.body()!!
        if (response.isResponseOK)
        {
          if (response.getProductCount() > 0)
          {
            //variation is attached to products!
            val params = DialogParams(talnorio.getInstance().getString(R.string.EP_DeleteVariation),
              talnorio.getInstance().getString(R.string.EP_DeleteVariationMessage),
              null,
              null,
              null,
              null)
            EventBus.getDefault().post(params)
            EventBus.getDefault().post(FlagHolder(false))
          }
          else
          {
            //not used by any product
            (fragment as EditModifierDialog).showDeleteConfirm()
          }
        }
        else
        {
          EventBus.getDefault().post(FlagHolder(false))
        }
      }
      EventBus.getDefault().post(FlagHolder(false))
    }

    override fun onFailure(call: Call<ProductCountResponse>?, e: Throwable?)
    {
      // A transport failure only clears the busy flag; no dialog or confirmation is shown.
      EventBus.getDefault().post(FlagHolder(false))
    }
  }
}
