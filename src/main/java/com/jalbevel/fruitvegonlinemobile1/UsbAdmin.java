/*
 * Openusb looks for the first attached device with a printer interface; if permission is held,
 * open claims that interface and keeps the connection and bulk OUT endpoint, else a receiver is
 * registered once and permission requested, and the grant broadcast then opens the device. A
 * non-null mConnection is the only "open" state, read by GetUsbStatus and sendCommand. Openusb,
 * and any permission grant, must come before sendCommand, which otherwise returns false.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * USB printer link for "X Printer - USB" (UsbPrinterActivity): finds a printer-class (7)
 * interface with a bulk OUT endpoint, asks for permission when needed (the reply opens it), and
 * sends bytes to it by bulk transfer.
 */
public class UsbAdmin {
    /**
     * Used in the PendingIntent and in the receiver's filter, so both must carry the same string.
     */
    private static final String ACTION_USB_PERMISSION = "com.jalbevel.fruitvegonlinemobile1.USB_PERMISSION";

    private UsbManager mUsbManager;
    private PendingIntent mPermissionIntent;
    /**
     * Set only after the interface is claimed; it stays set once opened, as nothing here closes
     * it.
     */
    private UsbDeviceConnection mConnection;
    private UsbEndpoint mEndpoint;
    private final Context mContext;
    /**
     * Tracks registration so the receiver is never registered twice or unregistered when absent,
     * which Android rejects with an exception.
     */
    private boolean mReceiverRegistered;

    public UsbAdmin(Context context) {
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        mContext = context.getApplicationContext();
    }

    /** Opens the first attached printer, or asks for permission to; does nothing once open. */
    public void Openusb() {
        if (mConnection != null) {
            return;
        }
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (printerInterface(device) != null) {
                if (mUsbManager.hasPermission(device)) {
                    open(device);
                } else {
                    if (!mReceiverRegistered) {
                        mContext.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                        mReceiverRegistered = true;
                    }
                    // Asynchronous: GetUsbStatus stays false until the reply arrives and open
                    // succeeds.
                    mUsbManager.requestPermission(device, mPermissionIntent);
                }
                // Only the first printer found is tried, even when it still awaits permission.
                return;
            }
        }
    }

    public boolean GetUsbStatus() {
        return mConnection != null;
    }

    public boolean sendCommand(byte[] data) {
        if (mConnection == null) {
            return false;
        }
        int off = 0;
        while (off < data.length) {
            // Sends at most 16384 bytes per call with a 3000 ms timeout, e.g. 40000 bytes go as
            // 16384, 16384 and 7232. A return of 0 or less stops with false, and bytes already
            // sent stay sent.
            int n = mConnection.bulkTransfer(mEndpoint, data, off, Math.min(data.length - off, 16384), 3000);
            if (n <= 0) {
                return false;
            }
            off += n;
        }
        return true;
    }

    private void open(UsbDevice device) {
        UsbInterface intf = printerInterface(device);
        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        if (connection == null) {
            return;
        }
        // force true detaches any kernel driver; on failure the connection is closed and
        // mConnection stays null.
        if (!connection.claimInterface(intf, true)) {
            connection.close();
            return;
        }
        mEndpoint = bulkOut(intf);
        mConnection = connection;
    }

    private static UsbInterface printerInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            // Both the printer class and a bulk OUT endpoint are required, so open always finds an
            // endpoint.
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER && bulkOut(intf) != null) {
                return intf;
            }
        }
        return null;
    }

    private static UsbEndpoint bulkOut(UsbInterface intf) {
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                return ep;
            }
        }
        return null;
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Unregisters on the first reply, granted or denied; a later Openusb registers it
            // again to ask anew.
            if (mReceiverRegistered) {
                mContext.unregisterReceiver(mUsbReceiver);
                mReceiverRegistered = false;
            }
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                open(device);
            }
        }
    };
}
