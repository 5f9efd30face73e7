/*
 * Runs a permission request for the permissions passed in the launching intent and reports the
 * result to a callback looked up by the intent's "key" extra. onCreate reads the extras and builds
 * the dialog texts. onResume checks the permissions or requests them. onRequestPermissionsResult
 * then either reports a grant or, when showTip is set, shows a dialog that leads to denial or to
 * the settings screen. Both outcomes get the callback through PermissionTools.fetchListener(key)
 * and then finish the activity.
 */
package com.zenvonia.p2pComm.tools.CustomPermissionTools;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.zenvonia.CBHCAM.R;

import java.io.Serializable;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Set true in onCreate and flipped on each resume. The resume that follows the system
     * permission dialog closing only re-arms the flag, and the resume after that rechecks the
     * permissions.
     */
    private boolean requested;
    private String title = "";
    private String content = "";
    private String cancelText = "";
    private String ensureText = "";
    private PermissionTools.PermissionTip tipInfo;
    private String key;
    private boolean showTip;
    private String[] permissions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "permission" extra there is nothing to request, so the activity closes before
        // any field is filled in.
        if (getIntent() == null || !getIntent().hasExtra("permission")) {
            finish();
            return;
        }

        title=getResources().getString(R.string.str_Permission_Title);
        content=getResources().getString(R.string.str_Permission_Content);
        cancelText=getResources().getString(R.string.str_Permission_Cancel);
        ensureText=getResources().getString(R.string.str_Permission_Ensure);


        requested = true;
        permissions = getIntent().getStringArrayExtra("permission");
        key = getIntent().getStringExtra("key");
        showTip = getIntent().getBooleanExtra("showTip", true);
        Serializable tipInfoSerializable = getIntent().getSerializableExtra("tip");

        // Only the text for the first recognised permission is appended. For example, [CAMERA,
        // WRITE_EXTERNAL_STORAGE, INTERNET] adds only the storage text. When none match, content
        // just ends with the two line breaks.
        if(permissions!=null) {
            content+= "\r\n\r\n";
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.INTERNET)) {
                    content += getResources().getString(R.string.str_Permission_Network);
                    break;
                } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    content += getResources().getString(R.string.str_Permission_Storage);
                    break;
                } else if (permissions[i].contains("notify")) {
                    content += getResources().getString(R.string.str_Permission_Notify);
                    break;
                }
            }
        }

        // A tip passed in by the caller replaces the texts built above. Any of its fields left
        // empty still falls back to the resource strings in showTipDialog.
        if (tipInfoSerializable == null) {
            tipInfo = new PermissionTools.PermissionTip(title, content, cancelText, ensureText);
        } else {
            tipInfo= (PermissionTools.PermissionTip) tipInfoSerializable;
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // First resume: if all permissions are held, report the grant; otherwise request them and
        // clear the flag. The resume after the system dialog closes only sets the flag again. A
        // resume after returning from settings checks again.
        if (requested) {
            if (PermissionTools.hasPermission(this, permissions)) {
                onPermissionGranted();
            } else {
                requestPermissions(permissions);
                requested = false;
            }
        } else {
            requested = true;
        }
    }

    private void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 64);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 64 must match the code passed in requestPermissions. Both the grant results and a fresh
        // check of the returned permissions must pass, or the request counts as denied.
        if (requestCode == 64 && PermissionTools.isGranted(grantResults) && PermissionTools.hasPermission(this, permissions)) {
            onPermissionGranted();
        } else {
            if (showTip) {
                showTipDialog();
            } else {
                onPermissionDenied();
            }
        }
    }

    private void showTipDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each dialog text falls back field by field to the value loaded from resources when the
        // tip leaves it empty.
        String msg = TextUtils.isEmpty(tipInfo.content) ? content : tipInfo.content;
        String title = TextUtils.isEmpty(tipInfo.title) ? this.title : tipInfo.title;
        builder.setTitle(title);
        builder.setMessage(msg);
        String cancelBtn = TextUtils.isEmpty(tipInfo.cancel) ? cancelText : tipInfo.cancel;
        builder.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onPermissionDenied();
            }
        });
        String actionBtn = TextUtils.isEmpty(tipInfo.ensure) ? ensureText : tipInfo.ensure;
        // The settings button does not finish the activity. When the user comes back, onResume
        // runs the permission check again.
        builder.setPositiveButton(actionBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PermissionTools.gotoSetting(PermissionActivity.this);
            }
        });
        // Not cancelable, so the dialog can only close through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void onPermissionDenied() {
        // A missing callback is tolerated; the activity finishes either way.
        PermissionCallback callback = PermissionTools.fetchListener(key);
        if (callback != null) {
            callback.permissionDenied(permissions);
        }
        finish();
    }

    private void onPermissionGranted() {
        PermissionCallback callback = PermissionTools.fetchListener(key);
        if (callback != null) {
            callback.permissionGranted(permissions);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Calls fetchListener with the same key once more and ignores the result.
        PermissionTools.fetchListener(key);
        super.onDestroy();
    }


}
