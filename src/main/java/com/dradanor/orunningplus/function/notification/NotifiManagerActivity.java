/*
 * Shows one on/off switch per messaging or calling app in a RecyclerView, each stored as a Realm
 * NotificationBean keyed by package name. initView creates an empty SettingsAdapter and attaches
 * it to the list; setupSettingItems then fills it, so it needs initView to have run first. The
 * starting state of each switch comes from isNotifyEnabled, which treats a missing record or a
 * missing flag as on. setNotifyEnabled replaces the stored record for a package with one holding
 * the new flag.
 */
package com.dradanor.orunningplus.function.notification;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.OSportApplciation;
import com.dradanor.orunningplus.base.BaseActivity;
import com.dradanor.orunningplus.bean.NotificationBean;
import com.dradanor.orunningplus.bean.SettingItem;
import com.dradanor.orunningplus.function.main.settings.SettingsAdapter;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import app.ViewIds;
import app.setting.SettingItemClickListener;
import app.core.main.util.AppLog;
import app.core.main.util.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.collections.CollectionsKt;

public final class NotifiManagerActivity extends BaseActivity {
    /**
     * Maps view ids to views found earlier; it is created lazily on the first lookup.
     */
    public HashMap _$_findViewCache;
    /**
     * Null until initView assigns it; setupSettingItems reads it without a check.
     */
    public SettingsAdapter settingsAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notifi_manager;
    }

    @Override
    public void initView() {
        ArrayList settingsList = new ArrayList();
        this.settingsAdapter = new SettingsAdapter(R.layout.item_settings, settingsList);
        BaseQuickAdapter adapter = this.settingsAdapter;
        adapter.openLoadAnimation(1);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.rv_notifi);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = this.settingsAdapter;
        // Every row shares the one SettingItemClickListener instance for taps.
        adapter.setOnItemClickListener(SettingItemClickListener.INSTANCE);
        recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.rv_notifi);
        adapter = this.settingsAdapter;
        recyclerView.setAdapter(adapter);
        String title = getString(R.string.settings_notifi);
        setupToolbar(title, true);
    }

    @Override
    public void initListener() {
    }

    @Override
    public View _$_findCachedViewById(int id) {
        // The cache is created on first use, so lookups work even before any view has been cached.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        // A miss falls through to findViewById and the result is cached. A null result is stored
        // too, and a later lookup for that id tries again.
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setupSettingItems() {
        // This must run after initView, otherwise adapter is null and setNewData fails.
        BaseQuickAdapter adapter = this.settingsAdapter;
        ResourceHelper res = ResourceHelper.INSTANCE;
        OSportApplciation.Companion app = OSportApplciation.Companion;
        // falls back to the action name when no app handles the intent
        String dialPackage = "android.intent.action.DIAL";
        // With flags 0, resolveActivity picks the default handler for dialing. Its package name
        // becomes the storage key, so the call row shares state with the phone app's
        // notifications.
        ResolveInfo dialInfo = app.getContext().getPackageManager().resolveActivity(new Intent("android.intent.action.DIAL"), 0);
        if (dialInfo != null) {
            dialPackage = dialInfo.activityInfo.packageName;
        }
        String smsPackage = "android.intent.action.SENDTO";
        // Resolving an intent with an smsto URI finds the default SMS app, whose package is used
        // as the key for the SMS row.
        ResolveInfo smsInfo = app.getContext().getPackageManager().resolveActivity(new Intent("android.intent.action.SENDTO", Uri.parse("smsto:10086")), 0);
        if (smsInfo != null) {
            smsPackage = smsInfo.activityInfo.packageName;
        }
            // Each row takes an icon, a label, true, the stored state and a listener carrying an
            // index. The indices 0 to 14 are each used once, but not in display order: calls are 6
            // and LinkedIn is 0. The catch-all row is looked up under the literal key
            // APP_PACKAGE_OTHEER.
            SettingItem[] settingItem = new SettingItem[]{
                new SettingItem(R.mipmap.notifi_ble_calls, res.getString(R.string.notification_call),
                    true, this.isNotifyEnabled(dialPackage),
                    new NotifiSwitchListener(6, this)),
                new SettingItem(R.mipmap.notifi_ble_sms, res.getString(R.string.notification_sms),
                    true, this.isNotifyEnabled(smsPackage),
                    new NotifiSwitchListener(7, this)),
                new SettingItem(R.mipmap.notifi_ble_qq, res.getString(R.string.notification_qq),
                    true, this.isNotifyEnabled("com.tencent.mobileqq"),
                    new NotifiSwitchListener(8, this)),
                new SettingItem(R.mipmap.notifi_ble_wechat, res.getString(R.string.notification_wechat),
                    true, this.isNotifyEnabled("com.tencent.mm"),
                    new NotifiSwitchListener(9, this)),
                new SettingItem(R.mipmap.notifi_ble_facebook, res.getString(R.string.notification_facebook),
                    true, this.isNotifyEnabled("com.facebook.katana"),
                    new NotifiSwitchListener(10, this)),
                new SettingItem(R.mipmap.notifi_ble_messenger, res.getString(R.string.notification_messenger),
                    true, this.isNotifyEnabled("com.facebook.orca"),
                    new NotifiSwitchListener(11, this)),
                new SettingItem(R.mipmap.notifi_ble_twitter, res.getString(R.string.notification_twitter),
                    true, this.isNotifyEnabled("com.twitter.android"),
                    new NotifiSwitchListener(12, this)),
                new SettingItem(R.mipmap.notifi_ble_whatsapp, res.getString(R.string.notification_whatsapp),
                    true, this.isNotifyEnabled("com.whatsapp"),
                    new NotifiSwitchListener(13, this)),
                new SettingItem(R.mipmap.notifi_ble_instagram, res.getString(R.string.notification_instagram),
                    true, this.isNotifyEnabled("com.instagram.android"),
                    new NotifiSwitchListener(14, this)),
                new SettingItem(R.mipmap.notifi_ble_linkedin, res.getString(R.string.notification_linked),
                    true, this.isNotifyEnabled("com.linkedin.android"),
                    new NotifiSwitchListener(0, this)),
                new SettingItem(R.mipmap.notifi_ble_line, res.getString(R.string.notification_line),
                    true, this.isNotifyEnabled("jp.naver.line.android"),
                    new NotifiSwitchListener(1, this)),
                new SettingItem(R.mipmap.notifi_ble_viber, res.getString(R.string.notification_viber),
                    true, this.isNotifyEnabled("com.viber.voip"),
                    new NotifiSwitchListener(2, this)),
                new SettingItem(R.mipmap.notifi_ble_skype, res.getString(R.string.notification_skype),
                    true, this.isNotifyEnabled("com.skype.raider"),
                    new NotifiSwitchListener(3, this)),
                new SettingItem(R.mipmap.notifi_ble_outlook, res.getString(R.string.notification_outlook),
                    true, this.isNotifyEnabled("com.microsoft.office.outlook"),
                    new NotifiSwitchListener(4, this)),
                new SettingItem(R.mipmap.notifi_ble_other, res.getString(R.string.notification_other),
                    true, this.isNotifyEnabled("APP_PACKAGE_OTHEER"),
                    new NotifiSwitchListener(5, this))};
            // setNewData replaces whatever the adapter held before, so calling this again rebuilds
            // the list with fresh states.
            adapter.setNewData(CollectionsKt.arrayListOf(settingItem));
    }

    /**
     * queryFirst returns the first NotificationBean whose pkg equals pck; the throwaway bean only
     * selects the model type. For an app that has never been toggled there is no record, so the
     * result is true and its switch starts on.
     */
    public static boolean isNotifyEnabled(String pck) {
        NotificationBean notifi = RealmExtensionsKt.queryFirst(new NotificationBean(null, null, 3, null), new PckQuery(pck));
        if (notifi != null) {
            Boolean open = notifi.isOpen();
            if (open != null) {
                return open;
            }
        }

        return true;
    }

    /**
     * A record found for the package is updated and the change is logged. A new bean with the
     * package and flag is then passed to RealmExtensionsKt.save in every case, whether or not a
     * record was found.
     */
    public final void setNotifyEnabled(boolean isodOpen, String pck) {
        // This lookup only decides whether a delete and a log line are needed before the save.
        NotificationBean notifi = RealmExtensionsKt.queryFirst(new NotificationBean(null, null, 3, null), new PckLookupQuery(pck));
        if (notifi != null) {
            // PckUpdateQuery filters only on pkg, so every record for this package is removed
            // before the new one is written.
            RealmExtensionsKt.delete(notifi, new PckUpdateQuery(notifi, pck, isodOpen));
            AppLog.INSTANCE.log("通知开关改变  " + isodOpen + "  " + pck + "    ");
        }

        // This runs whether or not a record was found. After the delete it leaves a single record
        // for the package; if nothing existed, it creates the first one.
        RealmExtensionsKt.save(new NotificationBean(pck, Boolean.valueOf(isodOpen)));
    }
}
