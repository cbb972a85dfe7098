/*
 * Drives a stored sale's bill through printer paths that do not use the network, and captures the
 * output where a real device would receive it. Two shadows installed through @Config keep their
 * captures in static fields. PrintSpooler keeps the job name and the document adapter. UsbPort
 * accumulates every bulk-transferred byte. The Bluetooth socket's output stream appends to
 * bluetoothSent. The @Before method grants the Bluetooth permissions, enables the adapter, names
 * the remote printer and clears the static USB buffer. Each test then sets the print method,
 * prints the bill, follows the screens, and checks the start and end of the captured output.
 */
package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Parcelable;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import netprinter.NetPrinter;

/**
 * The bill through the printer paths that need a device or a system service: Cloud Print
 * (PrintManager), Shenzhen and HPRT Bluetooth (Robolectric's Bluetooth socket), HPRT USB and the
 * X Printer USB flag (Robolectric's USB connection).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PrintDevicesTest.PrintSpooler.class, PrintDevicesTest.UsbPort.class})
public class PrintDevicesTest {

    // Used to create the remote device, and expected again in the device-list rows and in the
    // address the paired-device path saves to preferences.
    private static final String PRINTER_MAC = "00:11:22:33:44:55";

    /** The system print spooler: keeps the job PrintManager.print hands over. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Static so the test can read the job without the PrintManager instance the app used.
         * Nothing clears these fields between tests, so a test must print before it reads them.
         */
        static String jobName;
        static PrintDocumentAdapter document;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // The name the app passes here is the bill file name; storeSale(3) makes it
            // "invoice3.txt".
            jobName = name;
            document = adapter;
            return null;
        }
    }

    /** A USB connection that keeps every byte bulk-transferred to the device. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbPort extends ShadowUsbDeviceConnection {
        /**
         * Static and shared by every shadowed connection, so devices() resets it before each test;
         * without that reset, one test would see another's bytes.
         */
        static ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            sent.write(buffer, offset, length);
            // Returning the full length reports the whole buffer as transferred, so the sender
            // does not treat the write as short or failed.
            return length;
        }
    }

    // JUnit builds a new test instance for each test, so this buffer starts empty each time.
    private final ByteArrayOutputStream bluetoothSent = new ByteArrayOutputStream();
    private BluetoothDevice printer;

    @Before
    public void devices() throws Exception {
        // Granted up front so the app's Bluetooth calls are not refused for missing permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice(PRINTER_MAC);
        // This name and PRINTER_MAC together form the list row "BT Printer\n" + MAC that
        // chooseDevice expects.
        shadowOf(printer).setName("BT Printer");
        // Robolectric gives every RFCOMM connect the same socket: it keeps what is written to it.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Only the array form of write is redirected; the piped stream itself is never connected
        // to a reader.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                bluetoothSent.write(b, off, len);
            }
        });
        // Clears the USB capture left by an earlier test, because UsbPort.sent is static.
        UsbPort.sent.reset();
    }

    @Test
    public void cloudPrintHandsTheBillFileToPrintManager() throws Exception {
        // Paper size 0 gives 32 columns.
        Activity sell = PrintFlow.setUpPrinter(AppFlow.startDemo(), "Cloud Print", 0);
        Activity cloud = PrintFlow.printBill(sell, PrintFlow.storeSale(3));
        assertTrue(cloud instanceof GooglePrintActivity);
        assertEquals("invoice3.txt", PrintSpooler.jobName);

        // The spooler lays the document out for A4 paper, as the print dialog does.
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Null old attributes and a fresh Bundle stand for a first layout. The callback stores its
        // result in the one-element array, because an anonymous class can only write through an
        // effectively final holder.
        PrintSpooler.document.onLayout(null, new PrintAttributes.Builder()
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setResolution(new PrintAttributes.Resolution("r", "300 dpi", 300, 300))
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo result, boolean changed) {
                        info[0] = result;
                    }
                }, new Bundle());
        assertEquals("invoice3.txt", info[0].getName());
        // The two-item bill fits on one A4 page.
        assertEquals(1, info[0].getPageCount());
        // Finishing the document is what closes the cloud print screen.
        PrintSpooler.document.onFinish();
        assertTrue(cloud.isFinishing());
    }

    @Test
    public void shenzhenPrintsOverBluetoothToTheScannedPrinter() throws Exception {
        Activity sell = PrintFlow.setUpPrinter(AppFlow.startDemo(), "Shenzhen", 0);
        Activity demo = PrintFlow.printBill(sell, PrintFlow.storeSale(4));
        assertTrue(demo instanceof PrintDemo);
        AppFlow.shot(demo, "print-main");

        // The search opens the device list; chooseDevice scans, picks the printer and returns the
        // result to this screen.
        demo.findViewById(R.id.btnSearch).performClick();
        Activity list = chooseDevice(demo, R.id.new_devices);
        assertTrue(list.isFinishing());
        // Connecting happens off the main thread, so the test polls until the send button is
        // enabled.
        waitFor(() -> demo.findViewById(R.id.btnSend).isEnabled());

        demo.findViewById(R.id.btnSend).performClick();
        // ISO-8859-1 maps each byte to one char, so the captured bytes compare unchanged.
        String sent = bluetoothSent.toString(StandardCharsets.ISO_8859_1);
        // The 32-column header breaks mid-word with "\n\r": "Mobile POS Software - DEMO VERSI" is
        // exactly 32 characters, and "ON" starts the next line.
        assertTrue(sent, sent.startsWith("Mobile POS Software - DEMO VERSI\n\rON"));
        // "Thanks for shopping." is 20 characters, padded with 12 spaces to 32, then eight blank
        // line breaks.
        assertTrue(sent, sent.endsWith("Thanks for shopping.            \n\r" + "\n\r".repeat(8)));
    }

    @Test
    public void hprtBluetoothPicksThePairedPrinterAndPrints() throws Exception {
        // Bonding the printer makes it appear in the paired-devices list without a scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        Activity sell = PrintFlow.setUpPrinter(AppFlow.startDemo(), "HPRT Bluetooth", 0);
        Activity bt = PrintFlow.printBill(sell, PrintFlow.storeSale(5));
        assertTrue(bt instanceof BtActivity);

        chooseDevice(bt, R.id.paired_devices);
        // Picking the device connects at once, and its address is saved under BTADDRESS_PREF.
        assertEquals("\nConnected", ((TextView) bt.findViewById(R.id.txtTips)).getText().toString());
        assertEquals(PRINTER_MAC, android.preference.PreferenceManager.getDefaultSharedPreferences(bt)
                .getString(Apputil.BTADDRESS_PREF, ""));
        AppFlow.shot(bt, "print-bt_main");

        bt.findViewById(R.id.btn_print).performClick();
        // NetPrinter.show turns the bytes into text; the assertions expect non-text bytes as
        // angle-bracketed hex groups.
        String sent = NetPrinter.show(bluetoothSent.toByteArray());
        // This path breaks lines with "\n" alone, unlike the "\n\r" of the other Bluetooth path.
        assertTrue(sent, sent.startsWith("Mobile POS Software - DEMO VERSI\nON"));
        assertTrue(sent, sent.endsWith("Thanks for shopping.            \n" + "\n".repeat(8)
                + "<1D 56 42 0A><1B 70 00 19 FA><1B 40>"));
    }

    @Test
    public void hprtUsbPrintsOnceThePermissionIsGranted() throws Exception {
        UsbDevice device = attachUsbPrinter();
        Activity sell = PrintFlow.setUpPrinter(AppFlow.startDemo(), "HPRT USB", 0);
        Activity usb = PrintFlow.printBill(sell, PrintFlow.storeSale(6));
        assertTrue(usb instanceof UsbActivity);

        // The user allows the app to use the printer: Android answers the permission request.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.HPRTSDKSample")
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The broadcast is queued on the main looper; idling delivers it before the connection
        // state is read.
        PrintFlow.idle();
        assertEquals("\nConnected", ((TextView) usb.findViewById(R.id.txtTips)).getText().toString());
        AppFlow.shot(usb, "print-usb_main");

        usb.findViewById(R.id.btn_print).performClick();
        String sent = NetPrinter.show(UsbPort.sent.toByteArray());
        assertTrue(sent, sent.startsWith("Mobile POS Software - DEMO VERSI\nON"));
        // The check starts at the eight feeds, so the text just before them is not compared.
        assertTrue(sent, sent.endsWith("\n".repeat(8) + "<1D 56 42 0A><1B 70 00 19 FA><1B 40>"));
    }

    @Test
    public void xPrinterUsbFlagPrintsTheStoredBill() throws Exception {
        attachUsbPrinter();
        // Selecting this method stores the USB flag "1" instead of starting a print screen.
        Activity sell = PrintFlow.setUpPrinter(AppFlow.startDemo(), "X Printer - USB", 0);
        assertEquals("1", SharedPref.getString(sell, SharedPref.USBPRINTER));
        // The bill is written without simulating the file-close event; with the flag set,
        // UsbPrinterActivity prints the stored bill.
        PrintUtil.print(PrintFlow.storeSale(8), PrintFlow.printSettings(), "Sample Store", sell, "Yes");

        // Setting up the screen sends the bill over the attached device, and the screen finishes
        // by itself.
        Activity usb = Robolectric.buildActivity(UsbPrinterActivity.class).setup().get();
        assertTrue(usb.isFinishing());
        AppFlow.shot(usb, "print-activity_usb_printer");
        String sent = NetPrinter.show(UsbPort.sent.toByteArray());
        assertTrue(sent, sent.startsWith("Mobile POS Software - DEMO VERSI\n\rON"));
        // This path ends with "\n\r", then four "\n", then its own trailing bytes.
        assertTrue(sent, sent.endsWith("Thanks for shopping.            \n\r\n\n\n\n<1D 56 01>"));
    }

    /**
     * Follows the device list the print screen opened, taps the first device in the given list
     * (after a scan that finds the printer, for new_devices), and hands the result back.
     */
    private Activity chooseDevice(Activity screen, int listId) throws Exception {
        // The request is only peeked, not removed, so its intent can be passed back with the
        // list's result later; Robolectric does not return activity results on its own.
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        Activity list = AppFlow.next(2000);
        if (listId == R.id.new_devices) {
            // A scan alone finds nothing here: the ACTION_FOUND broadcast that follows is what
            // puts the printer into new_devices.
            list.findViewById(R.id.button_scan).performClick();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
            PrintFlow.idle();
        }
        AppFlow.shot(list, "print-device_list-" + list.getClass().getSimpleName());
        ListView devices = list.findViewById(listId);
        // Each row is the device name, a newline and the MAC.
        assertEquals("BT Printer\n" + PRINTER_MAC, devices.getItemAtPosition(0));
        // A null view is enough for the list's item listener, which sets the result and finishes
        // the list.
        devices.performItemClick(null, 0, 0);
        // Hands the list's result code and intent to the print screen, as Android would when the
        // list closes.
        shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());
        PrintFlow.idle();
        return list;
    }

    private static UsbDevice attachUsbPrinter() {
        // A printer-class interface with one endpoint. Address 0x01 has the direction bit clear,
        // so it is a bulk OUT endpoint with 64-byte packets.
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "default", 0, 50);
        config.setInterfaces(new Parcelable[] {printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0,
                "X Printer", "POS58", "1.0", new UsbConfiguration[] {config}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.USB_SERVICE);
        // The second argument grants permission for the device. The HPRT USB test still sends the
        // permission broadcast itself.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 100 rounds of 50 ms, about 5 s. The real sleep lets background threads run, and
        // idle runs what they posted to the main looper; the final assert fails if the condition
        // never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            PrintFlow.idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
