/*
 * Reads an EditText's current content as a String snapshot.
 */
package unnamed

import android.widget.EditText

fun EditText.textS(): String {
  return this.text.toString()
}
