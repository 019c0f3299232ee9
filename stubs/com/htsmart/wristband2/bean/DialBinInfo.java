/* Stand-in for the FitCloud band SDK (not served): the band's dial: its screen type and the dial tool's version. */
package com.htsmart.wristband2.bean;

public class DialBinInfo {
    private int lcd;
    private String toolVersion;

    public DialBinInfo(int lcd, String toolVersion) {
        this.lcd = lcd;
        this.toolVersion = toolVersion;
    }

    public int getLcd() {
        return lcd;
    }

    public String getToolVersion() {
        return toolVersion;
    }
}
