package com.zenvonia.p2pComm.tools.CustomPermissionTools;

/** What PermissionActivity reports for a request. */
public interface PermissionCallback {
    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
