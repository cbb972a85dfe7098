package com.jalbevel.fruitvegonlinemobile1;

// SHELL: to be written
public class BLEController {
    public boolean IsConnectedM;
    public void SetCallBack(BLEControllerCallback callback) {}
    public String getConnectedDeviceName() { return ""; }
    public void StartScan(boolean b, int seconds) {}
    public void ConnectToDevice(String name, boolean b) {}
    public void Disconnect() {}
}
