/*
 * Turns a category assignment into a display label. It returns the all-categories string, or the
 * type of the matching category in the menu registry, or an empty string when no category matches.
 */
package com.talnorio.androidclient.model.printer

import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio
import unnamed.CategoryAssignment

class CategoryAssignmentHelper {
    companion object{
        @JvmStatic
        fun getCategoryName(categoryAssignment: CategoryAssignment): String {
            // An id of -1 selects the all-categories string. A null id is not -1, so it goes on to
            // the registry lookup.
            return if(categoryAssignment.categoryId?.toInt() == -1) {
                talnorio.getInstance().getString(R.string.AllCategories)
            }else {
                talnorio.getInstance().menuRegistry.findCategoryById(categoryAssignment.categoryId)
                    ?.categoryType
                    ?: ""
            }
        }
    }
}
