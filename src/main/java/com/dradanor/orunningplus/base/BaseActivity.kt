/*
 * Gives the app's screens a fixed start-up order and shared helpers. onCreate sets the layout,
 * then calls initViews, initView, initListener, initData and setupSettingItems, and only then
 * registers on the default EventBus, so subscriber methods see events only after every init method
 * has run. onResume runs checkPermissions each time the screen returns, and onDestroy drops the
 * registration. The remaining methods build dialogs, toasts and the toolbar and keep a
 * process-wide list of attached screens.
 */
package com.dradanor.orunningplus.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.view.CommonDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

/**
 * Base of the app's screens. A screen names its layout by getLayoutResId() or getLayoutId() and
 * fills itself in the init methods, which onCreate calls in order. Screens with a subscriber
 * method are registered on the EventBus while they exist.
 */
open class BaseActivity : FragmentActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-zero getLayoutResId wins. PlainActivity overrides only getLayoutId, so it gets
        // that layout instead. With both at zero, no content view is set and view lookups in the
        // init methods find nothing.
        val layout = if (getLayoutResId() != 0) getLayoutResId() else getLayoutId()
        if (layout != 0) setContentView(layout)
        initViews()
        initView()
        initListener()
        initData()
        setupSettingItems()
        // Registration comes last, after every init method, so a subscriber never runs against
        // views that are not yet set up.
        try {
            EventBus.getDefault().register(this)
        } catch (e: EventBusException) {
            // No subscriber method: nothing to register.
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, the first included, so coming back from a system settings page
        // checks again.
        checkPermissions()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check skips screens that onCreate could not register.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    open fun getLayoutResId(): Int = 0
    open fun getLayoutId(): Int = 0
    open fun initViews() {}
    open fun initView() {}
    open fun initListener() {}
    open fun initData() {}
    open fun setupSettingItems() {}
    open fun checkPermissions() {}
    open fun beforeCheckPermissions() {}
    open fun requestPermissions(permission: Array<String>) {}

    override fun onClick(v: View) {}

    /**
     * Nothing is cached: each call searches the view tree again, and an id missing from the layout
     * gives null.
     */
    open fun `_$_findCachedViewById`(id: Int): View? = findViewById(id)

    /**
     * False when the user has turned off all of this app's notifications.
     */
    fun isNotificationEnabled(): Boolean = NotificationManagerCompat.from(this).areNotificationsEnabled()

    /** Asks for notification access and opens the system page on OK. */
    fun showNotificationDialog() {
        val dialog = createDialog(this, getString(R.string.notification_title), getString(R.string.notification_open))
        dialog.setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
            override fun onPositiveClick() {
                dialog.dismiss()
                // The package extra makes the system page open on this app's own notification
                // settings.
                startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName))
            }

            override fun onNegtiveClick() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    fun attachActivity(activity: Activity) {
        // attachActivity and detachActivity only add to and remove from the shared list, and
        // nothing in BaseActivity calls them. A screen that attaches must detach itself, or the
        // list keeps it; attaching twice adds two entries, and remove drops only the first.
        activities.add(activity)
    }

    fun detachActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * CommonDialog takes its two flags as given. setTitle and setMessage return the dialog, so the
     * calls chain.
     */
    fun createDialog(context: Context, title: String, message: String): CommonDialog =
        CommonDialog(context, true, false).setTitle(title).setMessage(message)

    fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun showToastRes(resId: Int) {
        showToast(getString(resId))
    }

    /** Sets the toolbar's title; with back, the toolbar's back button closes the screen. */
    fun setupToolbar(title: String, back: Boolean) {
        // The layout must contain toolbar_title and toolbar_back, or these lookups fail.
        findViewById<TextView>(R.id.toolbar_title).text = title
        val backView = findViewById<View>(R.id.toolbar_back)
        backView.visibility = if (back) View.VISIBLE else View.GONE
        // The listener is set even when back is false; the view is hidden then, so it cannot be
        // tapped.
        backView.setOnClickListener { finish() }
    }

    /**
     * activities is shared by every screen for the whole process. It is a plain, unsynchronized
     * list, so it is meant for the main thread.
     */
    companion object {
        /** The screens that attached themselves, in order. */
        @JvmField
        val activities = mutableListOf<Activity>()
    }
}
