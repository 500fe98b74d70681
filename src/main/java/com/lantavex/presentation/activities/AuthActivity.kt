/*
 * Picks the first authentication screen when the activity is created. A non-empty stored token
 * with enough lifetime left opens the PIN code screen. Otherwise the stored client and project
 * keys are removed and the login screen opens, told whether the launching intent carried the
 * expired-token extra.
 */
package com.lantavex.presentation.activities

import android.os.Bundle
import com.lantavex.R
import com.lantavex.base.BaseActivity
import com.lantavex.presentation.fragments.LoginFragment
import com.lantavex.presentation.fragments.PinCodeFragment
import com.lantavex.util.PrefsUtils
import com.lantavex.util.changeView
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AuthActivity: BaseActivity(R.layout.activity_auth){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the presence of the extra matters; its value is never read.
        val isTokenExpired = intent.hasExtra("TOKEN_EXPIRED")
        val token = PrefsUtils().getString("token_key","")
        // A missing expiry reads as 0, so the check below fails and login is shown even if a token
        // is stored.
        val tokenExpires = PrefsUtils().getLong("token_key_expires",0)
        println("Time now: " + System.currentTimeMillis())
        println("Time token: " + tokenExpires)
        // Reuse the stored token only if it stays valid for more than six more hours
        if (token.isNotEmpty() &&
            (tokenExpires - 360*60*1000) > System.currentTimeMillis()){
            changeView(this,PinCodeFragment::class, PinCodeFragment::class.qualifiedName)
        }
        else {
            // These keys are removed on every login path, including when no token was stored at
            // all.
            PrefsUtils().removeString("CLIENT_KEY")
            PrefsUtils().removeString("PROJECT_KEY")
            changeView(
                this,
                LoginFragment::class,
                LoginFragment::class.qualifiedName,
                isTokenExpired
            )
        }
    }
}
