package com.jalbevel.fruitvegonlinemobile1;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Link to the Bluetooth LE weight scale, shared by the screens through
 * SetupBluetoothWeightScale.BLEControllerM. The screen that called SetCallBack last gets the scan
 * results, the messages and every notification of the scale ('!' weight, unit, LED byte '#').
 */
public class BLEController {
    // Client characteristic configuration: writing "enable" to it starts the notifications.
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public volatile boolean IsConnectedM = false;
    private BLEControllerCallback CallBackM;
    private Context ContextM;
    private String ConnectedDeviceNameM = "";
    private HashMap<String, BluetoothDevice> DevicesM = new HashMap<String, BluetoothDevice>();
    private BluetoothGatt GattM;
    private CountDownLatch ConnectLatchM;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void SetCallBack(BLEControllerCallback CallBackP) {
        CallBackM = CallBackP;
        // Every caller is a screen; its application context is kept for connectGatt.
        ContextM = ((Context) CallBackP).getApplicationContext();
    }

    /** The name of the scale connected last; it stays after Disconnect so a screen can reconnect. */
    public String getConnectedDeviceName() {
        return ConnectedDeviceNameM;
    }

    /**
     * Scans for ScanSecondsP seconds, then gives the devices found, keyed by name, to
     * OnBleScanComplete on the main thread. ShowProgressP also reports the scan through
     * ShowProgressMessage.
     */
    public void StartScan(boolean ShowProgressP, int ScanSecondsP) {
        BluetoothAdapter AdapterL = BluetoothAdapter.getDefaultAdapter();
        if (AdapterL == null || !AdapterL.isEnabled()) {
            CallBackM.ErrorsOccured("Bluetooth is off. Turn it on and scan again.");
            return;
        }
        final BluetoothLeScanner ScannerL = AdapterL.getBluetoothLeScanner();
        DevicesM = new HashMap<String, BluetoothDevice>();
        if (ShowProgressP) {
            CallBackM.ShowProgressMessage("Scanning...");
        }
        ScannerL.startScan(ScanCallbackM);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScannerL.stopScan(ScanCallbackM);
                CallBackM.OnBleScanComplete(DevicesM);
            }
        }, ScanSecondsP * 1000L);
    }

    private ScanCallback ScanCallbackM = new ScanCallback() {
        @Override
        public void onScanResult(int CallbackTypeP, ScanResult ResultP) {
            String NameL = ResultP.getDevice().getName();
            if (NameL != null) {
                DevicesM.put(NameL, ResultP.getDevice());
            }
        }
    };

    /**
     * Connects to the scanned device of that name and turns its notifications on. The screens
     * read IsConnectedM right after this call, so it waits for the link (at most 5 s).
     */
    public void ConnectToDevice(String DeviceNameP, boolean AutoConnectP) {
        BluetoothDevice DeviceL = DevicesM.get(DeviceNameP);
        if (DeviceL == null) {
            CallBackM.ErrorsOccured(DeviceNameP + " was not found.");
            return;
        }
        ConnectedDeviceNameM = DeviceNameP;
        ConnectLatchM = new CountDownLatch(1);
        GattM = DeviceL.connectGatt(ContextM, AutoConnectP, GattCallbackM);
        try {
            ConnectLatchM.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        if (!IsConnectedM) {
            GattM.close();
            GattM = null;
            CallBackM.ErrorsOccured("Could not connect to " + DeviceNameP + ".");
        }
    }

    /** Closes the link; the screen that asks is not told through DeviceIsDisconnected. */
    public void Disconnect() {
        IsConnectedM = false;
        if (GattM != null) {
            GattM.disconnect();
            GattM.close();
            GattM = null;
        }
    }

    private BluetoothGattCallback GattCallbackM = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt GattP, int StatusP, int NewStateP) {
            if (NewStateP == BluetoothProfile.STATE_CONNECTED) {
                IsConnectedM = true;
                GattP.discoverServices();
                ConnectLatchM.countDown();
            } else if (NewStateP == BluetoothProfile.STATE_DISCONNECTED && IsConnectedM) {
                IsConnectedM = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CallBackM.DeviceIsDisconnected();
                    }
                });
            }
        }

        // The scale's UUIDs are not known, so its first notifying characteristic is used.
        @Override
        public void onServicesDiscovered(BluetoothGatt GattP, int StatusP) {
            for (BluetoothGattService ServiceL : GattP.getServices()) {
                for (BluetoothGattCharacteristic CharacteristicL : ServiceL.getCharacteristics()) {
                    if ((CharacteristicL.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        GattP.setCharacteristicNotification(CharacteristicL, true);
                        BluetoothGattDescriptor ConfigL = CharacteristicL.getDescriptor(CLIENT_CONFIG);
                        if (ConfigL != null) {
                            ConfigL.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            GattP.writeDescriptor(ConfigL);
                        }
                        return;
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt GattP, BluetoothGattCharacteristic CharacteristicP, byte[] ValueP) {
            CallBackM.NotificationReceived(ValueP);
        }

        // Before Android 13 only this form is called.
        @Override
        public void onCharacteristicChanged(BluetoothGatt GattP, BluetoothGattCharacteristic CharacteristicP) {
            CallBackM.NotificationReceived(CharacteristicP.getValue());
        }
    };
}
