/*
 * Open base view holder for list items bound to TableData.
 */
package unnamed

import android.view.View
import com.talnorio.androidclient.model.table.TableData

open class BaseItemHolder(view: View) : BaseViewHolder<TableData>(view)
