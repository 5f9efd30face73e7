package com.zenvonia.BaseESNApp;

import android.app.Activity;

// TODO shell: filled under its issue.
public class CamAddSelectAvtivity extends Activity {

}
