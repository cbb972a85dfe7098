package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;

// SHELL: to be written
public class UsbAdmin {
    public UsbAdmin(Context context) {}
    public void Openusb() {}
    public boolean GetUsbStatus() { return false; }
    public boolean sendCommand(byte[] data) { return false; }
}
