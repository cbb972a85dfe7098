package com.jalbevel.fruitvegonlinemobile1;

import android.app.Activity;

// SHELL: to be written
public class DeviceListActivity extends Activity {
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
}
