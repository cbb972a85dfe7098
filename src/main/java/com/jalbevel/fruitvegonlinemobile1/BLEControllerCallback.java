/*
 * Callbacks BLEController makes to the screen registered through SetCallBack: scan results,
 * progress, disconnection, errors and raw notification bytes.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

public interface BLEControllerCallback {
    void OnBleScanComplete(HashMap<String, BluetoothDevice> DevicesP);
    void ShowProgressMessage(String MessageP);
    void DeviceIsDisconnected();
    void ErrorsOccured(String ErrorsP);
    void NotificationReceived(byte[] NotificationDataP);
}
