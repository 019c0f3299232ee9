/*
 * A chainable dialog: the setters only store values, and onCreate copies them into dialog_common's
 * views when the dialog is first shown. Setters called after that change the fields but not the
 * views, except setPositiveTextColor, which writes to the button directly. Button clicks go to one
 * OnClickBottomListener and check box changes to one lambda. The dialog does not dismiss itself on
 * clicks.
 */
package com.dradanor.orunningplus.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.dradanor.fitness4kids.R

/**
 * The app's dialog: title, message, an optional check box and one or two buttons. The
 * constructor takes whether it can be cancelled and whether it shows the check box.
 */
class CommonDialog(context: Context, cancelable: Boolean, private val withCheckBox: Boolean) : Dialog(context) {

    /**
     * Called on button taps; the dialog stays open unless the listener dismisses it.
     */
    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegtiveClick()
    }

    private var title = ""
    private var message = ""
    /**
     * Null means the layout's own button text is kept.
     */
    private var negtiveText: String? = null
    private var positiveText: String? = null
    private var checkBoxText = ""
    /**
     * True hides the negative button, leaving only the positive one.
     */
    private var single = false
    private var listener: OnClickBottomListener? = null
    private var checkListener: ((Boolean) -> Unit)? = null

    init {
        setCancelable(cancelable)
    }

    /**
     * Runs once before the first show, so every setter meant to shape the views must come before
     * show().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common)
        findViewById<TextView>(R.id.tv_dialog_title).text = title
        findViewById<TextView>(R.id.tv_dialog_message).text = message
        val checkBox = findViewById<CheckBox>(R.id.cb_dialog)
        // Visibility is fixed by the constructor argument; setCheckBoxText alone does not reveal
        // it.
        checkBox.visibility = if (withCheckBox) View.VISIBLE else View.GONE
        checkBox.text = checkBoxText
        // Fires with the new checked state on every change; with no lambda set, changes are
        // ignored.
        checkBox.setOnCheckedChangeListener { _, checked -> checkListener?.invoke(checked) }
        val negative = findViewById<Button>(R.id.btn_dialog_negtive)
        negative.visibility = if (single) View.GONE else View.VISIBLE
        negtiveText?.let { negative.text = it }
        negative.setOnClickListener { listener?.onNegtiveClick() }
        val positive = findViewById<Button>(R.id.btn_dialog_positive)
        positiveText?.let { positive.text = it }
        positive.setOnClickListener { listener?.onPositiveClick() }
    }

    /**
     * Each setter returns this for chaining, e.g. CommonDialog(ctx, true,
     * false).setTitle("A").setSingle(true).show().
     */
    fun setTitle(title: String): CommonDialog {
        this.title = title
        return this
    }

    fun setMessage(message: String): CommonDialog {
        this.message = message
        return this
    }

    fun setNegtiveText(text: String): CommonDialog {
        negtiveText = text
        return this
    }

    fun setPositiveText(text: String): CommonDialog {
        positiveText = text
        return this
    }

    fun setSingle(single: Boolean): CommonDialog {
        this.single = single
        return this
    }

    fun setCheckBoxText(text: String): CommonDialog {
        checkBoxText = text
        return this
    }

    fun setOnonCheckBoxListener(listener: (Boolean) -> Unit): CommonDialog {
        checkListener = listener
        return this
    }

    fun setOnClickBottomListener(listener: OnClickBottomListener): CommonDialog {
        this.listener = listener
        return this
    }

    /** Colours the OK button; call it after show(). */
    fun setPositiveTextColor(color: Int): CommonDialog {
        // Before the content view is set, findViewById finds nothing, so the colour is skipped
        // without error.
        findViewById<Button>(R.id.btn_dialog_positive)?.setTextColor(color)
        return this
    }
}
