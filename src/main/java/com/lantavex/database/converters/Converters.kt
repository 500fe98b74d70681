/*
 * Room type converters that store lists, single model objects, URI lists, string maps and Gson
 * JSON objects as JSON text in one column and rebuild them on read. Each from-method writes a
 * value to JSON and its to-partner parses that JSON back into the declared type. Every method goes
 * through the shared Gson in the companion object, so initGson has to run before Room performs its
 * first conversion.
 */
package com.lantavex.database.converters

import android.net.Uri
import androidx.room.TypeConverter
import com.lantavex.models.IssueField
import com.lantavex.models.User
import com.lantavex.models.responses.asset.Asset
import com.lantavex.models.responses.issuegroup.Group
import com.lantavex.models.responses.issues.Category
import com.lantavex.models.responses.issues.FieldTypeList
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.models.responses.issues.Location
import com.lantavex.models.responses.issues.Priority
import com.lantavex.models.responses.issues.Space
import com.lantavex.models.responses.issues.Status
import com.lantavex.models.responses.project.ProjectItem
import com.lantavex.models.responses.workspaces.WorkSpaceItem
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * Room matches each converter to a column by its parameter and return types, so every stored type
 * needs a from-method and a to-method whose types mirror each other exactly.
 */
class Converters {
    @TypeConverter
    fun fromPriorityList(list: ArrayList<Priority>) = fromList(list)

    @TypeConverter
    fun toPriorityList(json: String): ArrayList<Priority> {
        // The anonymous TypeToken subclass keeps the full ArrayList<Priority> type, so Gson builds
        // Priority elements instead of untyped maps. The other list readers below use the same
        // pattern.
        val type = object : TypeToken<ArrayList<Priority>>() {}.type
        return gson.fromJson(json, type)
    }


    @TypeConverter
    fun fromFieldTypeLists(list: ArrayList<FieldTypeList>) = fromList(list)

    @TypeConverter
    fun toFieldTypeLists(json: String): ArrayList<FieldTypeList> {
        val type = object : TypeToken<ArrayList<FieldTypeList>>() {}.type
        return gson.fromJson(json, type)
    }


    @TypeConverter
    fun fromStatusList(list: ArrayList<Status>) = fromList(list)

    @TypeConverter
    fun toStatusList(json: String): ArrayList<Status> {
        val type = object : TypeToken<ArrayList<Status>>() {}.type
        return gson.fromJson(json, type)
    }


    @TypeConverter
    fun fromCategoryList(list: ArrayList<Category>) = fromList(list)

    @TypeConverter
    fun toCategoryList(json: String): ArrayList<Category> {
        val type = object : TypeToken<ArrayList<Category>>() {}.type
        return gson.fromJson(json, type)
    }


    @TypeConverter
    fun fromIssueFieldList(list: ArrayList<IssueField>) = fromList(list)

    @TypeConverter
    fun toIssueFieldList(json: String): ArrayList<IssueField> {
        val type = object : TypeToken<ArrayList<IssueField>>() {}.type
        return gson.fromJson(json, type)
    }


    @TypeConverter
    fun fromGroupList(list: List<Group>): String {
        // Writing and reading both use the same List<Group> token, so the element type is fixed in
        // both directions.
        val type = object : TypeToken<List<Group>>() {}.type
        return gson.toJson(list, type)
    }

    @TypeConverter
    fun toGroupList(json: String): List<Group> {
        val type = object : TypeToken<List<Group>>() {}.type
        return gson.fromJson(json, type)
    }


    @TypeConverter
    fun fromStringList(list: ArrayList<String>): String {
        val type = object : TypeToken<ArrayList<String>>() {}.type
        return gson.toJson(list, type)
    }

    @TypeConverter
    fun toStringList(json: String): ArrayList<String> {
        val type = object : TypeToken<ArrayList<String>>() {}.type
        return gson.fromJson(json, type)
    }


