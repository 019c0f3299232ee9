package com.dradanor.orunningplus.function.details.bpDeatails

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.PlainActivity

/** The day's blood pressure. */
class BPDetailsActivity : PlainActivity(R.string.blood_pressure)
