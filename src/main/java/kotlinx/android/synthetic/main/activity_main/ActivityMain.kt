/*
 * Looks up activity_main's pager and bottom bar by id on every read, with no caching, so use them
 * only after setContentView.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.dradanor.fitness4kids.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/** The views of activity_main, as the retired synthetic import gave them. */
val Activity.nsv_main: ViewPager
    get() = findViewById(R.id.nsv_main)

val Activity.bnv_main: BottomNavigationView
    get() = findViewById(R.id.bnv_main)