    @TypeConverter
    fun fromUriList(list: ArrayList<Uri>): String {

        // Each Uri is stored by its toString form, so two URIs become a JSON array of two strings.
        val lists = arrayListOf<String>()
        list.forEach {
            lists.add(it.toString())
        }

        val type = object : TypeToken<ArrayList<String>>() {}.type
        return gson.toJson(lists, type)
    }

    @TypeConverter
    fun toUriList(json: String): ArrayList<Uri> {

        val lists = arrayListOf<Uri>()
        val type = object : TypeToken<ArrayList<String>>() {}.type
        // Uri.parse rebuilds each URI from the stored string, which gives the same list order as
        // when it was written.
        gson.fromJson<ArrayList<String>>(json, type).forEach {
            lists.add(Uri.parse(it))
        }
        return lists
    }

    /**
     * Single objects are written through fromObject, using their runtime class, and read back with
     * a plain Class token, because these types have no generic parameters to preserve.
     */
    @TypeConverter
    fun fromProject(obj: ProjectItem) = this.fromObject(obj)

    @TypeConverter
    fun toProject(json: String): ProjectItem = gson.fromJson(json, ProjectItem::class.java)

    @TypeConverter
    fun fromWorkspace(obj: WorkSpaceItem) = this.fromObject(obj)

    @TypeConverter
    fun toWorkspace(json: String): WorkSpaceItem = gson.fromJson(json, WorkSpaceItem::class.java)

    @TypeConverter
    fun fromUser(obj: User) = this.fromObject(obj)

    @TypeConverter
    fun toUser(json: String): User = gson.fromJson(json, User::class.java)

    @TypeConverter
    fun fromComponent(obj: Asset) = this.fromObject(obj)

    @TypeConverter
    fun toComponent(json: String): Asset = gson.fromJson(json, Asset::class.java)

    @TypeConverter
    fun fromSpace(obj: Space) = this.fromObject(obj)

    @TypeConverter
    fun toSpace(json: String): Space = gson.fromJson(json, Space::class.java)

    @TypeConverter
    fun fromLocation(obj: Location) = this.fromObject(obj)

    @TypeConverter
    fun toLocation(json: String): Location = gson.fromJson(json, Location::class.java)


    @TypeConverter
    fun fromIssue(obj: IssueItem) = this.fromObject(obj)

    @TypeConverter
    fun toIssue(json: String): IssueItem = gson.fromJson(json, IssueItem::class.java)

    @TypeConverter
    fun fromMap(obj: Map<String, String>) = this.fromObject(obj)

    @TypeConverter
    fun toMap(json: String): Map<String, String> {
        // The empty HashMap is only used for its raw class, so Gson reads the JSON into a HashMap
        // without element type arguments.
        val lists = hashMapOf<String, String>()
        return gson.fromJson(json, lists.javaClass)
    }

    @TypeConverter
    fun fromJsonObject(obj: JsonObject) = this.fromObject(obj)

    @TypeConverter
    fun toJsonObject(json: String): JsonObject {
        val parser = JsonParser()
        // asJsonObject throws IllegalStateException when the stored text is valid JSON but its top
        // level is not an object, such as an array.
        return parser.parse(json).asJsonObject
    }

    companion object {

        /**
         * This is lateinit, so a converter that runs before initGson throws
         * UninitializedPropertyAccessException. Each call to initGson replaces the instance.
         */
        lateinit var gson: Gson

        // Must be called before any converter is used.
        fun initGson() {
            gson = Gson()
        }
    }

    /**
     * The one-argument toJson picks fields from the object's runtime class, not from the declared
     * Any type.
     */
    private fun fromObject(obj: Any): String {
        return gson.toJson(obj)
    }

    // T is erased here, so Gson serializes each element by its runtime type.
    private fun <T> fromList(list: ArrayList<T>): String {
        // The matching to-converters pass a concrete element type, so reading a list back does not
        // rely on this token.
        val type = object : TypeToken<T>() {}.type
        return gson.toJson(list, type)
    }
}
