/* Stand-in for the MediaTek Wearable SDK (not served): hears watch-app installs. */
package com.mediatek.wearable;

public interface VxpControllerChangeListener {
    void notifyConnectionChanged(int state);

    void notifyProgressChanged(float progress);

    void notifyAllVxpUninstallResult(boolean success);

    void notifyVxpInstallResult(String name, boolean installed, int result);

    void notifyVxpUninstallResult(String name, boolean success);

    void notifyVxpListStatus(String[] names, Integer[] ids);

    void notifyAllVxpList(String[] names);

    void notifyDeleteResult(String name, boolean success);

    void notifyVxpPermissionStatus(String name, boolean success, int data1, int data2);

    void notifyVxpPermissionSettingResult(String name, boolean success);
}
