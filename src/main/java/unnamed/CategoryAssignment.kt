/*
 * Gson-mapped, serializable link from a category id to an assigned flag, which
 * PrinterInfo.isCategoryVisible reads to show or hide that category.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CategoryAssignment(@SerializedName("categoryId")
                              @Expose
                              val categoryId: Long?,
                              @SerializedName("isAssigned")
                              @Expose
                              var assigned: Boolean?) : Serializable
