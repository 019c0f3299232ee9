/*
 * Singleton facade that turns a bit mask of supported Bluetooth LE profiles into references to the
 * matching GATT server and client proxy singletons, then forwards app calls to them. init stores
 * the context and runs initFramework, which fills each proxy field only when its flag bit is set
 * and starts a FrameworkInitThread after the server fields are assigned. Every forwarding method
 * checks its field for null first, so calls made before init, or for profiles left out of the
 * mask, do nothing. The static accessors read fields from whatever manager instance they are
 * given.
 */
package com.mediatek.leprofiles;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import app.util.AppHelper;
import com.mediatek.leprofiles.anp.AnpGattServerProxy;
import com.mediatek.leprofiles.bas.BatteryLevelClient;
import com.mediatek.leprofiles.bas.BatteryChangeListener;
import com.mediatek.leprofiles.fmppxp.CalibrateListener;
import com.mediatek.leprofiles.fmppxp.FmpGattClientProxy;
import com.mediatek.leprofiles.fmppxp.FmpGattServerProxy;
import com.mediatek.leprofiles.fmppxp.FmpServerAlerter;
import com.mediatek.leprofiles.fmppxp.PxpEventProcessor;
import com.mediatek.leprofiles.fmppxp.PxpGattClientProxy;
import com.mediatek.leprofiles.hr.HRListener;
import com.mediatek.leprofiles.hr.HeartRateClientProxy;
import com.mediatek.leprofiles.pdms.PedometerClient;
import com.mediatek.leprofiles.pdms.PDMSListener;
import com.mediatek.leprofiles.timeformat.TimeFormatGattServer;
import com.mediatek.leprofiles.tip.CtsGattServerProxy;

import java.util.ArrayList;

public class LocalBluetoothLEManager {
    private static final String TAG = "[refactorPxp][LocalBluetoothLEManager]";
    
	private Context mContext = null;
	private PxpGattClientProxy mPxpGattClient = null;
	private FmpGattClientProxy mFmpGattClient = null;
	private LeServer mFmpGattServer = null;
	private LeServer mCtsGattServer = null;
	private LeServer mAnpGattServer = null;
	private LeServer mTimeFormatServer = null;
	private BatteryLevelClient mBasGattClient = null;
	private BluetoothStatusListener mBluetoothStatusListener = null;
	private static LocalBluetoothLEManager sInstance = null;
	private Thread mFrameworkInitThread = null;
	/**
	 * Raw list holding the caller's own object, replaced wholesale by addCustomizedLeServers; it
	 * stays null until that method is called.
	 */
	private ArrayList mCustomizedLeServers = null;
	private HeartRateClientProxy mHeartRateClient = null;
	private PedometerClient	mPdmsClient = null;
	
	private LocalBluetoothLEManager() {
	}

	/**
	 * Synchronized lazy creation makes concurrent first calls share one instance; the fields
	 * themselves are read and written without this lock.
	 */
	public static synchronized LocalBluetoothLEManager getInstance() {
		if(sInstance == null) {
			sInstance = new LocalBluetoothLEManager();
		}
		
		return sInstance;
	}
	
	public static LeServer getFmpGattServer(LocalBluetoothLEManager manager) {
		return manager.mFmpGattServer;
	}
	
	public static void setBluetoothStatusListener(LocalBluetoothLEManager manager, BluetoothStatusListener listener) {
		manager.mBluetoothStatusListener = listener;
	}

	public static LeServer getCtsGattServer(LocalBluetoothLEManager manager) {
		return manager.mCtsGattServer;
	}
	
	public static LeServer getAnpGattServer(LocalBluetoothLEManager manager) {
		return manager.mAnpGattServer;
	}
	
	public static LeServer getTimeFormatServer(LocalBluetoothLEManager manager) {
		return manager.mTimeFormatServer;
	}
	
	public static ArrayList getCustomizedLeServers(LocalBluetoothLEManager manager) {
		return manager.mCustomizedLeServers;
	}
	
	public static BluetoothStatusListener getBluetoothStatusListener(LocalBluetoothLEManager manager) {
		return manager.mBluetoothStatusListener;
	}
	
