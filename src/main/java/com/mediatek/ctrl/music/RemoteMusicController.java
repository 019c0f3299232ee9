/*
 * Connects a wearable link to the phone's music playback. Incoming text commands are parsed and
 * turned into media key events, volume steps or a music-info reply, and outgoing messages are
 * wrapped in a fixed header before sending. A single shared instance receives track updates pushed
 * by MusicReceiver. It registers that receiver when the wearable manager is in working mode 0 and
 * the connection reaches state 3, and unregisters it at state 5. Key presses go through
 * AudioManager when there is one, and otherwise go out as ordered MEDIA_BUTTON broadcasts, aimed
 * at the app set through setMusicApp when its receiver is found.
 */
package com.mediatek.ctrl.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.mediatek.wearable.Controller;
import com.mediatek.wearable.WearableManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Controller subclass registered under the name RemoteMusicController with the single receiver tag
 * msctrl_apk; its onReceive and onConnectionStateChange overrides are the entry points.
 */
public class RemoteMusicController extends Controller {

    private static final String TAG = "AppManager/Music/Controller";

    private static final String MSCTRL_APK_TAG = "msctrl_apk";
    private static final String MSCTRL_PREFIX = "mtk_msctrl";
    private static final int DEFAULT_FLAG = 0;
    /**
     * Command numbers read from the fifth field of an incoming message. CMD_KEY_UNUSED and
     * CMD_KEY_13 have no case in onReceive, so both fall to the default and do nothing.
     */
    private static final int CMD_KEY_SKIP = 1;
    private static final int CMD_KEY_UNUSED = 2;
    private static final int CMD_PLAY = 3;
    private static final int CMD_PAUSE = 4;
    private static final int CMD_VOLUME_UP = 5;
    private static final int CMD_VOLUME_DOWN = 6;
    private static final int CMD_PREV_KEY = 7;
    private static final int CMD_NEXT_KEY = 8;
    private static final int CMD_QUERY_INFO = 9;
    private static final int CMD_KEY_13 = 13;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RemoteMusicController sSelf;
    private Context mContext;
    private AudioManager audioManager;
    private String musicAppName = null;
    /**
     * The same receiver object is used for every register and unregister, so an unregister matches
     * the earlier registration.
     */
    private final MusicReceiver musicReceiver;

