/*
 * Shows a modifier's options in a RecyclerView dialog that handles swipes on options and offers a
 * Back action. The modifier is read lazily from the "modifier" argument, and the adapter is built
 * lazily from that modifier. On Back, options the adapter holds that the modifier lacks and that
 * have non-empty labels get the first existing option's productId and are appended to the
 * modifier. The parent NavDialogFragment then navigates back.
 */
package unnamed

import unnamed.UiEnums.ThemeMode
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.Modifier
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.menu.edit.EditModifierOptionAdapter

/**
 * The popup dialog containing a list of modifier options
 */
class ModifierOptionsFragment : SizedDialogFragment()
{
  /**
   * Lazy, so the adapter and modifier are first created during view setup, once the arguments are
   * available.
   */
  private val optionsAdapterDelegate: EditModifierOptionAdapter by lazy {
    EditModifierOptionAdapter(modifier)
  }

  private val optionsAdapter : EditModifierOptionAdapter
    get() = optionsAdapterDelegate

  private val modifierDelegate: Modifier by lazy {
    // Throws if no arguments were set or if the stored value is not a Modifier.
    arguments!!.getSerializable("modifier") as Modifier
  }

  private val modifier : Modifier
    get() = modifierDelegate

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
  {
    return inflater.inflate(R.layout.base_header_recycler_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?)
  {
    super.onViewCreated(view, savedInstanceState)

    val header = requireView().findViewById<NavHeader>(R.id.base_hr_fragment_header)
    header.setCenterTitleText(getString(R.string.Options))
    header.setColorScheme(ThemeMode.LightAccent)
    header.addLeftAction(NavHeader.ActionType.Text, R.string.Back, View.OnClickListener { backTapped() })

    requireView().findViewById<RecyclerView>(R.id.base_hr_fragment_recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    requireView().findViewById<RecyclerView>(R.id.base_hr_fragment_recycler_view).adapter = optionsAdapter

    // swipe on options, long-press drag off
    val dragDismissCallback = SwipeActionCallback(context, requireView().findViewById(R.id.base_hr_fragment_recycler_view), optionsAdapter as ProcessCallback)
    dragDismissCallback.setLongPressDragEnabled(false)
    dragDismissCallback.setSwipeEnabled(true)
    val touchHelper = ItemTouchHelper(dragDismissCallback)
    touchHelper.attachToRecyclerView(requireView().findViewById(R.id.base_hr_fragment_recycler_view))

    setDialogSize(DialogSize.Medium)
  }

  override fun onDestroyView()
  {
    super.onDestroyView()
  }

  private fun backTapped()
  {
    //add new options
    val oldOptions = modifier.modifierOptions.toSet()
    // Membership uses ModifierOption equality; options with an empty label are dropped and never
    // added.
    val newOptions = optionsAdapter.options.filter { !oldOptions.contains(it) && it.label.isNotEmpty() }
    // Example: if the first existing option has productId 7, every new option gets 7; with no
    // existing options, the new options keep their own productId.
    val templateOption = modifier.modifierOptions.firstOrNull()
    if (templateOption != null)
    {
      for (newOption in newOptions)
      {
        newOption.productId = templateOption.productId
      }
    }
    // The parent must be a NavDialogFragment, or the cast on the next line throws.
    modifier.modifierOptions.addAll(newOptions)
    (parentFragment as NavDialogFragment).back()
  }
}
