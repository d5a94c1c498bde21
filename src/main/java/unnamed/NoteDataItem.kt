/*
 * A data item showing a title, with its layout and NoteDataView fixed.
 */
package unnamed

import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.dataview.NoteDataView

class NoteDataItem(id: Int, val title: String, colorScheme: UiEnums.ThemeMode): DataItem(id, R.layout.note_data_view, NoteDataView::class.java, colorScheme)