    private RemoteMusicController(Context context) {
        // The second argument is CMD_QUERY_INFO, the same value written as the first field of the
        // query reply.
        super("RemoteMusicController", CMD_QUERY_INFO);
        HashSet<String> receiverTags = new HashSet<String>();
        receiverTags.add(MSCTRL_APK_TAG);
        super.setReceiverTags(receiverTags);
        musicReceiver = new MusicReceiver();
        mContext = context;
        // With a null context the audio manager stays null, so volume commands do nothing and key
        // forwarding has nothing to send with.
        if (context != null ) {
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Only the first caller's context is kept and later contexts are ignored. If that first
     * context is null, the instance never gets an AudioManager or a context to broadcast with.
     */
    public static RemoteMusicController getInstance(Context context) {
        if (sSelf != null) {
            return sSelf;
        }
        return sSelf = new RemoteMusicController(context);
    }

    /**
     * Picks one delivery path in order: AudioManager dispatch, then nothing when there is no
     * context, then a broadcast aimed at the chosen music app, and otherwise an untargeted
     * broadcast.
     */
    private void forwardKeyCode(int keycode) {
        Log.d(TAG, "forwardKeyCode keycode=" + keycode);
        if (audioManager != null) {
            Log.d(TAG, "forwardKeyCode AudioManager");
            long eventTime = SystemClock.uptimeMillis();
            // The up event is derived from the down event with changeAction, so both share the key
            // code and times, and the down is dispatched first.
            KeyEvent keyEvent = new KeyEvent(eventTime, eventTime,
                    KeyEvent.ACTION_DOWN, keycode, 0);
            audioManager.dispatchMediaKeyEvent(keyEvent);
            audioManager.dispatchMediaKeyEvent(KeyEvent.changeAction(keyEvent, KeyEvent.ACTION_UP));
        } else if (mContext == null) {
            Log.d(TAG, "forwardKeyCode: no context to send the key with");
        } else if (musicAppName != null && musicAppName != "") {
            Log.d(TAG, "forwardKeyCode mMusicAppName=" + musicAppName);
            sendKeyToMusicApp(keycode);
        } else {
            sendKeyBroadcast(keycode);
        }
    }

    /**
     * Sends down and up as two separate ordered broadcasts to every MEDIA_BUTTON receiver, with no
     * permission, result receiver or initial data, and -1 as the initial result code.
     */
    private void sendKeyBroadcast(int keycode) {
        long eventTime = SystemClock.uptimeMillis();
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                eventTime, eventTime, KeyEvent.ACTION_DOWN, keycode, 0));
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                eventTime, eventTime, KeyEvent.ACTION_UP, keycode, 0));
        mContext.sendOrderedBroadcast(downIntent, null, null, null, -1, null, null);
        mContext.sendOrderedBroadcast(upIntent, null, null, null, -1, null, null);
    }

    /**
     * Looks up all MEDIA_BUTTON receivers and sends the key only to the first one whose package
     * equals musicAppName. If none matches, it falls back to sendKeyBroadcast.
     */
    private void sendKeyToMusicApp(int keycode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        List<ResolveInfo> infoList = mContext.getPackageManager()
                .queryBroadcastReceivers(intent,
                        PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);
        ResolveInfo targetInfo = null;
        boolean findPkg = false;
        for (ResolveInfo info : infoList) {
            if (info == null) continue;
            // targetInfo is overwritten on each pass, so it points at the matching receiver only
            // once findPkg is true. The no-match case returns before targetInfo is read.
            targetInfo = info;
            ComponentName component = new ComponentName(
                    info.activityInfo.packageName, info.activityInfo.name);
            if (musicAppName.equals(component.getPackageName())) {
                findPkg = true;
                break;
            }
        }
        if (!findPkg) {
            sendKeyBroadcast(keycode);
            return;
        }
        long eventTime = SystemClock.uptimeMillis();
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                eventTime, eventTime, KeyEvent.ACTION_DOWN, keycode, 0));
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                eventTime, eventTime, KeyEvent.ACTION_UP, keycode, 0));
        // Setting the component makes each broadcast explicit, so only that one receiver gets the
        // key.
        downIntent.setComponent(
                new ComponentName(targetInfo.activityInfo.packageName, targetInfo.activityInfo.name));
        upIntent.setComponent(
                new ComponentName(targetInfo.activityInfo.packageName, targetInfo.activityInfo.name));
        mContext.sendOrderedBroadcast(downIntent, null, null, null, -1, null, null);
        mContext.sendOrderedBroadcast(upIntent, null, null, null, -1, null, null);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void onConnectionStateChange(int connectionState) {
        super.onConnectionStateChange(connectionState);
        WearableManager wearableManager = WearableManager.getInstance();
        if (wearableManager.getWorkingMode() == 0) {
            if (connectionState == 3) {
                // Sends the fixed message E FF first, then starts listening for player broadcasts.
                String phoneInfo = "E FF";
                sendMusicInfo(phoneInfo.getBytes());

                // Metadata and play-state actions from several players. Each one reaches
                // MusicReceiver.onReceive, which reads only the playing and track extras, whatever
                // the sending player.
                IntentFilter iF = new IntentFilter();
                iF.addAction("com.amazon.mp3.metachanged");
                iF.addAction("com.andrew.apollo.metachanged");
                iF.addAction("com.android.music.metachanged");
                iF.addAction("com.android.music.playstatechanged");
                iF.addAction("com.htc.music.metachanged");
                iF.addAction("com.miui.player.metachanged");
                iF.addAction("com.rdio.android.metachanged");
                iF.addAction("com.real.IMP.metachanged");
                iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
                iF.addAction("com.sec.android.app.music.metachanged");
                iF.addAction("com.sonyericsson.music.metachanged");
                iF.addAction("com.oppo.music.service.meta_changed");
                iF.addAction("com.oppo.music.service.playstate_changed");
                iF.addAction("com.lge.music.metachanged");
                if (mContext != null) {
                    mContext.registerReceiver(musicReceiver, iF);
                }
            } else if (connectionState == 5) {
                if (mContext != null) {
                    // Unregistering a receiver that was never registered throws
                    // IllegalArgumentException. Catching it means a state 5 that arrives with no
                    // earlier state 3 only logs.
                    try {
                        mContext.unregisterReceiver(musicReceiver);
                    } catch (Exception e) {
                       Log.i(TAG, "unregisterReceiver failed, e = " + e);
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(byte[] data) {
        // A message with fewer than five fields, or a fifth field that is not an integer, throws
        // during parsing and is logged and dropped.
        super.onReceive(data);
        // Fields are space-separated; the fifth one holds the command.
        String command = new String(data);
        Log.i(TAG, "onReceive, command = " + command);
        String[] keyValueStr = command.split(" ");
        int cmd = 0;
        try {
            // Example: data a b c d 8 gives cmd 8, which sends KEYCODE_MEDIA_NEXT.
            cmd = Integer.valueOf(keyValueStr[4]);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        switch (cmd) {
            case CMD_KEY_SKIP:
                forwardKeyCode(KeyEvent.KEYCODE_MUSIC);
                break;
            case CMD_PLAY:
                Log.i(TAG, "onReceive, play");
                forwardKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY);
                break;
            case CMD_PAUSE:
                Log.i(TAG, "onReceive, pause");
                forwardKeyCode(KeyEvent.KEYCODE_MEDIA_PAUSE);
                break;
            case CMD_VOLUME_UP:
                // Each volume command moves the music stream by one step, shows the system volume
                // UI and suppresses the feedback sound and vibration. Without an AudioManager the
                // command is ignored.
                if (audioManager != null) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI
                            | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
            case CMD_VOLUME_DOWN:
                if (audioManager != null) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI
                            | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
            case CMD_PREV_KEY:
                forwardKeyCode(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case CMD_NEXT_KEY:
                forwardKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case CMD_QUERY_INFO:
                // The query's sixth field is copied unchanged into the reply as its second field.
                String roundFlag = keyValueStr[5];
                MusicInfo musicInfo = new MusicInfo();
                // Song and play state come from MusicReceiver's statics, so they reflect the last
                // player broadcast. Before any broadcast arrives, the name is empty and playing is
                // false.
                musicInfo.songName = MusicReceiver.getTrackName();
                musicInfo.playStatus = MusicReceiver.isPlaying();
                if (audioManager != null) {
                    // Volume stays 0 when there is no AudioManager.
                    musicInfo.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                int playStatus = musicInfo.playStatus ? 1 : 0;

                StringBuilder builder = new StringBuilder();
                builder.append(CMD_QUERY_INFO);
                builder.append(" ");
                builder.append(roundFlag);
                builder.append(" ");
                builder.append("00");
                builder.append(" ");
                String hex = "31";
                builder.append(hex);
                builder.append(" ");
                // The reply follows the receiver's broadcast message but adds a volume field. With
                // song Hi, playing, volume 7 and round flag R, it reads 9 R 00 31 2 Hi 30 1 1 32 1
                // 7 FF, where len counts bytes rather than characters.
                int len = musicInfo.songName.getBytes().length;
                builder.append(len);// length
                builder.append(" ");
                builder.append(musicInfo.songName);
                builder.append(" ");
                builder.append("30");
                builder.append(" ");
                builder.append("1");
                builder.append(" ");
                builder.append(playStatus);// play state
                builder.append(" ");
                builder.append("32");
                builder.append(" ");
                builder.append("1");
                builder.append(" ");
                builder.append(musicInfo.volume);// volume
                builder.append(" ");
                builder.append("FF");
                String musicInfoAck = builder.toString();
                Log.i(TAG, "onReceive, musicinfo.songname = " + musicInfo.songName
                        + " playstatus = " + playStatus);
                sendMusicInfo(musicInfoAck.getBytes());
                break;
            default:
             break;
        }
    }

    @Override
    public void send(String command, byte[] value, boolean choice, boolean Stamp, int len) {
        try {
            super.send(command, value, choice, Stamp, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends music info to the connected device.
     * @param data Music info
     */
    public void sendMusicInfo(byte[] data) {
        Log.i(TAG, "sendMusicInfo, data = " + Arrays.toString(data));
        // Builds the header mtk_msctrl msctrl_apk 0 0 followed by the payload's byte count and a
        // trailing space, and passes the payload separately. For example, E FF is 4 bytes, so the
        // header ends in 0 0 4.
        StringBuilder cmd = new StringBuilder(MSCTRL_PREFIX);
        cmd.append(" ");
        cmd.append(MSCTRL_APK_TAG);
        cmd.append(" ");
        cmd.append(0);
        cmd.append(" ");
        cmd.append(0);
        cmd.append(" ");
        cmd.append(data.length);
        cmd.append(" ");
        String cmdStr = cmd.toString();
        send(cmdStr, data, true, false, 0);
    }

    public void setMusicApp(String musicApp) {
        // The package name is matched against MEDIA_BUTTON receivers in sendKeyToMusicApp. It is
        // used only when there is no AudioManager, and null selects the untargeted broadcast.
        this.musicAppName = musicApp;
    }

    @Override
    public void tearDown() {
        super.tearDown();
    }
}
