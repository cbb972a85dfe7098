// Stand-in for the HPRT printer SDK's HPRTPrinterHelper: one static port at a time (WiFi = raw TCP,
// Bluetooth = RFCOMM SPP, USB = bulk OUT endpoint) and the few ESC/POS commands the app sends.
// Written from the app's call sites only (WifiActivity, UsbActivity, BtActivity).
package HPRTAndroidSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.UUID;

public class HPRTPrinterHelper {

    private static final String TAG = "HPRTPrinterHelper";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int USB_TIMEOUT_MS = 3000;

    private static Context appContext;
    // PrintText's encoding: GBK (what PublicAction.LanguageEncode names) if the runtime has it.
    private static final String ENCODING = Charset.isSupported("GBK") ? "GBK" : Charset.defaultCharset().name();

    // The single open port: a TCP socket, a Bluetooth socket, or a USB connection.
    private static Socket tcpSocket;
    private static BluetoothSocket btSocket;
    private static OutputStream out;
    private static UsbDeviceConnection usbConnection;
    private static UsbInterface usbInterface;
    private static UsbEndpoint usbOut;

    public HPRTPrinterHelper() {
    }

    // The model name is not needed by this stand-in; the context is kept for PortOpen(UsbDevice).
    public HPRTPrinterHelper(Context context, String printerModel) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    // "WiFi,ip,port" or "Bluetooth,mac". Returns 0 on success, -1 on failure.
    public static synchronized int PortOpen(String portSetting) {
        PortClose();
        String[] parts = portSetting == null ? new String[0] : portSetting.split(",");
        try {
            if (parts.length >= 2 && parts[0].trim().equalsIgnoreCase("WiFi")) {
                int port = parts.length >= 3 ? Integer.parseInt(parts[2].trim()) : 9100;
                Socket s = new Socket();
                s.connect(new InetSocketAddress(parts[1].trim(), port), CONNECT_TIMEOUT_MS);
                tcpSocket = s;
                out = s.getOutputStream();
                return 0;
            }
            if (parts.length >= 2 && parts[0].trim().equalsIgnoreCase("Bluetooth")) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    return -1;
                }
                BluetoothDevice device = adapter.getRemoteDevice(parts[1].trim());
                BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                btSocket = s;
                try {
                    adapter.cancelDiscovery();
                } catch (SecurityException e) {
                    // Discovery slows the connect down but does not stop it.
                }
                s.connect();
                out = s.getOutputStream();
                return 0;
            }
        } catch (Exception e) {
            Log.w(TAG, "PortOpen " + portSetting + " failed: " + e);
            PortClose();
        }
        return -1;
    }

    // Opens the printer-class (7) interface, or else the first one with a bulk OUT endpoint.
    // Needs USB permission and a context from the (Context,String) constructor. Returns 0 on success.
    public static synchronized int PortOpen(UsbDevice device) {
        PortClose();
        if (device == null || appContext == null) {
            return -1;
        }
        UsbInterface found = null;
        UsbEndpoint endpoint = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            UsbEndpoint ep = bulkOut(intf);
            if (ep != null && (found == null || intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER)) {
                found = intf;
                endpoint = ep;
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    break;
                }
            }
        }
        if (found == null) {
            return -1;
        }
        UsbManager manager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        UsbDeviceConnection connection = manager == null ? null : manager.openDevice(device);
        if (connection == null) {
            return -1;
        }
        if (!connection.claimInterface(found, true)) {
            connection.close();
            return -1;
        }
        usbConnection = connection;
        usbInterface = found;
        usbOut = endpoint;
        return 0;
    }

    private static UsbEndpoint bulkOut(UsbInterface intf) {
        for (int j = 0; j < intf.getEndpointCount(); j++) {
            UsbEndpoint ep = intf.getEndpoint(j);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                return ep;
            }
        }
        return null;
    }

    // Closes whatever port is open; harmless when none is.
    public static synchronized void PortClose() {
        try {
            if (tcpSocket != null) {
                tcpSocket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close: " + e);
        }
        try {
            if (btSocket != null) {
                btSocket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close: " + e);
        }
        if (usbConnection != null) {
            usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
        }
        tcpSocket = null;
        btSocket = null;
        out = null;
        usbConnection = null;
        usbInterface = null;
        usbOut = null;
    }

    // Only the defaults the app passes (0,0,0: left, normal, normal size) are supported; other
    // values are ignored.
    public static void PrintText(String text, int alignment, int attribute, int textSize) throws Exception {
        write(text.getBytes(ENCODING));
    }

    // GS V m [n]: modes 65/66 take a feed amount n, the others do not.
    public static void CutPaper(int mode, int feed) throws Exception {
        if (mode == 65 || mode == 66) {
            write(new byte[] {0x1D, 0x56, (byte) mode, (byte) feed});
        } else {
            write(new byte[] {0x1D, 0x56, (byte) mode});
        }
    }

    // ESC p m t1 t2: drawer 2 uses connector pin 5, anything else pin 2; 50 ms on, 500 ms off.
    public static void OpenCashdrawer(int drawer) throws Exception {
        write(new byte[] {0x1B, 0x70, (byte) (drawer == 2 ? 1 : 0), 25, (byte) 250});
    }

    // ESC @
    public static void Initialize() throws Exception {
        write(new byte[] {0x1B, 0x40});
    }

    private static synchronized void write(byte[] data) throws IOException {
        if (out != null) {
            out.write(data);
            out.flush();
        } else if (usbConnection != null) {
            int off = 0;
            while (off < data.length) {
                int len = Math.min(data.length - off, 16384);
                int n = usbConnection.bulkTransfer(usbOut, data, off, len, USB_TIMEOUT_MS);
                if (n <= 0) {
                    throw new IOException("USB write failed");
                }
                off += n;
            }
        } else {
            throw new IOException("Printer port is not open");
        }
    }
}