	/**
	 * Each call starts another init thread and reassigns only the fields whose bits are set, so
	 * fields filled by an earlier call are not cleared.
	 */
	public void init(Context context, int leProfilesSupported) {
		mContext = context;
		AppHelper.logDebugConcat("supported profiles = ", leProfilesSupported, TAG);
		
		initFramework(mContext, leProfilesSupported);  
	}
	
	public void updatePxpParams(boolean alertEnabled, boolean LinkLossEnabled,
            int linklossLevel, int monitDura, boolean needRemoteAlert, int remoteRssi, int remoteTimeout) {
		// Only the alert flag is logged; the remaining parameters go to the PXP client unchanged.
		Log.d(TAG, "updatePxpParams + alertEnable = " + alertEnabled);
		if(mPxpGattClient != null) {
			mPxpGattClient.setPxpParameters(alertEnabled, LinkLossEnabled, linklossLevel,
	                monitDura, needRemoteAlert, remoteRssi, remoteTimeout);
		}
	}
	
    public void calibrateAlertThreshold(CalibrateListener mCalibrateListener, long txPower) {
		if(mPxpGattClient != null) {
			mPxpGattClient.calibrateAlertThreshold(mCalibrateListener, txPower);
		}
	}
    
    /**
     * Unlike the other forwarders, this one reaches the FMP server proxy through its singleton,
     * not through mFmpGattServer, so it works even without the FMP server bit, but it needs init
     * to have set mContext.
     */
    public void setCustomizedAlerter(FmpServerAlerter customizedAlerter) {
		if(mContext == null || customizedAlerter == null) {
			Log.e(TAG, "setCustomizedAlerter failed");
			return;
		}
		
		FmpGattServerProxy.getInstance(mContext).setCustomizedAlerter(customizedAlerter);
	}
    
    public void setCustomerPxpEventProcessor(PxpEventProcessor pxpEventProcessor) {
		if(mPxpGattClient != null) {
			mPxpGattClient.setCustomerPxpEventProcessor(pxpEventProcessor);
		}
	}
    
    public void setRssiPolisherParameters(int exchangeRssiNum, int rssiNumForCalculation, float rssiNumKb) {
		if(mPxpGattClient != null) {
			mPxpGattClient.setRssiPolisherParameters(exchangeRssiNum, rssiNumForCalculation, rssiNumKb);
		}
	}
    
    /**
     * The find-me status is recorded only when an FMP client exists, right after the request is
     * sent.
     */
    public 	void findTargetDevice(int alertLevel) {
		if(mFmpGattClient != null) {
			mFmpGattClient.findTarget(alertLevel);
			
			// Alert levels 1 and 2 both record find-me status 2; any other level, for example 0,
			// records status 1.
			if( (alertLevel == 2) || (alertLevel == 1) ){
                PxpFmStatusRegister.getInstance()
                                   .setFindMeStatus(2);
            } else {
                PxpFmStatusRegister.getInstance()
                .setFindMeStatus(1);

            }
		}
	}
    
    public void notifyPxpAlertChanged(int alertLevel) {
		if(mPxpGattClient != null) {
			mPxpGattClient.rangeAlertNotifyUxAndInformRemote(alertLevel);
		}
	}
    
    public final void stopRemotePxpAlert(BluetoothDevice device) {
		if(mPxpGattClient != null) {
			mPxpGattClient.stopRemoteAlert();
		}
	}
    
    /**
     * Replaces any earlier list rather than appending to it.
     */
    public void addCustomizedLeServers(ArrayList leServers) {
		mCustomizedLeServers = leServers;
	}
    
    public void registerBatteryLevelListener(BatteryChangeListener bateListener) {
		if(mBasGattClient != null) {
			mBasGattClient.registerBatteryChangeListener(bateListener);
		}
	}
	
	public void unregisterBatteryLevelListener() {
		if(mBasGattClient != null) {
			mBasGattClient.unregisterBatteryChangeListener();
		}
	}
	
