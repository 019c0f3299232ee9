/*
 * Groups plain integer constants for the time profile: state, field, time-reason, time-value and
 * flag values, with no behaviour attached.
 */
package com.mediatek.leprofiles.tip;

public class TipConstants {

    public static final int STATE_0 = 0x0000;
    public static final int STATE_1 = 0x0000;
    
    /** The value of Field_0 and Field_255.*/
    public static final int FIELD_0 = 0x00;
    /**
     * 0xff is 255, the largest value an unsigned byte holds.
     */
    public static final int FIELD_255 = 0xff;
    
    /** The value of Time Reason 0~6.*/
    public static final int TIME_REASON_0 = 0;
    public static final int TIME_REASON_1 = 1;
    public static final int TIME_REASON_2 = 2;
    public static final int TIME_REASON_3 = 3;
    public static final int TIME_REASON_4 = 4;
    public static final int TIME_REASON_5 = 5;
    public static final int TIME_REASON_6 = 6;
    

    /** The Time Value 255 and 254.*/  
    public static final int TIME_VALUE_254 = 0x00fe;
    public static final int TIME_VALUE_255 = 0x00ff;
    
    /** The Flag 0~8.*/
    public static final int FLAG_0 = 0;
    /**
     * FLAG_1 to FLAG_8 are each a single distinct bit, so they can be combined with OR and tested
     * with AND, while FLAG_0 has no bit set.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
}
