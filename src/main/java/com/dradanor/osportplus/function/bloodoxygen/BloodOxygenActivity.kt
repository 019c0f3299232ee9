package com.dradanor.osportplus.function.bloodoxygen

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.PlainActivity

/** The day's blood oxygen. */
class BloodOxygenActivity : PlainActivity(R.string.blood_oxygen)
