/*
 * Wraps one process-wide SharedPreferences store, the app's default preferences, which init must
 * set before any PrefsUtils member is used. All PrefsUtils objects share that store, so any
 * instance reads what another wrote. Writes use apply, which updates memory at once and saves to
 * disk in the background. Objects and string lists are kept as Gson JSON strings.
 */
package com.lantavex.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.lantavex.models.responses.project.ProjectItem
import com.lantavex.models.responses.workspaces.WorkSpaceItem
import com.google.gson.Gson
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefsUtils {

    /**
     * Reads and writes the selected_server int key directly, giving 0 until a value is stored;
     * NetworkUtils uses it as an index into BASE_URL_LIST.
     */
    var selectedServer: Int by PreferenceFieldDelegate.Int("selected_server")

    fun getString(name: String, defValue: String?): String {
        return preferences.getString(name, defValue)!!
    }

    fun putString(name: String, value: String) {
        with(preferences.edit()) {
            putString(name, value)
            apply()
        }
    }

    fun putClient(workSpaceItem: WorkSpaceItem) {
        with(preferences.edit()) {
            putString("CLIENT_KEY", Gson().toJson(workSpaceItem))
            apply()
        }
    }

    fun putProject(projectItem: ProjectItem) {
        with(preferences.edit()) {
            putString("PROJECT_KEY", Gson().toJson(projectItem))
            apply()
        }
    }

    /**
     * Pass CLIENT_KEY to read what putClient stored; for a missing key the empty default string is
     * parsed by Gson, which gives null.
     */
    fun getClient(name: String):WorkSpaceItem? {
        val json = preferences.getString(name, "")
        if (json != null) {
            return Gson().fromJson(json, WorkSpaceItem::class.java)
        }
        return null
    }

    fun getProject(name: String):ProjectItem? {
        val json = preferences.getString(name, "")
        if (json != null) {
            return Gson().fromJson(json, ProjectItem::class.java)
        }
        return null
    }

    fun removeString(name: String) {
        with(preferences.edit()) {
            remove(name)
            apply()
        }
    }

    fun getLong(name: String, defValue: Long): Long {
        return preferences.getLong(name, defValue)
    }

    fun putLong(name: String, value: Long) {
        with(preferences.edit()) {
            putLong(name, value)
            apply()
        }
    }

    fun putList(name: String?, list: ArrayList<String>) {
        with(preferences.edit()) {
            putString(name, Gson().toJson(list))
            apply()
        }
    }

    /**
     * A missing key gives a new empty list; otherwise the JSON array is parsed and copied, so
     * ["a","b"] becomes a two-element mutable list.
     */
    fun getList(name: String?): ArrayList<String> {
        val gson = Gson()
        val json = preferences.getString(name, null)
        return   if (json != null) {
             ArrayList(gson.fromJson(json, Array<String>::class.java).toList())
        }else ArrayList()
    }

    /**
     * Delegate that maps a property onto a preference key, so each get or set goes to the shared
     * store.
     */
    private abstract class PreferenceFieldDelegate<T>(protected val key: String) : ReadWriteProperty<PrefsUtils, T> {
        class Int(key: String) : PreferenceFieldDelegate<kotlin.Int>(key) {
            override fun getValue(thisRef: PrefsUtils, property: KProperty<*>) = preferences.getInt(key, 0)
            override fun setValue(thisRef: PrefsUtils, property: KProperty<*>, value: kotlin.Int) = preferences.edit().putInt(key, value).apply()
        }
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private lateinit var preferences: SharedPreferences

        fun init(context: Context) {
            // Later calls keep the first store; the application context is used so no Activity is
            // held by this static field.
            if (::preferences.isInitialized) {
                return
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        }

    }
}
