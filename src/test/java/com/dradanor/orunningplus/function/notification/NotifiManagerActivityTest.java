/*
 * These Robolectric tests cover the notification settings screen, reached the way a user reaches
 * it. The main activity from Launcher.start is switched to the Settings tab, a settings row is
 * clicked, and the Intent that click started is used to build NotifiManagerActivity. The first
 * test checks that switch states come back on a later visit and are stored as NotificationBean
 * rows in Realm. The second checks that one settings row launches Google sign-in while a row with
 * no function starts nothing.
 */
package com.dradanor.orunningplus.function.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.Launcher;
import com.dradanor.orunningplus.bean.NotificationBean;
import com.dradanor.orunningplus.bean.SettingItem;
import com.dradanor.orunningplus.function.main.settings.SettingsAdapter;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.setting.SettingItemClickListener;

@RunWith(RobolectricTestRunner.class)
public class NotifiManagerActivityTest {

    /**
     * Returns null when that position has no bound view holder, so callers rely on the list having
     * been laid out.
     */
    private static RecyclerView.ViewHolder row(Activity activity, int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position);
    }

    private static Switch switchAt(Activity activity, int position) {
        return row(activity, R.id.rv_notifi, position).itemView.findViewById(R.id.sw_settings);
    }

    /**
     * Robolectric.buildActivity(...).setup() drives a brand-new activity through create, start,
     * resume and visible on each call. A second visit therefore has to rebuild the switch states
     * from storage, not from the views of the earlier instance.
     */
    private static Activity openFromSettings(Activity main, int settingsRow) {
        ((BottomNavigationView) main.findViewById(R.id.bnv_main)).setSelectedItemId(R.id.menu_settings);
        row(main, R.id.rv_settings, settingsRow).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NotifiManagerActivity.class, next).setup().get();
    }

    @Test
    public void switchesKeepTheirStateAcrossVisits() throws Exception {
        // Starting with no stored beans makes every switch show its default, and leaves the final
        // count to the changes made below.
        RealmExtensionsKt.deleteAll(new NotificationBean());
        Activity main = Launcher.start(null);
        Activity screen = openFromSettings(main, 0);
        assertEquals("Notifications", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        // Fifteen app rows. Row 2 is on with nothing stored, so switches default to checked.
        assertEquals(15, ((RecyclerView) screen.findViewById(R.id.rv_notifi)).getAdapter().getItemCount());
        assertTrue(switchAt(screen, 2).isChecked());
        switchAt(screen, 2).setChecked(false);
        switchAt(screen, 3).setChecked(false);
        // Row 2 is turned off and back on, and row 3 is turned off. Row 4 is never touched.
        switchAt(screen, 2).setChecked(true);

        screen = openFromSettings(main, 0);
        assertTrue(switchAt(screen, 2).isChecked());
        assertFalse(switchAt(screen, 3).isChecked());
        // Row 4 is still checked with no bean of its own, so an untouched row keeps the default.
        assertTrue(switchAt(screen, 4).isChecked());
        // The Kotlin filter lambda must return Unit, so this no-op filter selects every stored
        // NotificationBean.
        List<NotificationBean> stored = RealmExtensionsKt.query(new NotificationBean(), q -> Unit.INSTANCE);
        // Three changes on two rows leave two beans: toggling the same row twice does not add a
        // second record.
        assertEquals(2, stored.size());
        assertEquals("com.tencent.mobileqq", stored.get(1).getPkg());
        assertTrue(stored.get(1).isOpen());
    }

    @Test
    public void settingsRowsRunTheirFunctionOrOnlyLog() throws Exception {
        Activity main = Launcher.start(null);
        ((BottomNavigationView) main.findViewById(R.id.bnv_main)).setSelectedItemId(R.id.menu_settings);
        // Settings row 1 starts Google Play services' sign-in activity.
        row(main, R.id.rv_settings, 1).itemView.performClick();
        assertEquals(SignInHubActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A one-item adapter whose SettingItem has both boolean flags false. It is handed straight
        // to the shared click listener with a null view. The assertion requires that this row
        // starts no activity.
        SettingsAdapter plain = new SettingsAdapter(R.layout.item_settings,
                Collections.singletonList(new SettingItem(R.mipmap.notifi_ble_other, "x", false, false)));
        SettingItemClickListener.INSTANCE.onItemClick((com.chad.library.adapter.base.BaseQuickAdapter) plain, null, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
