/*
 * Shows the menu's category names as a plain list and lets a tap pick one for an
 * EditProductsFragment. The categories are read once from the menu registry, and their non-null
 * type names become the rows. A row tap maps the row back to its category, hands that category's
 * id to the target fragment and pops the back stack. A tap on the root view only pops.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.R.id as Id

@Deprecated(message = "use CommonLIstChooserFragment")
class CategoryChooserFragment : BaseFragment()
{

    /**
     * Categories with a null categoryType get no row, so a tapped row is looked up among the
     * categories that have one.
     */
    val data: Array<String> by lazy{
        // Keeps the order of categories, so row n matches the n-th category that has a type.
        this.categories.mapNotNull {
            it.categoryType
        }.toTypedArray()
    }

    val categories: ArrayList<MenuCategory> by lazy {
        // Lazy, so the menu is read on first access and later menu changes are not picked up.
        val menuData: MenuUpdatesResponse = talnorio.getInstance().menuRegistry.getMenu()
        menuData.sortedCategories
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val layoutId = R.layout.edit_product_category_chooser
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)


        this.context!!.let {ctx ->
            val adapter = ArrayAdapter<String>(
                    ctx,
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1,
                    data
            )

            this.requireView()
                    .findViewById<ListView>(Id.edit_product_category_list)
                    .apply{ setAdapter(adapter) }

            this.requireView()
                    .findViewById<ListView>(Id.edit_product_category_list)
                    .apply {
                        setOnItemClickListener( object : AdapterView.OnItemClickListener
                        {
                            override fun onItemClick(
                                    parent: AdapterView<*>?,
                                    itemView: View?,
                                    position: Int,
                                    id: Long
                            ) {
                                // Without an EditProductsFragment as the target, the tap is
                                // ignored and the chooser stays open.
                                val fragment = this@CategoryChooserFragment
                                        .targetFragment as? EditProductsFragment

                                if( fragment != null )
                                {
                                    // Applies the same filter as data. With categories
                                    // A("Drinks"), B(null) and C("Food"), the rows are Drinks and
                                    // Food, and position 1 selects C.
                                    categories.filter { it.categoryType != null }[position].apply {
                                        fragment.selectCategory(this.categoryId)
                                    }

                                    // Pops only after the id has been handed over.
                                    this@CategoryChooserFragment.fragmentManager?.popBackStack()
                                }
                            }

                        })
                    }

            // A tap on the root view itself dismisses the chooser without making a selection.
            this.requireView().setOnClickListener( object : View.OnClickListener
            {
                override fun onClick(v: View?) {
                    this@CategoryChooserFragment.fragmentManager?.popBackStack()
                }
            })
        }
    }


    override fun onDestroyView()
    {
        super.onDestroyView()
    }
}
