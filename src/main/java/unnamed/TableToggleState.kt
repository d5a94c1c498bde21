/*
 * Tracks whether tables or customers are shown, starting with tables by default, and gives the
 * matching title string resource.
 */
package unnamed

import com.talnorio.androidclient.R

class TableToggleState(private var isDisplayingTables: Boolean = true)
{

    fun isDisplayingTables() = isDisplayingTables

    fun toggleDisplayingTables()
    {
        isDisplayingTables = !isDisplayingTables
    }


    fun getTitleResId() = if(isDisplayingTables) R.string.Table else R.string.CustomerShorten
}
