/*
 * Base for screens shown by BaseActivity. onCreateView optionally obtains the view model and
 * inflates the layout, then refreshViews pushes the fragment's answers from its open hook methods
 * into MainActivity's side bar, filter layout and top bar. The hooks default to false, 0 or an
 * empty title, so subclasses override only what they show. It also offers activity launching, an
 * error dialog dismissed with the fragment, and token-expiry handling that sends the user to
 * AuthActivity.
 */
package com.lantavex.base

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lantavex.presentation.activities.AuthActivity
import com.lantavex.presentation.activities.MainActivity
import com.lantavex.util.PrefsUtils
import com.lantavex.viewmodels.BaseViewModel
import com.lantavex.viewmodels.FragmentSharedViewModel

abstract class BaseFragment<VM : BaseViewModel>(private val layoutId: Int, private val viewModelClass: Class<VM>? = null) : Fragment() {

    private var alertDialog: AlertDialog? = null

    /**
     * Set in onCreateView only when a view-model class is passed; otherwise reading it throws.
     */
    lateinit var viewModel: VM

    /**
     * The JVM name avoids a clash with the getter generated for the viewModel property.
     */
    @JvmName("requireViewModel")
    fun getViewModel(): VM = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Activity scoping gives every fragment of the same activity one instance of the shared
        // view model.
        viewModelClass?.let {
            // The shared view model is scoped to the activity, others to this fragment
            viewModel = if (it.name == FragmentSharedViewModel::class.java.name)
                ViewModelProvider(requireActivity()).get(it)
            else
                ViewModelProvider(this).get(it)
        }
        return inflater.inflate(layoutId, container, false)
    }


    /**
     * Runs refreshViews once the host activity is created, after onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refreshViews()
    }

    /**
     * Only MainActivity is updated; under any other activity nothing happens. Both title setters
     * run, id first, so the string title is applied last. The top bar's contents are set only when
     * it is shown, and its visibility is set after them.
     */
    fun refreshViews() {
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.showSideBar(isShowingSideBar())
            activity.hideSideCompletely(hideSideCompletely())
            activity.showIssueFilterLayout(isShowingIssueFilterLayout())
            if (isShowingTopBar()) {
                activity.showBackButton(hasBackButton(), isBackButtonImage())
                activity.setTopBarTitle(topBarTitleId())
                activity.setTopBarTitle(topBarTitle())
                activity.setSearchBackgroundColor(searchBackgroundColor())
                activity.showFilterImage(isShowingFilterImage())
                activity.showToolbarRightMenuImage(isShowingRightMenuImage())
                activity.setToolbarRightMenuImage(rightMenuImage())
            }
            activity.showTopBar(isShowingTopBar())
        }
    }

    /**
     * Read by BaseActivity.onBackPressed: true stops handling there, and a home fragment makes
     * back finish the activity instead of popping.
     */
    open fun isOverridingBackPress(): Boolean = false

    open fun isHomeFragment(): Boolean = false

    open fun hasBackButton(): Boolean {
        return false
    }

    open fun isBackButtonImage(): Boolean = false

    open fun isShowingFilterImage(): Boolean = false

    open fun searchBackgroundColor(): Int {
        return 0
    }

    open fun isShowingIssueFilterLayout(): Boolean = false


    open fun topBarTitleId(): Int {
        return 0
    }

    open fun topBarTitle(): String? {
        return ""
    }

    open fun isShowingTopBar(): Boolean = false

    open fun onSearchTextChanged(text: CharSequence?) {}

    open fun isShowingSideBar(): Boolean = false

    open fun hideSideCompletely(): Boolean {
        return false
    }

    open fun isShowingRightMenuImage(): Boolean = false

    open fun rightMenuImage(): Int {
        return 0
    }

    /**
     * Returns without effect when the fragment is not attached to a context.
     */
    protected fun startFreshActivity(activity: Class<*>) {
        if (context == null) {
            return
        }
        val intent = Intent(requireContext(), activity)
        requireContext().startActivity(intent)
    }

    /**
     * The dialog is kept in alertDialog so onDestroy can dismiss it; a later call replaces that
     * reference.
     */
    fun showErrorDialog(
        context: Context = requireContext(),
        title: String,
        msg: String,
        onDialogClick: (() -> Unit)? = null
    ) {
        val builder = AlertDialog.Builder(context)

        builder.setTitle(title)
            .setMessage(msg)

            .setPositiveButton("OK") { di: DialogInterface, _: Int ->
                di.dismiss()

            }
            // The callback runs once, on any dismissal, OK included.
            .setOnDismissListener {
                onDialogClick?.invoke()
            }

        alertDialog = builder.create()

        alertDialog?.run {
            show()
        }
    }

    /**
     * Unlike startFreshActivity, this clears the current task so the new activity is left alone in
     * it.
     */
    fun startFreshNewActivity(activity: Class<*>) {
        if (context == null) {
            return
        }
        val intent = Intent(requireContext(), activity)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }


    /**
     * Unlike the activity's check, a stored expiry of 0 counts as expired here; it then returns
     * true but launches nothing, because removeTokenStartAuthActivity acts only on a positive
     * expiry.
     */
    protected fun isTokenExpired(): Boolean {
        if (PrefsUtils().getLong("token_key_expires", 0) <= System.currentTimeMillis()) {
            removeTokenStartAuthActivity()
            return true
        }
        return false
    }

    /**
     * Same reset as in BaseActivity, started from this fragment.
     */
    fun removeTokenStartAuthActivity() {
        if (PrefsUtils().getLong("token_key_expires", 0) > 0) {
            PrefsUtils().putLong("token_key_expires", 0)
            PrefsUtils().putString("token_key", "")
            val intent = Intent(requireContext(), AuthActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("TOKEN_EXPIRED", true)
            startActivity(intent)
        }
    }

    /**
     * Dismissing a shown dialog here also fires its dismiss listener, so onDialogClick runs.
     */
    override fun onDestroy() {

        if (alertDialog != null) {
            if (alertDialog != null) {
                alertDialog!!.dismiss()

            }
        }
        super.onDestroy()
    }

    /**
     * Default no-op hooks for subclasses to override.
     */
    open fun onFilterClick() {}

    open fun onRightMenuClick() {}

    open fun refreshData() {}

}
