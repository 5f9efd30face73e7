/*
 * Asks for a new password twice and rejects it when it is empty, the same as the curr_pwd extra,
 * or not matched by the confirmation. It then sets the password on the live P2PCam found by the
 * bean's ID. Only if that succeeds does it store the password in the bean and save the bean
 * through P2PCamManager before closing.
 */
package com.zenvonia.BaseESNApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;

/**
 * Sets a new password on the camera and in the store; the camera then logs in with it.
 */
public class CAmCfgSetAccPwdActivity extends Activity implements View.OnClickListener {
    private BeanCam cam;
    private String currPwd;
    private EditText newPwdEdit, confirmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        cam = (BeanCam) getIntent().getSerializableExtra("cam");
        currPwd = getIntent().getStringExtra("curr_pwd");
        newPwdEdit = (EditText) findViewById(R.id.etNewPwd);
        confirmEdit = (EditText) findViewById(R.id.etConfirmPwd);
        findViewById(R.id.btnOK).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String pwd = newPwdEdit.getText().toString();
        // An empty entry and one equal to the current password show the same message.
        if (pwd.isEmpty() || pwd.equals(currPwd)) {
            Toast.makeText(this, R.string.str_pwd_new_needed, Toast.LENGTH_SHORT).show();
        } else if (!pwd.equals(confirmEdit.getText().toString())) {
            Toast.makeText(this, R.string.str_pwd_not_match, Toast.LENGTH_SHORT).show();
        } else {
            P2PCam device = P2PCamManager.getInstance().getCamera(cam.getID());
            // A missing device and a refused setPassword both stop here. The stored password stays
            // as it was, so the saved bean does not hold a password the camera never took.
            if (device == null || !device.setPassword(pwd)) {
                Toast.makeText(this, R.string.str_oper_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            cam.setPwd(pwd);
            P2PCamManager.getInstance().saveCamera(cam);
            finish();
        }
    }
}
