// Stand-in for the zj Bluetooth printer SDK's BluetoothService (used by PrintDemo): an RFCOMM SPP
// link to one printer, connected on a background thread, reporting to the caller's Handler with
// the codes PrintDemo reads: what=1 arg1=2 connecting / arg1=3 connected, what=5 connection lost,
// what=6 unable to connect.
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

public class BluetoothService {

    private static final String TAG = "BluetoothService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_CONNECTION_LOST = 5;
    private static final int MESSAGE_UNABLE_CONNECT = 6;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private final Handler handler;
    private final BluetoothAdapter adapter;
    private BluetoothSocket socket; // the current link (connecting or connected), or null

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isAvailable() {
        return adapter != null;
    }

    public boolean isBTopen() {
        return adapter != null && adapter.isEnabled();
    }

    public Set<BluetoothDevice> getPairedDev() {
        if (adapter == null) {
            return Collections.emptySet();
        }
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        return devices != null ? devices : Collections.<BluetoothDevice>emptySet();
    }

    public BluetoothDevice getDevByMac(String mac) {
        return adapter == null ? null : adapter.getRemoteDevice(mac);
    }

    // Drops any current link, then connects on a new thread; the result goes to the handler.
    public void connect(final BluetoothDevice device) {
        stop();
        report(MESSAGE_STATE_CHANGE, STATE_CONNECTING);
        new Thread("BluetoothService-connect") {
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (BluetoothService.this) {
                        socket = s;
                    }
                    try {
                        adapter.cancelDiscovery();
                    } catch (SecurityException e) {
                        // Discovery slows the connect down but does not stop it.
                    }
                    s.connect();
                } catch (Exception e) {
                    Log.w(TAG, "connect failed: " + e);
                    if (release(s)) {
                        report(MESSAGE_UNABLE_CONNECT, 0);
                    }
                    return;
                }
                if (!isCurrent(s)) {
                    return; // stop() or another connect() came first
                }
                report(MESSAGE_STATE_CHANGE, STATE_CONNECTED);
                // The printer sends nothing useful; reading only detects a dropped link.
                try {
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[256];
                    while (in.read(buf) >= 0) {
                    }
                } catch (IOException e) {
                    // the link is gone
                }
                if (release(s)) {
                    report(MESSAGE_CONNECTION_LOST, 0);
                }
            }
        }.start();
    }

    // Encodes msg with charset and writes it to the connected printer; does nothing when not connected.
    public void sendMessage(String msg, String charset) {
        BluetoothSocket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null || !s.isConnected()) {
            return;
        }
        try {
            s.getOutputStream().write(msg.getBytes(charset));
            s.getOutputStream().flush();
        } catch (IOException e) {
            Log.w(TAG, "send failed: " + e);
            if (release(s)) {
                report(MESSAGE_CONNECTION_LOST, 0);
            }
        }
    }

    public void stop() {
        BluetoothSocket s;
        synchronized (this) {
            s = socket;
        }
        release(s);
    }

    private synchronized boolean isCurrent(BluetoothSocket s) {
        return s != null && s == socket;
    }

    // Closes s; returns true if s was the current link (so its loss should be reported).
    private boolean release(BluetoothSocket s) {
        boolean current;
        synchronized (this) {
            current = s != null && s == socket;
            if (current) {
                socket = null;
            }
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
        }
        return current;
    }

    private void report(int what, int arg1) {
        if (handler != null) {
            handler.obtainMessage(what, arg1, -1).sendToTarget();
        }
    }
}
