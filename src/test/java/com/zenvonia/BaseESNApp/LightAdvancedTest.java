/*
 * Covers the light screens opened from the list and the advanced functions screen, including its
 * users and 433M sensors. add names each device after its UID from index 20 on, for example
 * LIGHTA, and fails unless learn.exists is read. shows waits, within waitFor's limit, for each
 * text to appear in the screen dump. advanced builds CamConfigFunActivity straight from an Intent
 * and taps one function, without going through the list.
 */
package com.zenvonia.BaseESNApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamManager;
import com.zenvonia.p2pComm.bean.BeanCam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Light screens, advanced functions, users and 433M sensors. */
@RunWith(RobolectricTestRunner.class)
public class LightAdvancedTest {

    static P2PCam add(String uid, String pwd) {
        BeanCam b = new BeanCam();
        b.setName(uid.substring(20));
        b.setUID(uid);
        b.setPwd(pwd);
        P2PCam cam = P2PCamManager.getInstance().addCam(b);
        // Unlike CamListTest.add, a device that never reports fails the test here.
        assertTrue(AppRunner.waitFor(() -> cam.getData("learn.exists") != null));
        return cam;
    }

    static void shows(Activity a, String... texts) {
        for (String t : texts) {
            // The dump is rebuilt on each check, so texts that arrive late are still seen.
            assertTrue(t + " in " + AppRunner.screen(a), AppRunner.waitFor(() -> AppRunner.screen(a).contains(t)));
        }
    }

    /** From its Intent as CamListActivity.openCamConfig builds it; then taps function idx. */
    static CamConfigFunActivity advanced(P2PCam cam, int idx) {
        Intent i = new Intent().putExtra("cam", cam.getBean());
        CamConfigFunActivity cfg = Robolectric.buildActivity(CamConfigFunActivity.class, i).setup().get();
        ((ListView) cfg.findViewById(R.id.lstFun)).performItemClick(null, idx, idx);
        return cfg;
    }

    @Test
    public void lightsShowAndSwitchTheirState() {
        AppRunner app = new AppRunner().start();
        P2PCam light = add("CMKLIT-000000000003-LIGHTA", "8888");
        add("CMKLIT-000000000031-LAMPES", "123456");
        app.list.onCamLedAction(light);
        LightMainActivity lm = AppRunner.next(app.list, LightMainActivity.class);
        shows(lm, "LIGHTA", "Light: off", "Relay: off");
        lm.findViewById(R.id.btnLight).performClick();
        lm.findViewById(R.id.btnExtra).performClick();
        shows(lm, "Light: on", "Relay: on");
        // The relay button writes relayOn "1" to the device.
        assertEquals("1", light.getData("relayOn"));

        ((ListView) app.list.findViewById(R.id.lstFun)).performItemClick(null, 1, 1);
        // Row 1 is the second light added, and its screen shows an IR LED state in place of a
        // relay.
        LampES90Activity es = AppRunner.next(app.list, LampES90Activity.class);
        shows(es, "LAMPES", "Light: on", "IR LED: off");
        es.findViewById(R.id.btnLight).performClick();
        es.findViewById(R.id.btnExtra).performClick();
        shows(es, "Light: off", "IR LED: on");
    }

    @Test
    public void advancedMenuOpensFunctions() {
        AppRunner app = new AppRunner().start();
        P2PCam cam = add("CMKCAM-000000000001-CAMONE", "123456");
        app.list.onCamSelected(cam);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Items are found by label, so the test does not depend on the menu's order.
            if ("Advanced".equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        CamConfigFunActivity cfg = AppRunner.next(app.list, CamConfigFunActivity.class);
        shows(cfg, "Advanced[CAMONE]", "Device schedule", "Alarm clock", "Users", "433M sensors");
        ListView funs = cfg.findViewById(R.id.lstFun);
        for (int i = 0; i < 2; i++) {
            // The first two functions each start the schedule screen, with schType 1 and then 3,
            // and the camera's id in the bean.
            funs.performItemClick(null, i, i);
            Intent sch = shadowOf(cfg).getNextStartedActivity();
            assertEquals(PulgSchActivity.class.getName(), sch.getComponent().getClassName());
            assertEquals(i == 0 ? 1 : 3, sch.getIntExtra("schType", 0));
            assertEquals(cam.getCamId(), ((BeanCam) sch.getSerializableExtra("cam")).getID());
        }
    }

    @Test
    public void usersListOnlyValidOnesWithLevels() {
        new AppRunner().start();
        CamConfigFunActivity cfg = advanced(add("CMKCAM-000000000001-CAMONE", "123456"), 2);
        // Three users are listed with their levels, and a user named "old" is not shown.
        shows(cfg, "admin  <Administrator>", "anna  <Operator>", "kid  <Guest>");
        assertEquals(3, ((ListView) cfg.findViewById(R.id.lstItem)).getCount());
        assertFalse(AppRunner.screen(cfg).contains("old"));
    }

    @Test
    public void sensorsShowLearningAndExistingCode() {
        new AppRunner().start();
        CamConfigFunActivity cfg = advanced(add("CMKCAM-000000000001-CAMONE", "123456"), 3);
        shows(cfg, "Door", "Window <learning>");
        CamConfigFunActivity lrn = advanced(add("CMKCAM-000000000032-CAMLRN", "123456"), 3);
        // The CAMLRN device's sensor already has a code, so it is marked <exists> and drawn in
        // red.
        shows(lrn, "Smoke <exists>");
        ListView items = lrn.findViewById(R.id.lstItem);
        TextView row = items.getAdapter().getView(0, null, items).findViewById(R.id.lbItemName);
        assertEquals(Color.RED, row.getCurrentTextColor());
    }
}
