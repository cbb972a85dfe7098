package com.jalbevel.fruitvegonlinemobile1;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Bluetooth printer picker for the HPRT path (BtActivity): the same list as DeviceListActivity;
 * a tap opens the printer port, keeps the address under Apputil.BTADDRESS_PREF when it opened,
 * and returns result code 3 with "is_connected" ("YES" or "NO").
 */
public class Activity_DeviceList extends DeviceListActivity {

    @Override
    protected void onDeviceChosen(String address) {
        Intent intent = new Intent();
        if (HPRTPrinterHelper.PortOpen("Bluetooth," + address) == 0) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(Apputil.BTADDRESS_PREF, address).commit();
            intent.putExtra("is_connected", "YES");
        } else {
            intent.putExtra("is_connected", "NO");
        }
        setResult(3, intent);
        finish();
    }
}
