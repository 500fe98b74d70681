/*
 * Runs the login screen: it checks that the username and password fields are not empty, then asks
 * the shared view model to authenticate with a password grant. On success it saves the access
 * token and its expiry time to preferences, clears the stored pin code and switches to
 * PinCodeFragment. On a null or error response it shows a panel that collapses after five seconds
 * and re-enables the login button. The login button stays disabled and the progress bar stays
 * visible while a request is pending. A second button opens ServerDialog, which reports back
 * through this fragment's error panel and the activity's progress dialog.
 */
package com.lantavex.presentation.fragments

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.lantavex.R
import com.lantavex.dialogs.ServerDialog
import com.lantavex.models.responses.auth.LoginResponse
import com.lantavex.util.PrefsUtils
import com.lantavex.util.changeView
import com.lantavex.util.collapse
import com.lantavex.util.expand
import com.lantavex.util.hideKeyboard
import com.lantavex.util.showProgressDialog
import com.lantavex.viewmodels.FragmentSharedViewModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import dagger.hilt.android.AndroidEntryPoint

import retrofit2.Response

@AndroidEntryPoint
class LoginFragment : Hilt_LoginFragment<FragmentSharedViewModel>(
    R.layout.fragment_login,
    FragmentSharedViewModel::class.java
), View.OnClickListener {

    /**
     * Always reports this screen to the base class as a home fragment.
     */
    override fun isHomeFragment(): Boolean {
        return true
    }

    /**
     * Set on each run of isUsernameOk and isPasswordOk to match the outcome of the latest check.
     */
    private var isUsernameEntered = false
    private var isPasswordEntered = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws if the fragment was created without an arguments bundle. A true
        // "data" flag opens the screen with the token-expired error already shown.
        if (requireArguments().getBoolean("data")) {
            showError(R.string.token_expired, R.string.token_expired_message)
        }

        requireView().findViewById<TextView>(R.id.loginBtn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.changeServiceBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Compares by reference against the views looked up by id, so any other clicked view is
        // ignored.
        if (v == requireView().findViewById<TextView>(R.id.loginBtn)) {
            hideKeyboard(requireActivity())
            getInfoFromViews()

        } else if (v == requireView().findViewById<TextView>(R.id.changeServiceBtn)) {
            showServerDialog()
        }
    }

    private fun showServerDialog() {
        val dialog = ServerDialog(requireContext(), getViewModel())
        // The dialog reports its failures through these callbacks, so they appear in this
        // fragment's error panel and the activity's progress dialog.
        dialog.setShowError { title: Int, message: Int -> showError(title, message) }
        dialog.setShowProgress { visibility: Boolean ->
            showProgressDialog(
                requireActivity(),
                visibility
            )
        }
        dialog.show()
    }

    private fun isUsernameOk(): Boolean {
        val username = requireView().findViewById<TextInputEditText>(R.id.usernameEditText).text
        // A null or zero-length text both count as empty.
        if (username == null || username.isEmpty()) {
            // The error goes on the surrounding layout when the layout exists; otherwise it is set
            // on the edit text itself.
            if(requireView().findViewById<TextInputLayout>(R.id.userNameInputLayout) !=null) {
                requireView().findViewById<TextInputLayout>(R.id.userNameInputLayout)?.isErrorEnabled = true
                requireView().findViewById<TextInputLayout>(R.id.userNameInputLayout)?.error = "Username can not be empty"
            }else{
                requireView().findViewById<TextInputEditText>(R.id.usernameEditText).error =
                    "Username can not be empty"
            }
            isUsernameEntered = false
            return false
        }

        // Clears an error left over from an earlier failed attempt once text is present.
        requireView().findViewById<TextInputLayout>(R.id.userNameInputLayout)?.isErrorEnabled = false
        isUsernameEntered = true
        return true
    }

    private fun isPasswordOk(): Boolean {
        val password = requireView().findViewById<TextInputEditText>(R.id.passwordEditText).text
        if (password == null || password.isEmpty()) {
            if(requireView().findViewById<TextInputLayout>(R.id.passwordInputText) !=null){
                requireView().findViewById<TextInputLayout>(R.id.passwordInputText)?.isErrorEnabled = true
                requireView().findViewById<TextInputLayout>(R.id.passwordInputText)?.error = "Password can not be empty"
            }else{
                requireView().findViewById<TextInputEditText>(R.id.passwordEditText).error =
                    "Password can not be empty"
            }

            isPasswordEntered = false
            return false
        }
        requireView().findViewById<TextInputLayout>(R.id.passwordInputText)?.isErrorEnabled = false
        isPasswordEntered = true
        return true
    }


    private fun getInfoFromViews() {
        val userName = requireView().findViewById<TextInputEditText>(R.id.usernameEditText).text.toString()
        val password = requireView().findViewById<TextInputEditText>(R.id.passwordEditText).text.toString()


        // Because of short-circuiting, isPasswordOk is not called while the username is empty, so
        // the password error only appears after the username passes.
        if (!isUsernameOk() || !isPasswordOk())
            return

        // Disabling the button before sending stops repeated taps from starting more requests.
        // Only the null and error branches below enable it again.
        buttonStates(false)
        authenticate(
            "YOUR_CLIENT_ID",
            "YOUR_CLIENT_SECRET",
            userName,
            password,
            "password"
        )
    }

    private fun authenticate(
        clientId: String,
        clientSecret: String,
        username: String,
        password: String,
        grantType: String
    ) {
        progressBarVisibility(View.VISIBLE)

        // The callback can run after the fragment is detached, so each branch checks isAdded
        // before touching views or the activity, where requireView or requireActivity would throw.
        getViewModel().authenticateUser(
            clientId,
            clientSecret,
            username,
            password,
            grantType
        ) { response: Response<LoginResponse>? ->
            when {
                // A null response re-enables the button and hides the progress bar, so the user
                // can retry. Guarded like the error branch below.
                response == null -> {
                    if (isAdded) {
                        showError(
                            R.string.error_network_security,
                            R.string.error_network_security_message
                        )

                        progressBarVisibility(View.GONE)
                        buttonStates(true)
                    }
                }
                response.isSuccessful && response.body() != null -> {

                    val accessToken = response.body()?.access_token
                    // expires_in is taken as seconds and converted to milliseconds. For example,
                    // expires_in 3600 gives now plus 3,600,000 ms. A missing value gives 0, which
                    // makes the expiry time equal to now.
                    val expirationTime =
                        System.currentTimeMillis() + 1000L * (response.body()?.expires_in ?: 0)

                    // Preferences are written even if the fragment is no longer added. A missing
                    // token is stored as an empty string.
                    PrefsUtils().putString("token_key", accessToken ?: "")
                    PrefsUtils().putLong("token_key_expires", expirationTime)
                    // Removes any pin code saved before this login.
                    PrefsUtils().removeString("pin_code")

                    // On success the button is not re-enabled and the progress bar stays visible,
                    // because the screen is replaced by PinCodeFragment.
                    if (isAdded)
                        changeView(
                            requireActivity(),
                            PinCodeFragment::class,
                            PinCodeFragment::class.qualifiedName
                        )
                }
                // Runs only for unsuccessful responses that carry an error body.
                response.errorBody() != null -> {

                    if (isAdded) {
                        progressBarVisibility(View.GONE)
                        buttonStates(true)
                        showError(
                            R.string.error_authentication,
                            R.string.error_authentication_message
                        )
                    }
                }
            }
        }
    }

    private fun showError(titleId: Int, messageId: Int) {
        requireView().findViewById<TextView>(R.id.error_title_text).text = getString(titleId)
        requireView().findViewById<TextView>(R.id.error_message_text).text = getString(messageId)
        requireView().findViewById<ConstraintLayout>(R.id.error_layout).expand()

        // Hide the error panel again after five seconds
        Handler().postDelayed({
            // The delayed task can outlive the fragment, so it collapses the panel only while the
            // fragment is still added. The no-argument Handler posts to the looper of the thread
            // that created it.
            if (isAdded) {
                requireView().findViewById<ConstraintLayout>(R.id.error_layout).collapse()
            }
        }, 5000L)
    }

    /**
     * Takes View.VISIBLE or View.GONE, as passed by authenticate and its callback.
     */
    private fun progressBarVisibility(visibility: Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = visibility
    }

    private fun buttonStates(enabled: Boolean) {
        requireView().findViewById<TextView>(R.id.loginBtn).isEnabled = enabled

        // The text colour follows the state: green when the button is enabled and gray while it is
        // disabled.
        if (enabled) {
            requireView().findViewById<TextView>(R.id.loginBtn)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.login_green))
        } else {
            requireView().findViewById<TextView>(R.id.loginBtn)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
        }
    }


}
