package com.dradanor.orunningplus.function.details.sportDetails

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.PlainActivity

/** The details of a sport record. */
class SportDetailsActivity : PlainActivity(R.string.sport_details)
