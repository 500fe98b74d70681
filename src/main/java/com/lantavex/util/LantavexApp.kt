/*
 * Application class that, in onCreate, publishes itself through the companion for code without a
 * Context. It then sets up preferences, the saved server lists, the API service, the database and
 * the Gson converters.
 */
package com.lantavex.util

import android.app.Application
import com.lantavex.database.AppDatabase
import com.lantavex.database.converters.Converters
import com.lantavex.network.ApiService
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class LantavexApp : Hilt_LantavexApp() {

    companion object {
        lateinit var application: Application
    }

    override fun onCreate() {
        super.onCreate()

        application = this

        PrefsUtils.init(this)
        // fill Arrays
        BASE_NAME_LIST.addAll(PrefsUtils().getList("servers_name_list"))
        BASE_URL_LIST.addAll(PrefsUtils().getList("servers_url_list"))

        // Init API Call
        ApiService.init(application)

        // Init Database
        AppDatabase.init(application)

        // Gson
        Converters.initGson()
    }

}
