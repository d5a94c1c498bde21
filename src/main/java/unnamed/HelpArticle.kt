/*
 * Holds one help article as parsed by Gson: every field carries @Expose and an explicit
 * @SerializedName, so a Gson set to skip unexposed fields still reads all of them. Gson writes the
 * values reflectively, so the val defaults hold only for keys missing from the JSON. Only name and
 * body are public; the adapter shows name as the label and opens body when tapped. equals,
 * hashCode and toString are written out by hand, covering all 22 fields with content-based
 * handling for the two arrays.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HelpArticle {
    @Expose
    @SerializedName("id")
    private val id = 0L

    @Expose
    @SerializedName("url")
    private val url = ""

    @Expose
    @SerializedName("htmlUrl")
    private val htmlUrl = ""

    @Expose
    @SerializedName("authorId")
    private val authorId = 0L

    @Expose
    @SerializedName("commentsDisable")
    private val commentsDisable = false

    @Expose
    @SerializedName("draft")
    private val draft = false

    @Expose
    @SerializedName("promoted")
    private val promoted = false

    @Expose
    @SerializedName("position")
    private val position = 0

    @Expose
    @SerializedName("voteSum")
    private val voteSum = 0

    @Expose
    @SerializedName("voteCount")
    private val voteCount = 0

    @Expose
    @SerializedName("sectionId")
    private val sectionId = 0L

    @Expose
    @SerializedName("createdAt")
    private val createdAt = ""

    @Expose
    @SerializedName("updatedAt")
    private val updatedAt = ""

    @Expose
    @SerializedName("name")
    val name = ""

    @Expose
    @SerializedName("title")
    private val title = ""

    @Expose
    @SerializedName("body")
    val body = ""

    @Expose
    @SerializedName("sourceLocale")
    private val sourceLocale = ""

    @Expose
    @SerializedName("locale")
    private val locale = ""

    @Expose
    @SerializedName("outdated")
    private val outdated = false

    /**
     * This JSON key is snake_case, unlike the camelCase keys of the other fields.
     */
    @Expose
    @SerializedName("outdated_locales")
    private val outdatedLocales = arrayOf<String>()

    @Expose
    @SerializedName("editedAt")
    private val editedAt = ""

    @Expose
    @SerializedName("labelNames")
    private val labelNames = arrayOf<String>()

    /**
     * Two articles are equal only when every one of the 22 fields matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using is makes a subclass instance never equal a plain
        // HelpArticle.
        if (javaClass != other?.javaClass) return false

        other as HelpArticle

        if (id != other.id) return false
        if (url != other.url) return false
        if (htmlUrl != other.htmlUrl) return false
        if (authorId != other.authorId) return false
        if (commentsDisable != other.commentsDisable) return false
        if (draft != other.draft) return false
        if (promoted != other.promoted) return false
        if (position != other.position) return false
        if (voteSum != other.voteSum) return false
        if (voteCount != other.voteCount) return false
        if (sectionId != other.sectionId) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (name != other.name) return false
        if (title != other.title) return false
        if (body != other.body) return false
        if (sourceLocale != other.sourceLocale) return false
        if (locale != other.locale) return false
        if (outdated != other.outdated) return false
        // Arrays use == by reference, so the string arrays are compared element by element with
        // contentEquals.
        if (!outdatedLocales.contentEquals(other.outdatedLocales)) return false
        if (editedAt != other.editedAt) return false
        if (!labelNames.contentEquals(other.labelNames)) return false

        return true
    }

    /**
     * Combines the same fields that equals checks, in the same order, each step multiplying by 31,
     * so equal articles always hash equally.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + htmlUrl.hashCode()
        result = 31 * result + authorId.hashCode()
        result = 31 * result + commentsDisable.hashCode()
        result = 31 * result + draft.hashCode()
        result = 31 * result + promoted.hashCode()
        // Int fields are added as they are, since an Int's hash is its own value.
        result = 31 * result + position
        result = 31 * result + voteSum
        result = 31 * result + voteCount
        result = 31 * result + sectionId.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + sourceLocale.hashCode()
        result = 31 * result + locale.hashCode()
        result = 31 * result + outdated.hashCode()
        // contentHashCode hashes the array elements, so it matches contentEquals above; an empty
        // array contributes 1.
        result = 31 * result + outdatedLocales.contentHashCode()
        result = 31 * result + editedAt.hashCode()
        result = 31 * result + labelNames.contentHashCode()
        return result
    }

    override fun toString(): String {
        // Arrays are printed with contentToString so their elements show instead of an identity
        // string; the locales array is labelled with its JSON key.
        return "HelpArticle(id=$id, url=$url, htmlUrl=$htmlUrl, authorId=$authorId, commentsDisable=$commentsDisable, draft=$draft, promoted=$promoted, position=$position, voteSum=$voteSum, voteCount=$voteCount, sectionId=$sectionId, createdAt=$createdAt, updatedAt=$updatedAt, name=$name, title=$title, body=$body, sourceLocale=$sourceLocale, locale=$locale, outdated=$outdated, outdated_locales=${outdatedLocales.contentToString()}, editedAt=$editedAt, labelNames=${labelNames.contentToString()})"
    }
}
