/*
 * Logs out from the phone menu screen and from the tablet popup menu, and checks that both clear
 * the stored token and bring up the login screen.
 */
package com.lantavex

import android.view.View
import com.lantavex.presentation.activities.AuthActivity
import com.lantavex.presentation.activities.MainActivity
import com.lantavex.presentation.fragments.LoginFragment
import com.lantavex.presentation.fragments.MenuFragment
import com.lantavex.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

class LogoutTest : AppTest() {

    /** The token is cleared and the login screen comes up. */
    private fun loggedOut(activity: MainActivity) {
        // The token must read as the empty string, not fall back to the null default.
        assertEquals("", PrefsUtils().getString("token_key", null))
        // The login fragment must top the AuthActivity that follows MainActivity.
        assertTrue(topFragment(next(activity, AuthActivity::class.java)) is LoginFragment)
    }

    @Test
    fun logOutFromThePhoneMenu() {
        val activity = signedIn()
        click(activity, R.id.menu_port_layout)
        waitFor("the menu") { topFragment(activity) is MenuFragment }
        click(activity, R.id.logout_image)
        loggedOut(activity)
    }

    /**
     * The sw600dp-land qualifier gives the tablet layout, where the menu opens as a popup window
     * rather than a screen.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    fun logOutFromTheTabletPopupMenu() {
        val activity = signedIn()
        click(activity, R.id.menu_layout)
        val popup = shadowOf(activity.application).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.logout_image).performClick()
        loggedOut(activity)
    }
}
