/*
 * Holds process-wide wearable link settings in static fields with built-in defaults, which other
 * code reads through static getters. init either restores the defaults when the resource id is 0,
 * or walks an XML resource whose root element must be wearable_config. In that XML it applies each
 * bool, int or string element whose first attribute is "name". Besides its own fields, init writes
 * the GattUuids UUIDs and the PedometerClient notify interval. Numeric settings are clamped to
 * fixed ranges, and a parse error stops reading while keeping the values already applied.
 */
package com.mediatek.wearable;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.Log;

import com.mediatek.leprofiles.pdms.PedometerClient;

import java.io.IOException;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WearableConfig { 
	private static String sppUuid = "00001101-0000-1000-8000-00805F9B34FB";
	private static boolean bluetoothGattAutoConnect = false;
	private static int gattValueSizeKK = 20;
	private static int gattValueSizeLMN = 20; 
	private static boolean gattWriteNoResponse = false;
	private static int gattReconnectTime = 60;
	private static String deviceManufacturer = "";
	private static boolean enableGattProfileInSppMode = true;
	private static String mtuBlackList = "";
	private static boolean notificationIconInGatt = true;
	private static boolean gattAutoReconnect = true;
	private static final String TAG = "[wearable]" + "WearableConfig";

	/**
	 * Advances to the next start tag, or stops at end of document, passing over text, end tags and
	 * other events.
	 */
	private static final void skipToStartTag(XmlPullParser parser)
	        throws IOException, XmlPullParserException {
	    int type;
	    while ((type=parser.next()) != XmlPullParser.START_TAG
	               && type != XmlPullParser.END_DOCUMENT) {
	        ;
	    }
	}
	/**
	 * Same scan, then throws unless the first start tag found has the expected name; init's catch
	 * turns that into a log entry with no setting changed.
	 */
	private static final void requireStartTag(XmlPullParser parser, String firstElementName)
    throws IOException, XmlPullParserException {

	    int type;
		    while ((type=parser.next()) != XmlPullParser.START_TAG
		               && type != XmlPullParser.END_DOCUMENT) {
		        ;
		    }
	    if (type != XmlPullParser.START_TAG) {
	        throw new XmlPullParserException("No start tag found");
	    }
	
	    if (!parser.getName().equals(firstElementName)) {
	        throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() +
	                                         ", expected " + firstElementName);
	    }
	}
	public static boolean isEnableGattProfileInSppMode() {
		return enableGattProfileInSppMode;
	}

	public static boolean isBluetoothGattAutoConnect() {
		return bluetoothGattAutoConnect;
	}

	public static String getSppUuid() {
		return sppUuid;
	}

	public static int getGattValueSizeKK() {
		return gattValueSizeKK;
	}
	
	public static int getGattValueSizeLMN() {
		return gattValueSizeLMN;
	}
	
	public static int getGattReconnectTime() {
		return gattReconnectTime;
	}
	
	public static String getDeviceManufacturer() {
		return deviceManufacturer;
	}
	
	public static boolean isGattWriteNoResponse() {      
		return gattWriteNoResponse;
	}
	
	public static boolean isGattAutoReconnect() {      
		return gattAutoReconnect;
	}
	
	/**
	 * The blacklist is a comma-separated list matched whole and case-insensitively against
	 * Build.MODEL; items are not trimmed, so in "A, B" the second item " B" does not match model
	 * "B". An empty or null list or model returns false.
	 */
	public static boolean isRequestMtuBlackListed() {
		String model = Build.MODEL;
		Log.d(TAG, "isRequestMTUBlackList, model=" + model + " Manufacturer=" + Build.MANUFACTURER + " product=" + Build.PRODUCT);
		if ( mtuBlackList != null && 
				!mtuBlackList.isEmpty() && 
				model != null &&
				!model.isEmpty()) {
			String []list = mtuBlackList.split(",");
			if (list.length > 0) {
			    Log.d(TAG, "isRequestMTUBlackList, list length=" + list.length);
				for (String item:list) {
					if (item != null) {						
						Log.d(TAG, "isRequestMTUBlackList, item=" + item);
						if (item.equalsIgnoreCase(model)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Resource id 0 resets all fields plus the GattUuids and PedometerClient values and returns;
	 * otherwise settings absent from the XML keep their current values rather than the defaults.
	 */
	public static void init(Context ctx, int resId) {
		Log.d(TAG , "init resID =" + resId);
		if (resId == 0) {
			sppUuid = "00001101-0000-1000-8000-00805F9B34FB";
			GattUuids.dogpUuid = UUID.fromString("000018A0-0000-1000-8000-00805F9B34FB");
			GattUuids.dogpReadUuid = UUID.fromString("00002AA0-0000-1000-8000-00805F9B34FB");
			GattUuids.dogpWriteUuid = UUID.fromString("00002AA1-0000-1000-8000-00805F9B34FB");
			gattValueSizeKK = 20;
			gattValueSizeLMN = 20; 
			PedometerClient.sPDMS_notify_interval = 10;
			gattReconnectTime = 60;
			deviceManufacturer = "";
			enableGattProfileInSppMode = true;
			mtuBlackList = "";
			notificationIconInGatt = true;	
			gattAutoReconnect = true;
			gattWriteNoResponse = false;
			bluetoothGattAutoConnect = false;
			return;
		}
		
		XmlResourceParser parser = null;
		try {
			parser = ctx.getResources().getXml(resId);
			requireStartTag( parser ,"wearable_config" );
			while (true) {
				// At end of document getName returns null, which ends the loop.
				skipToStartTag(parser);
				String tagName = parser.getName();
				if (tagName == null) {
					break;
				}
				// val holds the first attribute's name and name holds that attribute's value, so
				// <bool name="x">true</bool> gives val "name" and name "x".
				String val = parser.getAttributeName(0);
				String name = parser.getAttributeValue(0);
				String value = null;
				// value is the element's text; an empty element leaves it null, which turns bool
				// settings false and makes Integer.parseInt throw, abandoning the rest of the
				// file.
				if (parser.next() == XmlResourceParser.TEXT) {
					value = parser.getText();
				} 				
				Log.d(TAG, "tag: " + tagName + " value: " + name + " - " +value);
				if ("name".equalsIgnoreCase(val)) {
					if ("bool".equals(tagName)) {
						if ("enable_gatt_profile_in_spp_mode".equalsIgnoreCase(name)) {
							enableGattProfileInSppMode = "true".equalsIgnoreCase(value);
						} else if ("notification_icon_in_gatt".equalsIgnoreCase(name)) {
							notificationIconInGatt = "true".equalsIgnoreCase(value);
						} else if ("enable_gatt_auto_reconnect".equalsIgnoreCase(name)) {
							gattAutoReconnect = "true".equalsIgnoreCase(value);
						} else if ("gatt_write_no_response".equalsIgnoreCase(name)) {
							gattWriteNoResponse = "true".equalsIgnoreCase(value);
						} else if ("bluetoothgatt_auto_connect".equalsIgnoreCase(name)) {
							bluetoothGattAutoConnect = "true".equalsIgnoreCase(value);
						}
					} else if ("int".equals(tagName)) {
						if ("gatt_value_size_for_KK".equalsIgnoreCase(name)) {
							gattValueSizeKK = Integer.parseInt(value);
							// Clamped to 20..509, e.g. 600 becomes 509 and 10 becomes 20.
							if (gattValueSizeKK > 509) {
								gattValueSizeKK = 509;
							} else if (gattValueSizeKK < 20){
								gattValueSizeKK = 20;
							}
						} else if ("gatt_value_size_for_LMN".equalsIgnoreCase(name)) {
							gattValueSizeLMN = Integer.parseInt(value);
							if (gattValueSizeLMN > 509) {
								gattValueSizeLMN = 509;
							} else if (gattValueSizeLMN < 20){
								gattValueSizeLMN = 20;
							}
						} else if ("PDMS_notify_interval".equalsIgnoreCase(name)) {
							PedometerClient.sPDMS_notify_interval = Integer.parseInt(value);
							// Clamped to 1..60, e.g. 0 becomes 1.
							if (PedometerClient.sPDMS_notify_interval > 60) {
								PedometerClient.sPDMS_notify_interval = 60;
							} else if (PedometerClient.sPDMS_notify_interval < 1){
								PedometerClient.sPDMS_notify_interval = 1;
							}
						} else if ("gatt_reconnect_time".equalsIgnoreCase(name)) {
							gattReconnectTime = Integer.parseInt(value);
							// Clamped to 30..3600, e.g. 5 becomes 30.
							if (gattReconnectTime > 3600) {
								gattReconnectTime = 3600;
							} else if (gattReconnectTime < 30) {
								gattReconnectTime = 30;
							}
						}
					} else if ("string".equals(tagName)) {
						if ("spp_uuid".equalsIgnoreCase(name)) {
							// String values are stored unchecked, while UUID.fromString throws on
							// malformed text and so ends the parse.
							sppUuid = value;
						} else if ("dogp_uuid".equalsIgnoreCase(name)) {
							GattUuids.dogpUuid = UUID.fromString(value);
						} else if ("dogp_read_uuid".equalsIgnoreCase(name)) {
							GattUuids.dogpReadUuid = UUID.fromString(value);
						} else if ("dogp_write_uuid".equalsIgnoreCase(name)) {
							GattUuids.dogpWriteUuid = UUID.fromString(value);
						} else if ("Device_Manufacturer".equalsIgnoreCase(name)) {
							deviceManufacturer = value;							
						} else if ("GATT_RequestMTU_BlackList".equalsIgnoreCase(name)) {
							mtuBlackList = value;				
						} 
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are only logged; settings applied before the failure stay in effect.
			Log.e(TAG, "load wearable config caught " , e);
		} finally {
			// The parser is closed on every path, including after a caught exception.
			if (parser != null) {
				parser.close();
			}
		}
	}
	public static boolean isSupportNotiIcon() {
		return notificationIconInGatt;
	}
}
