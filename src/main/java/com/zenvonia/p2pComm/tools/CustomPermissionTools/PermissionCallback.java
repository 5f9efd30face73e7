package com.zenvonia.p2pComm.tools.CustomPermissionTools;

// TODO shell: filled under its issue.
public interface PermissionCallback {
    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
