/*
 * Fills three fields from the passed BeanCam. On save it checks the trimmed UID with AppCustomize
 * and against the other stored cameras. It then writes name, UID and password into the bean, saves
 * it through P2PCamManager and returns it as the cam extra with RESULT_OK.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;

/**
 * Name, UID and password of a new or a stored camera; the result carries the saved camera.
 */
public class CamDetailActivity extends Activity implements View.OnClickListener {
    private BeanCam cam;
    private EditText nameEdit, uidEdit, pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_detail);
        cam = (BeanCam) getIntent().getSerializableExtra("cam");
        nameEdit = (EditText) findViewById(R.id.etName);
        uidEdit = (EditText) findViewById(R.id.etUID);
        pwdEdit = (EditText) findViewById(R.id.etPwd);
        nameEdit.setText(cam.getName());
        uidEdit.setText(cam.getUID());
        pwdEdit.setText(cam.getPwd());
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String uid = uidEdit.getText().toString().trim();
        // getInstance(this) also replaces the shared AppCustomize object with one built from this
        // screen's context.
        if (uid.isEmpty() || !AppCustomize.getInstance(this).isUidValid(uid)) {
            Toast.makeText(this, R.string.stralm_UIDInvalid, Toast.LENGTH_SHORT).show();
        } else if (P2PCamManager.getInstance().isUidExists(uid, cam.getID())) {
            Toast.makeText(this, R.string.stralm_uid_exists, Toast.LENGTH_SHORT).show();
        } else {
            cam.setName(nameEdit.getText().toString().trim());
            cam.setUID(uid);
            // The password is taken untrimmed, unlike name and UID, so leading or trailing spaces
            // stay part of it.
            cam.setPwd(pwdEdit.getText().toString());
            P2PCamManager.getInstance().saveCamera(cam);
            setResult(RESULT_OK, new Intent().putExtra("cam", cam));
            finish();
        }
    }
}
