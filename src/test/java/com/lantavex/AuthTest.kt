/*
 * Robolectric tests of the sign-in flow, driven through AuthActivity's own views against the stub
 * server. Each test writes the token and its expiry straight into preferences to choose which
 * fragment AuthActivity opens with, then types into fields or taps keypad keys through click,
 * which idles the main looper after each tap. The password check goes to the server on another
 * thread, so its results are awaited with waitFor. The PIN test relies on the saved "pin_code"
 * preference outliving one AuthActivity, so a second launch in the same test unlocks with it.
 */
package com.lantavex

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lantavex.presentation.activities.AuthActivity
import com.lantavex.presentation.activities.MainActivity
import com.lantavex.presentation.fragments.LoginFragment
import com.lantavex.presentation.fragments.PinCodeFragment
import com.lantavex.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AuthTest : AppTest() {

    /**
     * Both fields are filled before the tap, because click idles the main looper right after
     * performClick and the press is handled there.
     */
    private fun login(activity: AuthActivity, user: String, password: String) {
        activity.findViewById<TextInputEditText>(R.id.usernameEditText).setText(user)
        activity.findViewById<TextInputEditText>(R.id.passwordEditText).setText(password)
        click(activity, R.id.loginBtn)
    }

    /**
     * Keys are tapped in the order given, each idled before the next, so a sequence acts like
     * typing; the delete key may appear in it.
     */
    private fun pin(activity: AuthActivity, vararg keys: Int) = keys.forEach { click(activity, it) }

    /**
     * The PIN typed to set it and again to confirm it; the mismatch case changes only the last
     * key.
     */
    private val oneTwoThreeFour = intArrayOf(R.id.numberOne, R.id.numberTwo, R.id.numberThree, R.id.numberFour)

    @Test
    fun startShowsLoginThenPinWithATokenValidForMoreThanSixHours() {
        assertTrue(topFragment(startAuth()) is LoginFragment)

        PrefsUtils().putString("token_key", "stored")
        // 7 * 3600_000L puts the expiry 25,200,000 ms ahead, past the six-hour margin, so the PIN
        // screen comes first.
        PrefsUtils().putLong("token_key_expires", System.currentTimeMillis() + 7 * 3600_000L)
        assertTrue(topFragment(startAuth()) is PinCodeFragment)

        // valid, but for less than six hours
        PrefsUtils().putLong("token_key_expires", System.currentTimeMillis() + 5 * 3600_000L)
        // 5 * 3600_000L is 18,000,000 ms: the token has not expired, yet the login is shown again.
        assertTrue(topFragment(startAuth()) is LoginFragment)
    }

    @Test
    fun expiredTokenShowsTheLoginWithTheBanner() {
        PrefsUtils().putString("token_key", "stored")
        // An expiry one second in the past.
        PrefsUtils().putLong("token_key_expires", System.currentTimeMillis() - 1000)
        // the first start finds the token expired, clears it and starts the login again with the flag
        val activity = next(startAuth(), AuthActivity::class.java)
        // The banner is checked on the second AuthActivity, built by next from the intent the
        // first one started.
        assertTrue(topFragment(activity) is LoginFragment)
        assertEquals(activity.getString(R.string.token_expired), activity.findViewById<TextView>(R.id.error_title_text).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_layout).visibility)
    }

    @Test
    fun loginChecksItsFieldsAndThePassword() {
        val activity = startAuth()
        // With both fields empty only the username layout's error is asserted.
        login(activity, "", "")
        assertEquals("Username can not be empty", activity.findViewById<TextInputLayout>(R.id.userNameInputLayout).error)

        login(activity, "alex", "")
        assertEquals("Password can not be empty", activity.findViewById<TextInputLayout>(R.id.passwordInputText).error)

        login(activity, "alex", "wrong")
        // The wait ends when the login button is enabled again, which happens once the server's
        // refusal has been handled.
        waitFor("the error banner") { activity.findViewById<View>(R.id.loginBtn).isEnabled }
        assertEquals(activity.getString(R.string.error_authentication), activity.findViewById<TextView>(R.id.error_title_text).text)
        assertTrue(topFragment(activity) is LoginFragment)

        login(activity, "alex", "alex-pass")
        waitFor("the PIN screen") { topFragment(activity) is PinCodeFragment }
        // A login the server accepts stores a non-empty token under token_key.
        assertTrue(PrefsUtils().getString("token_key", "").isNotEmpty())
    }

    @Test
    fun pinIsSetConfirmedAndThenUnlocks() {
        PrefsUtils().putString("token_key", "stored")
        // 86400_000L is one day ahead, well past the six-hour margin, so startAuth opens the PIN
        // screen at once.
        PrefsUtils().putLong("token_key_expires", System.currentTimeMillis() + 86400_000L)
        val activity = startAuth()
        pin(activity, *oneTwoThreeFour)
        // Four keys complete a first entry, and the prompt switches to the confirm text.
        assertEquals(activity.getString(R.string.confirm_pin_code), activity.findViewById<TextView>(R.id.enterPinTxt).text)

        pin(activity, R.id.numberOne, R.id.numberTwo, R.id.numberThree, R.id.numberFive)
        assertEquals("PIN codes don't match", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // the first PIN is saved only once confirmed
        assertEquals("", PrefsUtils().getString("pin_code", ""))

        // a wrong last digit, deleted and typed again
        pin(activity, R.id.numberOne, R.id.numberTwo, R.id.numberThree, R.id.deleteImg, R.id.numberThree, R.id.numberFour)
        // A matching confirmation starts MainActivity, recognised here by its class name.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // a returning user unlocks with the stored PIN
        val again = startAuth()
        // A new AuthActivity finds the saved PIN, so the same four keys unlock instead of setting
        // a PIN again.
        pin(again, *oneTwoThreeFour)
        assertNotNull(shadowOf(again).nextStartedActivity)
    }
}
