/*
 * Runs a four-digit PIN screen that either sets up a new PIN with a confirmation round or checks
 * an entered PIN against the one stored in preferences, with an optional biometric shortcut. Digit
 * taps go through onClick into addPinCode, which fills the circles and, on the fourth digit, hands
 * off to first-time setup or to the match check. Three lists hold the shared state: the circle
 * views, the digits of the current round, and the first PIN held during setup. View creation
 * checks biometric support, which also builds the prompt before the icon's click can use it, and
 * either successful path starts MainActivity fresh.
 */
package com.lantavex.presentation.fragments

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.lantavex.R
import com.lantavex.base.BaseFragment
import com.lantavex.presentation.activities.MainActivity
import com.lantavex.util.PrefsUtils
import com.lantavex.util.changeView
import com.lantavex.viewmodels.BaseViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PinCodeFragment : BaseFragment<BaseViewModel>(R.layout.fragment_pin_code, null), View.OnClickListener {

    /**
     * Assigned only in initBiometricAuthentication, which runs only when isSupportingBiometrics
     * returns true; the icon's click listener is set only in that same case, so authenticate never
     * reads it uninitialized.
     */
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    /**
     * The four circle views in screen order; circle i is drawn filled while more than i digits are
     * entered.
     */
    private val pinViewsArray : ArrayList<View> = ArrayList()
    /**
     * Digits of the current round as one-character strings, never more than four.
     */
    private val pinCodeArray: ArrayList<String> = ArrayList()
    /**
     * Empty except between the two rounds of first-time setup, when it holds the first PIN that
     * the second round must repeat.
     */
    private val pinCodeConfirmationList: ArrayList<String> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A recreated view brings new circles, so the old ones are dropped.
        pinViewsArray.clear()
        pinViewsArray.add(requireView().findViewById(R.id.firstPinNumber))
        pinViewsArray.add(requireView().findViewById(R.id.secondPinNumber))
        pinViewsArray.add(requireView().findViewById(R.id.thirdPinNumber))
        pinViewsArray.add(requireView().findViewById(R.id.fourthPinNumber))

        bindClicks()

        // Besides answering, this call builds the prompt and makes the icon visible when support
        // is found.
        if (isSupportingBiometrics()) {
            requireView().findViewById<ImageView>(R.id.fingerprint_image)
                .setOnClickListener {
                    biometricAuthentication()
                }
        }
    }

    /**
     * Every key reports to this fragment's onClick, which tells them apart by view id.
     */
    private fun bindClicks() {
        requireView().findViewById<TextView>(R.id.numberOne).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.numberTwo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.numberThree).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.numberFour).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.numberFive).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.numberSix).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.numberSeven).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.numberEight).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.numberNine).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.numberZero).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.deleteImg).setOnClickListener(this)
    }

    /**
     * On API 23 to 28 FingerprintManager is checked in order: hardware, enrolled fingerprints,
     * then a secure lock screen, and the first failure sets the message. From API 29
     * BiometricManager must report success for strong biometrics. Below API 23 neither branch
     * runs, so the result stays false and nothing is printed.
     */
    private fun isSupportingBiometrics(): Boolean {
        var result = false
        var errorMessage = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val keyguardManager = requireContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val fingerprintManager = requireContext().getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager

            if (!fingerprintManager.isHardwareDetected) {
                errorMessage = "Device does not support fingerprint authentication."
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                errorMessage = "No configured fingerprints"
            } else if (!keyguardManager.isKeyguardSecure) {
                errorMessage = "Lockscreen not secured"
            } else {
                result = true
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val biometricManager = BiometricManager.from(requireContext())
            if (biometricManager.canAuthenticate(
                    BiometricManager.Authenticators.BIOMETRIC_STRONG
                )
                == BiometricManager.BIOMETRIC_SUCCESS
            ) {
                result = true
            } else {
                // canAuthenticate is called a second time only to put its status code into the log
                // line.
                errorMessage =
                    "checkForBiometrics, biometrics not supported: ${
                        biometricManager.canAuthenticate(
                            BiometricManager.Authenticators.BIOMETRIC_STRONG
                        )
                    }"
            }
        }

        if (errorMessage.isNotEmpty()) {
            println(errorMessage)
        }
        if (result) {
            initBiometricAuthentication()
            val pm: PackageManager = requireContext().packageManager
            // A device with iris or face hardware gets the face icon; any other device gets the
            // fingerprint icon.
            if (pm.hasSystemFeature(PackageManager.FEATURE_IRIS)
                    || pm.hasSystemFeature(PackageManager.FEATURE_FACE)
            ) {
                requireView().findViewById<ImageView>(R.id.fingerprint_image)
                    .setImageResource(R.drawable.face_id)
            } else {
                requireView().findViewById<ImageView>(R.id.fingerprint_image)
                    .setImageResource(R.drawable.fingerprint)
            }
            requireView().findViewById<ImageView>(R.id.fingerprint_image).visibility =
                View.VISIBLE
        }
        return result
    }

    /**
     * Callbacks arrive on the main executor, and the UI work is also posted through runOnUiThread.
     */
    private fun initBiometricAuthentication() {
        val executor = ContextCompat.getMainExecutor(requireContext())
        biometricPrompt = BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    println("Authentication error: $errString")
                    // ERROR_NEGATIVE_BUTTON is the user pressing the cancel button, so no toast is
                    // shown for it; other errors are shown as a toast.
                    if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        requireActivity().runOnUiThread {
                            Toast.makeText(
                                requireContext(), errString,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult
                ) {
                    super.onAuthenticationSucceeded(result)
                    println("Authentication succeeded")
                    requireActivity().runOnUiThread {
                        // All four circles are shown filled before leaving, as if the PIN had been
                        // typed.
                        fillCircles()
                        startFreshNewActivity(MainActivity::class.java)
                    }
                }
            })

        // When only strong biometrics are allowed and device credentials are not,
        // androidx.biometric requires negative button text, and build would throw without it.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_authentication))
            .setSubtitle(getString(R.string.biometric_authentication_message))
            .setNegativeButtonText(getString(R.string.cancel))
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            )
            .build()
    }

    private fun biometricAuthentication() {
        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Digits 1 to 3 are only stored and drawn; the fourth also triggers the decision. For taps 5,
     * 2, 9, 1 the list grows to size 3, then the fourth tap makes it size 4. Once a round ends
     * with four digits kept, as after a successful match, neither branch matches and further taps
     * are ignored.
     */
    private fun addPinCode(pinNumber: String) {
        if (pinCodeArray.size < 3) {
            pinCodeArray.add(pinNumber)
            changeViewsToFilledCircles(pinCodeArray)
        } else if (pinCodeArray.size == 3) {
            pinCodeArray.add(pinNumber)
            changeViewsToFilledCircles(pinCodeArray)
            // The first round of setup is when no PIN is stored and none is held; during
            // confirmation the held list is non-empty, so that round goes to the match check.
            if (isFirstPinCodeEnter() && pinCodeConfirmationList.isEmpty()) {
                println("isFirst")
                firstPinSetup()
            } else {
                println("checkPinMatch")
                checkMatchPINCodes()
            }
        }
    }

    private fun firstPinSetup() {
        requireView().findViewById<TextView>(R.id.enterPinTxt).text =
            getString(R.string.confirm_pin_code)
        // The first PIN is kept here and saved only once the confirmation matches it.
        pinCodeConfirmationList.addAll(pinCodeArray)
        pinCodeArray.clear()
        clearFilledCircles()
    }

    private fun checkMatchPINCodes() {
        // ifEmpty picks the saved PIN at login, or the held first PIN during setup, and list
        // equality compares digit by digit. Held [1,2,3,4] against entered [1,2,3,5] fails, and
        // the held list is kept, so the user retries only the confirmation.
        if (pinCodeConfirmationList.ifEmpty { getSavedPinCode() } == pinCodeArray) {
            // Only the setup path writes the PIN; a login match leaves the stored value as it is.
            if (pinCodeConfirmationList.isNotEmpty()) savePinCode(pinCodeArray)
            startFreshNewActivity(MainActivity::class.java)
        } else {
            showErrorDialog(
                msg = "PIN codes don't match",
                title = "Unable to proceed"
            )
            pinCodeArray.clear()
            clearFilledCircles()
        }
    }

    /**
     * The parameter shadows the field of the same name. With two digits, circles 0 and 1 are
     * filled and 2 and 3 are empty.
     */
    private fun changeViewsToFilledCircles(pinCodeArray: ArrayList<String>) {
        for (i in 0 until pinViewsArray.size) {
            pinViewsArray[i].background = if (pinCodeArray.size > i) {
                ContextCompat.getDrawable(requireContext(), R.drawable.filled_circle)
            } else {
                ContextCompat.getDrawable(requireContext(), R.drawable.empty_circle)
            }
        }
    }

    private fun clearFilledCircles() {
        pinViewsArray.forEach {
            it.background = ContextCompat.getDrawable(requireContext(), R.drawable.empty_circle)
        }
    }

    private fun fillCircles() {
        pinViewsArray.forEach {
            it.background = ContextCompat.getDrawable(requireContext(), R.drawable.filled_circle)
        }
    }

    private fun isFirstPinCodeEnter(): Boolean {
        val prefsUtils = PrefsUtils()
        // An empty default stands for no saved PIN, which marks the first run.
        val pinString: String = prefsUtils.getString("pin_code", "")
        return pinString.isEmpty()
    }

    private fun getSavedPinCode(): ArrayList<String> {
        val prefsUtils = PrefsUtils()
        val pinString: String = prefsUtils.getString("pin_code", "")
        // Reads the JSON array that savePinCode writes, such as ["1","2","3","4"], back into a
        // list so it can be compared with the entered digits.
        return Gson().fromJson(pinString, object : TypeToken<ArrayList<String>>() {}.type)
    }

    private fun savePinCode(pinCodeArray: ArrayList<String>) {
        val prefsUtils = PrefsUtils()
        // The digits are stored as a JSON array of strings under the same key that the two readers
        // use.
        prefsUtils.putString("pin_code", Gson().toJson(pinCodeArray))
    }

    /**
     * Removes only the last digit and redraws the circles; on an empty list it does nothing.
     */
    private fun deleteEnteredPinNumber() {
        if (pinCodeArray.isNotEmpty()) {
            pinCodeArray.removeAt(pinCodeArray.size - 1)
            changeViewsToFilledCircles(pinCodeArray)
        }
    }

    /**
     * A null view or an unknown id falls through the when without any effect.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.numberOne -> {
                addPinCode("1")
            }
            R.id.numberTwo -> {
                addPinCode("2")
            }
            R.id.numberThree -> {
                addPinCode("3")
            }
            R.id.numberFour -> {
                addPinCode("4")
            }
            R.id.numberFive -> {
                addPinCode("5")
            }
            R.id.numberSix -> {
                addPinCode("6")
            }
            R.id.numberSeven -> {
                addPinCode("7")
            }
            R.id.numberEight -> {
                addPinCode("8")
            }
            R.id.numberNine -> {
                addPinCode("9")
            }
            R.id.numberZero -> {
                addPinCode("0")
            }
            R.id.deleteImg -> {
                deleteEnteredPinNumber()
            }
        }
    }

    /**
     * Back press switches to LoginFragment instead of the default navigation, and returning true
     * reports it as handled.
     */
    override fun isOverridingBackPress(): Boolean {
        changeView(
            this.requireActivity(),
            LoginFragment::class,
            LoginFragment::class.qualifiedName,
            false
        )
        return true
    }
}
