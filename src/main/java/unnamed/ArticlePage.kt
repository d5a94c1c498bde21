/*
 * Holds one page of help-center articles decoded from JSON by Gson: paging counters, links to the
 * neighbouring pages, sort settings and the article array. Equality, hashing and the string form
 * cover every field. The array is compared and hashed by its contents, so two pages parsed from
 * identical JSON are equal. The lateinit fields must be filled before equals, hashCode or toString
 * runs, or Kotlin throws an UninitializedPropertyAccessException.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class ArticlePage {

    @SerializedName("count")
    @Expose
    private var count: Int = 0
    @SerializedName("nextPage")
    @Expose
    private var nextPage: String? = null
    @SerializedName("page")
    @Expose
    private var page: Int = 0
    @SerializedName("pageCount")
    @Expose
    private var pageCount: Int = 0
    @SerializedName("perPage")
    @Expose
    private var perPage: Int = 0
    @SerializedName("previousPage")
    @Expose
    private var previousPage: String? = null
    /**
     * Of all the fields, only articles can be read from outside the class.
     */
    @SerializedName("articles")
    @Expose
    lateinit var articles: Array<HelpArticle>
    @SerializedName("sortBy")
    @Expose
    private lateinit var sortBy: String
    @SerializedName("sortOrder")
    @Expose
    private lateinit var sortOrder: String


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ArticlePage

        if (count != other.count) return false
        if (nextPage != other.nextPage) return false
        if (page != other.page) return false
        if (pageCount != other.pageCount) return false
        if (perPage != other.perPage) return false
        if (previousPage != other.previousPage) return false
        // contentEquals compares the arrays element by element with each HelpArticle's equals. A
        // plain != on arrays would only test whether both are the same array object.
        if (!articles.contentEquals(other.articles)) return false
        if (sortBy != other.sortBy) return false
        if (sortOrder != other.sortOrder) return false

        return true
    }

    /**
     * Folds the fields in the same order that equals checks them, each step multiplying by 31, so
     * pages that are equal get equal hashes. For example, count 2 with a null nextPage gives
     * 31*2+0 = 62 before page is added.
     */
    override fun hashCode(): Int {
        var result = count
        result = 31 * result + (nextPage?.hashCode() ?: 0)
        result = 31 * result + page
        result = 31 * result + pageCount
        result = 31 * result + perPage
        result = 31 * result + (previousPage?.hashCode() ?: 0)
        result = 31 * result + articles.contentHashCode()
        result = 31 * result + sortBy.hashCode()
        result = 31 * result + sortOrder.hashCode()
        return result
    }

    override fun toString(): String {
        // contentToString lists the articles themselves instead of the array's identity.
        return "HelpData(count=$count, nextPage=$nextPage, page=$page, pageCount=$pageCount, perPage=$perPage, previousPage=$previousPage, articles=${articles.contentToString()}, sortBy=$sortBy, sortOrder=$sortOrder)"
    }


}
