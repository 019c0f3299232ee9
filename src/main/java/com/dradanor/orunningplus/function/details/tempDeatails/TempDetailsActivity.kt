package com.dradanor.orunningplus.function.details.tempDeatails

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.PlainActivity

/** The day's body temperature. */
class TempDetailsActivity : PlainActivity(R.string.temperature)