	/**
	 * true maps to onBluetoothOn and false to onBluetoothOff; with no listener set, both cases are
	 * ignored.
	 */
	public void onBluetoothStatusChange(boolean enabled) {
		if(enabled) {
			if(mBluetoothStatusListener != null) {
				mBluetoothStatusListener.onBluetoothOn();
			}
		} else {
			if(mBluetoothStatusListener != null) {
				mBluetoothStatusListener.onBluetoothOff();
			}
		}
	}
	
	/**
	 * Each feature is tested with a bitwise AND against its own flag, so any mix of bits can be
	 * set in one call.
	 */
	private void initFramework(Context context, int serviceSupported) {
		AppHelper.logDebugConcat("[initFwk] mIsFwkInited is false, do init action: ", serviceSupported, TAG);

		/*gatt server*/
		if( (serviceSupported & BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_FMP_SERVER) > 0) {
			mFmpGattServer = FmpGattServerProxy.getInstance(context);
		}
		
		if( (serviceSupported & BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_TIP_SERVER) > 0) {
			mCtsGattServer = CtsGattServerProxy.getInstance(context);
		}
		
		if( (serviceSupported & BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_ANP_SERVER) > 0) {
			mAnpGattServer = AnpGattServerProxy.getInstance(context);
		}
		
		if( (serviceSupported & BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_TIME_FORMAT_SERVER) > 0) {
			mTimeFormatServer = TimeFormatGattServer.getInstance(context);
		}
		
		// The thread receives this manager after the four server fields are assigned, but before
		// any client field is set.
		mFrameworkInitThread = new FrameworkInitThread(this, context);
		mFrameworkInitThread.start();
		
		/*gatt client*/
		if( (serviceSupported & BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_PXP_CLIENT) > 0) {
			mPxpGattClient = PxpGattClientProxy.getInstance(context);
		}
		
		// The FMP client is also created when only the PXP client bit is set; for a mask with just
		// that bit, both mPxpGattClient and mFmpGattClient become non-null, so findTargetDevice
		// works in that setup.
		if( (serviceSupported & BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_FMP_CLIENT) > 0 ||
			    (serviceSupported & BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_PXP_CLIENT) > 0) {
				mFmpGattClient = FmpGattClientProxy.getInstance();
		}
		
		// Battery, heart rate and pedometer clients come from singletons that take no context,
		// unlike the PXP client.
		if( (serviceSupported & BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_BAS_CLIENT) > 0) {
			mBasGattClient = BatteryLevelClient.getInstance();
		}
		
		if( (serviceSupported & BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_HR_CLIENT) > 0) {
			mHeartRateClient = HeartRateClientProxy.getInstance();
			Log.d(TAG, "[initFwk][Fit] HeartRateClientProxy: " + mHeartRateClient);
		}
		
		if( (serviceSupported & BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_PDMS_CLIENT) > 0) {
			mPdmsClient = PedometerClient.getInstance();
			Log.d(TAG, "[initFwk][Fit] PedometerClient: " + mPdmsClient);
		}
	}

	/**
	 * The log line also prints the client reference, which shows null when HR support was not in
	 * the init mask.
	 */
	public void registerHRListener(HRListener hrProvider) {
		Log.d(TAG, "[Fit]registerHRListener: " + hrProvider + " " + mHeartRateClient);
		if (mHeartRateClient != null) {
			mHeartRateClient.registerHRListener(hrProvider);
		}
	}

	public void unregisterHRListener() {
		if (mHeartRateClient != null) {
			mHeartRateClient.unregisterHReListener();
		}
	}

	/**
	 * The listener is passed on only when the pedometer client bit was set at init; otherwise the
	 * call is just logged.
	 */
	public void registerPDMSListener(PDMSListener hrProvider) {
		Log.d(TAG, "[Fit]registerPDMSListenern: " + hrProvider + " " + mPdmsClient);
		if (mPdmsClient != null) {
			mPdmsClient.registerPDMSListener(hrProvider);
		}
	}

	/**
	 * Takes no argument, so it clears whatever listener the pedometer client currently holds.
	 */
	public void unregisterPDMSListener() {
		if (mPdmsClient != null) {
			mPdmsClient.unregisterPDMSListener();
		}
	}	
}
