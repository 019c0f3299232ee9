/* Stand-in for the FitCloud band SDK (not served): the band's configuration. */
package com.htsmart.wristband2.bean;

public class WristbandConfig {
    private WristbandVersion wristbandVersion;

    public WristbandConfig(WristbandVersion wristbandVersion) {
        this.wristbandVersion = wristbandVersion;
    }

    public WristbandVersion getWristbandVersion() {
        return wristbandVersion;
    }
}
