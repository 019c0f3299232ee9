package com.dradanor.orunningplus.function.ecg

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.PlainActivity

/** The heart-rate variability of an ECG measurement. */
class HrvActivity : PlainActivity(R.string.hrv)
