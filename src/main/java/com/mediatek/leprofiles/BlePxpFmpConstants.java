/*
 * Holds only int constants; GattFeaturFlags gives each GATT profile role its own bit.
 */
package com.mediatek.leprofiles;

/**
 * The constants of the proximity and find-me profiles.
 */
public class BlePxpFmpConstants {
	public class GattFeaturFlags {
		/**
		 * Each flag is a distinct bit, so several profiles combine with | into one mask for
		 * LocalBluetoothLEManager.init.
		 */
		public static final int FLAG_SUPPORT_FMP_CLIENT = 0x1;
		public static final int FLAG_SUPPORT_FMP_SERVER = 0x2;
		
		public static final int FLAG_SUPPORT_PXP_CLIENT = 0x4;
		
		public static final int FLAG_SUPPORT_BAS_CLIENT = 0x8;
		public static final int FLAG_SUPPORT_TIP_SERVER = 0x10;
		public static final int FLAG_SUPPORT_ANP_SERVER = 0x20;
		public static final int FLAG_SUPPORT_PDMS_CLIENT = 0x40;
		public static final int FLAG_SUPPORT_HR_CLIENT = 0x80;
		/**
		 * The highest flag is bit 8. For example, FLAG_SUPPORT_FMP_CLIENT |
		 * FLAG_SUPPORT_BAS_CLIENT is 0x1 | 0x8 = 0x9, and a mask is tested by ANDing it with one
		 * flag.
		 */
		public static final int FLAG_SUPPORT_TIME_FORMAT_SERVER = 0x100;
	}
}
