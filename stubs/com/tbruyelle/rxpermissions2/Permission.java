/*
 * Stand-in for RxPermissions' Permission: the name, whether it is granted, and whether a
 * rationale should be shown.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean rationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = rationale;
    }
}
