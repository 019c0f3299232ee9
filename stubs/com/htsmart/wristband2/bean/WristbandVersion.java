/* Stand-in for the FitCloud band SDK (not served): the band's firmware version as it reports it. */
package com.htsmart.wristband2.bean;

public class WristbandVersion {
    private String rawVersion;

    public WristbandVersion(String rawVersion) {
        this.rawVersion = rawVersion;
    }

    public String getRawVersion() {
        return rawVersion;
    }
}
