/*
 * Sends VXP install, uninstall, delete, listing and permission requests to a connected watch
 * through the inherited Controller transport, and turns the watch's text replies into listener
 * callbacks. The public request methods (all but the send override) first append a one-entry map
 * of name to request kind onto vxpQueue. They then build a header with prepareCommand and transmit
 * it with sendPending. For most reply codes, onReceive removes the queue head to decide how to
 * read the reply, so replies are matched to requests by order alone. Listeners live in one static
 * set, and connection changes either reset the queue or trigger the CTA check.
 */
package com.mediatek.wearable;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class VxpInstallController extends Controller {
	// command id
	private static final int CMD_INSTALL = 2;
	private static final int CMD_UNINSTALL = 3;
	private static final int CMD_LIST_STATUS = 4;
	private static final int CMD_ALL_UNINSTALL = 5;
	private static final int CMD_DELETE = 6;
	private static final int CMD_ALL_LIST = 7;
	private static final int CMD_GET_PERMISSION = 8;
	private static final int CMD_SET_PERMISSION = 9;
	// status
	private static final int STATUS_OK_VALUE = 1;
	private static final int REQ_STATUS_CODE = -2;
	// install
	private static final int RESULT_INSTALL_FAILED = -3;
	private static final int RESULT_INSTALL_OK_CODE = 3;
	// uninstall
	private static final int REQ_UNINSTALL_CODE = -1;
	private static final int RESULT_UNINSTALL_OK_CODE = -101;
	// uninstall all
	private static final int REQ_ALL_UNINSTALL_CODE = -4;
	private static final int RESULT_ALL_UNINSTALL_CODE = -104;
	// delete
	private static final int REQ_DELETE_CODE = -6;
	private static final int RESULT_DELETE_CODE = -106;
	// get/set permission
	private static final int REQ_GET_PERMISSION_CODE = 7;
	private static final int RESULT_PERM_STATUS_CODE = -107;
	private static final int REQ_SET_PERMISSION_CODE = 8;
	private static final int VXP_PERM_SET_ERROR_CODE = -108;

	public static final int SMARTWATCH_VXP_TYPE_INSTALL = 1;
	public static final int SMARTWATCH_VXP_TYPE_PUSHONLY = 2;

	private static final String TAG = "[wearable]VxpInstallController";
	private static final String LOG_TAG_NAME = "VxpInstallController";
	private static final String RECEIVER_TAG = "mre_installer";
	private static final String SMARTWATCH_DEST = "smartwatch";

	private static VxpInstallController instance;

	/**
	 * Static, so every caller of addListener and getListeners shares this one set; each callback
	 * loop casts its elements to VxpControllerChangeListener, so only such objects may be stored
	 * here.
	 */
	private static HashSet listeners = new HashSet();

	/**
	 * Single slot filled by prepareCommand and read by sendPending; each prepare overwrites the
	 * previous one, so every prepare must be followed by its send before the next prepare.
	 */
	private String pendingCommand = new String();
	private byte[] pendingData = null;
	/**
	 * Outstanding requests in order: each element is a HashMap with one entry whose key is the VXP
	 * name ("" for whole-watch requests, or a space-separated list for status queries) and whose
	 * value is a CMD_ constant; onReceive consumes index 0 per matched reply.
	 */
	private ArrayList vxpQueue = new ArrayList();
	/**
	 * Set only by the reply to sendCheckCta, so it stays false until such a reply arrives.
	 */
	private boolean ctaSupported = false;

	/**
	 * Registers "mre_installer" as the only receiver tag; onReceive compares the first token of
	 * every reply against this set to accept or drop it.
	 */
	private VxpInstallController() {
		super(LOG_TAG_NAME, 8);
		HashSet localHashSet = new HashSet();
		localHashSet.add(RECEIVER_TAG);
		super.setReceiverTags(localHashSet);
	}

	/**
	 * Builds the header as five space-terminated tokens, e.g. ("mre_installer", "smartwatch", -4,
	 * 0, 3, ...) gives "mre_installer smartwatch -4 0 3 "; cmd_arg_len is whatever the caller
	 * passes and is not checked against data.
	 */
	private void prepareCommand(String r, String d, int cmd_id, int cmd_index, int cmd_arg_len, byte[] data) {
		StringBuilder pending = new StringBuilder();
		pending.append(new StringBuilder(String.valueOf(r)).append(" ").toString());
		pending.append(new StringBuilder(String.valueOf(d)).append(" ").toString());
		pending.append(new StringBuilder(String.valueOf(cmd_id)).append(" ").toString());
		pending.append(new StringBuilder(String.valueOf(cmd_index)).append(" ").toString());
		pending.append(new StringBuilder(String.valueOf(cmd_arg_len)).append(" ").toString());
		this.pendingData = data;
		this.pendingCommand = pending.toString();
	}

	/**
	 * Sends whatever prepareCommand last stored, with request id 0; transport exceptions are
	 * printed and swallowed, so callers get no failure signal and the queue entry already added
	 * for that request stays in vxpQueue.
	 */
	private void sendPending(boolean asNewSession, boolean highPriority) {
		int requestId = 0;
		try {
			super.send(this.pendingCommand, this.pendingData, asNewSession, highPriority, requestId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void addListener(VxpControllerChangeListener r) {
		listeners.add(r);
	}

	/**
	 * Sends the five-byte payload "9 cta" under command 9 without queuing anything; its reply is
	 * recognized by code 9 or -109 in onReceive before the queue is touched.
	 */
	private void sendCheckCta() {
		Log.i(TAG, "sendCheckCTA()");
		String command = "9 cta";
		prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, CMD_SET_PERMISSION, 0, command.length(), command.getBytes());
		sendPending(false, false);
	}

	/**
	 * Lazily creates the single instance on first call; later calls return the same object.
	 */
	public static VxpInstallController getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new VxpInstallController();
		return instance;
	}

	public static HashSet getListeners() {
		return listeners;
	}

	public static void removeListener(VxpControllerChangeListener r) {
		listeners.remove(r);
	}

	public boolean isCTASupported() {
		return this.ctaSupported;
	}

	/**
	 * Listeners hear the new state before any local reaction. State 5 replaces the queue with an
	 * empty list, dropping entries for requests still awaiting replies; state 3 sends the CTA
	 * check only when the remote device reports version 331 or higher.
	 */
	@Override
	public void onConnectionStateChange(int conState) {
		super.onConnectionStateChange(conState);
		Iterator listenerIter = getListeners().iterator();
		while (listenerIter.hasNext()) {
			((VxpControllerChangeListener) listenerIter.next()).notifyConnectionChanged(conState);
		}
		if (conState == 5) {
			this.vxpQueue = new ArrayList();
		}
		if (conState == 3 && WearableManager.getInstance().getRemoteDeviceVersion() >= 331) {
			sendCheckCta();
		}
	}

	@Override
	public void onProgress(float prog) {
		super.onProgress(prog);
		Iterator listenerIter = listeners.iterator();
		while (listenerIter.hasNext()) {
			((VxpControllerChangeListener) listenerIter.next()).notifyProgressChanged(prog);
		}
	}

	/**
	 * Replies are space-separated text: token 0 must be a registered receiver tag, otherwise the
	 * reply is ignored, and token 1 is an integer code. Codes 3, 9 and -109 are handled without
	 * consuming the queue; every other code pops the queue head to learn which request it answers.
	 */
	@Override
	public void onReceive(byte[] response) {
		String responseStr = new String(response);
		String[] responseParts = responseStr.split(" ");
		Log.i(TAG, "onReceive, command = " + responseStr + ", mVxpQueue = " + vxpQueue.toString());
		HashSet receiverSet = getReceiverTags();
		if (receiverSet.contains(responseParts[0])) {
			int responseCode = Integer.parseInt(responseParts[1]);
			switch (responseCode) {
			// Code 3 is reported as a successful uninstall-all and leaves vxpQueue unchanged.
			case 3: {
				Iterator listenerIter = getListeners().iterator();
				while (listenerIter.hasNext()) {
					((VxpControllerChangeListener) listenerIter.next()).notifyAllVxpUninstallResult(true);
				}
				return;
			}
			// Code 9 sets ctaSupported true; -109 sets it false.
			case CMD_SET_PERMISSION: // reply to the CTA check
			case -109: {
				if (Integer.parseInt(responseParts[1]) == CMD_SET_PERMISSION) {
					this.ctaSupported = true;
				} else {
					this.ctaSupported = false;
				}
				return;
			}
			// Only codes other than 3, 9 and -109 reach here, so the inner switch never sees those
			// values as result.
			default: {
				String vxpName = "";
				Map.Entry entry;
				int requestType = -1;
				try {
					// If the queue is empty, remove(0) throws; the catch resets the queue and
					// requestType stays -1, which matches no inner case, so the reply is logged
					// and dropped with no callback.
					Iterator queueIter = ((HashMap) this.vxpQueue.remove(0)).entrySet().iterator();
					if (queueIter.hasNext()) {
						entry = (Map.Entry) queueIter.next();
						vxpName = (String) entry.getKey();
						requestType = (Integer) entry.getValue();
					}
				} catch (IndexOutOfBoundsException ex) {
					this.vxpQueue = new ArrayList();
					ex.printStackTrace();
				}
				int result = Integer.parseInt(responseParts[1]);
				switch (requestType) {
				case CMD_INSTALL: {
					// True for -3 or any non-negative code, e.g. 0 or 3 gives true while -101
					// gives false.
					boolean isInstalled = (result == 1 || result == -3 || result >= 0);
					Iterator listenerIter = getListeners().iterator();
					while (listenerIter.hasNext()) {
						((VxpControllerChangeListener) listenerIter.next()).notifyVxpInstallResult(vxpName, isInstalled,
								result);
					}
					break;
				}
				case CMD_UNINSTALL: {
					// False only for -101; e.g. -1 or 0 both yield true.
					boolean success = (result == -1 || result != RESULT_UNINSTALL_OK_CODE);
					Iterator listenerIter = getListeners().iterator();
					while (listenerIter.hasNext()) {
						((VxpControllerChangeListener) listenerIter.next()).notifyVxpUninstallResult(vxpName, success);
					}
					break;
				}
				case CMD_LIST_STATUS: {
					// The queued key is the string given to sendGetVxpStatus, split on spaces into
					// names; ids come from token 2 onward, e.g. "mre_installer -2 1 0" gives ids
					// {1, 0}. Both arrays are passed on without checking that their lengths agree.
					String[] vxpNames = vxpName.split(" ");
					Integer[] vxpIds = new Integer[responseParts.length - 2];
					for (int i = 0; i < responseParts.length - 2; ++i) {
						vxpIds[i] = Integer.parseInt(responseParts[i + 2]);
					}
					Iterator listenerIter = getListeners().iterator();
					while (listenerIter.hasNext()) {
						((VxpControllerChangeListener) listenerIter.next()).notifyVxpListStatus(vxpNames, vxpIds);
					}
					break;
				}
				case CMD_ALL_LIST: {
					// Every token after the code is taken as a name; a reply holding only tag and
					// code gives an empty array.
					String[] vxpNames = new String[responseParts.length - 2];
					for (int i = 0; i < responseParts.length - 2; ++i) {
						vxpNames[i] = responseParts[i + 2];
					}
					Iterator listenerIter = getListeners().iterator();
					while (listenerIter.hasNext()) {
						((VxpControllerChangeListener) listenerIter.next()).notifyAllVxpList(vxpNames);
					}
					break;
				}
				case CMD_ALL_UNINSTALL: {
					// False only for -104.
					boolean success = (result == -4 || result != -104);
					Iterator listenerIter = getListeners().iterator();
					while (listenerIter.hasNext()) {
						((VxpControllerChangeListener) listenerIter.next()).notifyAllVxpUninstallResult(success);
					}
					break;
				}
				case CMD_DELETE: {
					// False only for -106.
					boolean success = (result == -6 || result != -106);
					Iterator listenerIter = getListeners().iterator();
					while (listenerIter.hasNext()) {
						((VxpControllerChangeListener) listenerIter.next()).notifyDeleteResult(vxpName, success);
					}
					break;
				}
				case CMD_GET_PERMISSION: {
					boolean success = true;
					int data1 = 0;
					int data2 = 0;
					// Code 7 carries two hex words in tokens 2 and 3; parsing through Long and
					// then intValue keeps all 32 bits, so "FFFFFFFF" becomes -1. Code -107 reports
					// failure, and any other code reports success with both values left at 0.
					if (result == REQ_GET_PERMISSION_CODE) {
						data1 = Long.valueOf(responseParts[2], 16).intValue();
						data2 = Long.valueOf(responseParts[3], 16).intValue();
					} else if (result == -107) {
						success = false;
					}
					Iterator listenerIter = getListeners().iterator();
					while (listenerIter.hasNext()) {
						((VxpControllerChangeListener) listenerIter.next()).notifyVxpPermissionStatus(vxpName, success,
								data1, data2);
					}
					break;
				}
				case CMD_SET_PERMISSION: {
					// False only for -108.
					boolean success = (result == REQ_SET_PERMISSION_CODE || result != -108);
					Iterator listenerIter = getListeners().iterator();
					while (listenerIter.hasNext()) {
						((VxpControllerChangeListener) listenerIter.next()).notifyVxpPermissionSettingResult(vxpName,
								success);
					}
					break;
				}
				}
				break;
			}
			}
		}
	}

	/**
	 * Wraps the inherited send so transport exceptions are printed instead of propagated to the
	 * caller.
	 */
	@Override
	public void send(String msg, byte[] data, boolean isNewSession, boolean highPriority, int requestId) {
		try {
			super.send(msg, data, isNewSession, highPriority, requestId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Queued under an empty name; the payload "-4 " is 3 bytes and, like the other queued
	 * requests, opens a new session.
	 */
	public void sendAllVxpUninstall() {
		Log.i(TAG, "sendAllVxpUninstall()");
		HashMap type = new HashMap();
		type.put("", CMD_ALL_UNINSTALL);
		this.vxpQueue.add(type);
		String command = "-4 ";

		prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, REQ_ALL_UNINSTALL_CODE, 0, command.length(), command.getBytes());
		sendPending(true, false);
	}

	/**
	 * The header uses command id 5 with payload "5 ", while the queue records CMD_ALL_LIST, so the
	 * reply is decoded as a list of names.
	 */
	public void sendGetAllVxpInfo() {
		Log.i(TAG, "sendGetAllVxpInfo()");
		HashMap vxpData = new HashMap();
		vxpData.put("", CMD_ALL_LIST);
		this.vxpQueue.add(vxpData);
		String command = "5 ";

		prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, 5, 0, command.length(), command.getBytes());
		sendPending(true, false);
	}

	/**
	 * Payload "7 name" under header id 7; the reply is decoded by the CMD_GET_PERMISSION branch.
	 */
	public void sendGetVxpPermission(String vxpName) {
		Log.i(TAG, "sendGetVxpPermission(), vxpName = " + vxpName);
		HashMap vxpData = new HashMap();
		vxpData.put(vxpName, CMD_GET_PERMISSION);
		this.vxpQueue.add(vxpData);
		String command = "7 " + vxpName;

		prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, 7, 0, command.length(), command.getBytes());
		sendPending(true, false);
	}

	/**
	 * vxpName may hold several space-separated names, because the reply branch splits it; the
	 * payload ends in a space, e.g. "-2 a b ".
	 */
	public void sendGetVxpStatus(String vxpName) {
		Log.i(TAG, "sendGetVxpStatus(), vxpList = " + vxpName);
		HashMap vxpData = new HashMap();
		vxpData.put(vxpName, CMD_LIST_STATUS);
		this.vxpQueue.add(vxpData);
		String command = "-2 " + vxpName + " ";

		prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, REQ_STATUS_CODE, 0, command.length(), command.getBytes());
		sendPending(true, false);
	}

	/**
	 * The permission is written as eight uppercase hex digits, e.g. 255 gives "8 name 000000FF"
	 * and -1 gives "8 name FFFFFFFF".
	 */
	public void sendSetVxpPermission(String vxpName, int vxpPerm) {
		Log.i(TAG,
				"sendSetVxpPermission(), vxpName = " + vxpName + ", permValue = " + String.format("%08x", vxpPerm));
		HashMap vxpData = new HashMap();
		vxpData.put(vxpName, CMD_SET_PERMISSION);
		this.vxpQueue.add(vxpData);
		String commandInfo = new StringBuilder("8 ").append(vxpName).append(" ").toString();
		if (vxpPerm == 0) {
			commandInfo = new StringBuilder(String.valueOf(commandInfo)).append("00000000").toString();
		} else {
			commandInfo = new StringBuilder(String.valueOf(commandInfo))
					.append(String.format("%08X", vxpPerm)).toString();
		}
		prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, 8, 0, commandInfo.length(), commandInfo.getBytes());
		sendPending(true, false);
	}

	/**
	 * Payload "-6 name" under header id -6.
	 */
	public void sendVxpDelete(String vxpName) {
		Log.i(TAG, "sendVxpDelete(), vxpName = " + vxpName);
		HashMap vxpData = new HashMap();
		vxpData.put(vxpName, CMD_DELETE);
		this.vxpQueue.add(vxpData);

		String command = "-6 " + vxpName;
		prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, -6, 0, command.length(), command.getBytes());
		sendPending(true, false);
	}

	/**
	 * Sends two frames: index 0 carries "length name", e.g. 1024 bytes named "app.vxp" gives "1024
	 * app.vxp" (12 chars), and index 1 carries the raw data. data must be non-null because its
	 * length is read. SMARTWATCH_VXP_TYPE_INSTALL uses command id 0; any other type uses -3.
	 */
	public void sendVxpInstall(String vxpName, byte[] data, int type) {
		Log.i(TAG, "sendVxpInstall(), vxpName = " + vxpName + ", vxpType = " + type);
		HashMap vxpData = new HashMap();
		vxpData.put(vxpName, CMD_INSTALL);
		this.vxpQueue.add(vxpData);
		String step0 = new StringBuilder(String.valueOf(data.length)).append(" ").append(vxpName)
				.toString();
		int step0Length = step0.length();
		if (type == SMARTWATCH_VXP_TYPE_INSTALL) {
			prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, 0, 0, step0Length, step0.getBytes());
			sendPending(false, false);
			prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, 0, 1, data.length, data);
		} else {
			prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, RESULT_INSTALL_FAILED, 0, step0.length(), step0.getBytes());
			sendPending(false, false);
			prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, RESULT_INSTALL_FAILED, 1, data.length, data);
		}
		// Only the data frame opens a new session and is marked high priority; the header frame
		// sent just before it used neither.
		sendPending(true, true);
	}

	/**
	 * Same two-frame sequence, but for the install type the header also carries the permission as
	 * a third token, e.g. "1024 app.vxp 000000FF"; any other type ignores vxpPerm.
	 */
	public void sendVxpInstall(String vxpName, byte[] data, int type, int vxpPerm) {
		Log.i(TAG, "sendVxpInstall(), vxpName = " + vxpName + ", vxpType = " + type + ", permValue = "
				+ String.format("%08x", vxpPerm));
		HashMap vxpData = new HashMap();
		vxpData.put(vxpName, CMD_INSTALL);
		this.vxpQueue.add(vxpData);
		String step0 = new StringBuilder(String.valueOf(data.length)).append(" ").append(vxpName)
				.toString();
		if (type == SMARTWATCH_VXP_TYPE_INSTALL) {
			if (vxpPerm == 0) {
				step0 = new StringBuilder(String.valueOf(step0)).append(" 00000000").toString();
			} else {
				step0 = new StringBuilder(String.valueOf(step0)).append(" ")
						.append(String.format("%08X", vxpPerm)).toString();
			}
			prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, 0, 0, step0.length(), step0.getBytes());
			sendPending(false, false);
			prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, 0, 1, data.length, data);
		} else {
			prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, RESULT_INSTALL_FAILED, 0, step0.length(), step0.getBytes());
			sendPending(false, false);
			prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, RESULT_INSTALL_FAILED, 1, data.length, data);
		}
		sendPending(true, true);
	}

	/**
	 * Payload "-1 name" under header id -1.
	 */
	public void sendVxpUnInstall(String vxpName) {
		Log.i(TAG, "sendVxpUnInstall(), vxpName = " + vxpName);
		HashMap vxpData = new HashMap();
		vxpData.put(vxpName, CMD_UNINSTALL);
		this.vxpQueue.add(vxpData);
		String step0 = "-1 " + vxpName;
		
		prepareCommand(RECEIVER_TAG, SMARTWATCH_DEST, REQ_UNINSTALL_CODE, 0, step0.length(), step0.getBytes());
		sendPending(true, false);
	}
}
