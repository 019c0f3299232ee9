package com.dradanor.orunningplus.function.shield

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.PlainActivity

/** Tells that a watch belongs to another company's app. */
class ShieldActivity : PlainActivity(R.string.shield_warning)
