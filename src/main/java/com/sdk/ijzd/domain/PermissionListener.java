/*
 * Reports that the permissions were granted, or gives the list of those that were denied.
 */
package com.sdk.ijzd.domain;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
