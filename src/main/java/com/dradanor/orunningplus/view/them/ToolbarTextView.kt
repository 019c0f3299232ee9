package com.dradanor.orunningplus.view.them

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A toolbar's text. */
open class ToolbarTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
