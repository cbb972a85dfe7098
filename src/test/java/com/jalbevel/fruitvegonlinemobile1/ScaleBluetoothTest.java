/*
 * Drives the Bluetooth LE scale paths end to end under Robolectric. Each test starts the demo sell
 * screen, then scans and connects from the Bluetooth settings screen through connectFromSettings.
 * After that it pushes hand-built frames into the newest GATT callback with send, and checks the
 * screen that is open at the time. The scale device and its notify characteristic are built once
 * per test in scaleInRange. Both are held in fields, so send can find the live link and the
 * characteristic that the app subscribed to.
 */
package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth LE scale, connected through "Bluetooth Weight Scale Settings". Robolectric's
 * Bluetooth shadows stand in for the scale: a device named "WeighScale" that the scan finds and
 * whose GATT link comes up, and whose notifications are the '!' weight, unit, LED '#' frames each
 * test builds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleBluetoothTest {

    /**
     * Remote device whose shadow records every GATT link the app opens; send reads that list.
     */
    private BluetoothDevice scale;
    /**
     * Notify characteristic passed back in each onCharacteristicChanged call, so it must be the
     * one registered in the discoverable service.
     */
    private BluetoothGattCharacteristic weight;

    @Before
    public void scaleInRange() {
        // The controller sits in a static field, so replacing it keeps one test's connection state
        // out of the next.
        SetupBluetoothWeightScale.BLEControllerM = new BLEController();
        // Android BLE scanning needs location permission on the API levels that check it, so it is
        // granted before any screen scans.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        scale = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(scale).setName("WeighScale");

        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        weight = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Adds the standard Client Characteristic Configuration descriptor, which a GATT client
        // writes to turn notifications on.
        weight.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(weight);
        // Runs whenever the app calls connectGatt: it offers the service for discovery, lets the
        // characteristic notify, and reports the link as connected. A reconnect gets the same
        // setup.
        shadowOf(scale).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(weight);
            shadowOf(gatt).notifyConnection(scale.getAddress());
        });
        // The scan result the Scan button will find, with a signal strength of -50.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(scale, null, -50, 0));
    }

    /** A frame as the scale sends it: '!', weight, 4-character unit, LED byte, '#'. */
    private static byte[] frame(String weight, String unit, int leds) {
        // Example: frame("0.875", "kg  ", 0) gives '!', five weight bytes, four unit bytes, 0x00
        // and '#', which is 12 bytes in all.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('!');
        out.writeBytes((weight + unit).getBytes());
        out.write(leds);
        out.write('#');
        return out.toByteArray();
    }

    private void send(byte[] frame) {
        List<BluetoothGatt> links = shadowOf(scale).getBluetoothGatts();
        // Takes the newest link because a reconnect adds another BluetoothGatt to the list, and
        // only that one is still live.
        BluetoothGatt link = links.get(links.size() - 1);
        shadowOf(link).getGattCallback().onCharacteristicChanged(link, weight, frame);
        // The app's handling is posted to the main looper, so the views only change after idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(long seconds) {
        // Advances Robolectric's clock, so delayed posts such as the scan timeout run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Menu bar, "Bluetooth Weight Scale Settings", Scan, tap the scale. */
    private static Activity connectFromSettings(Activity screen) throws Exception {
        Activity settings = AppFlow.openMenu(screen, R.id.btnProducts, "Bluetooth Weight Scale Settings");
        settings.findViewById(R.id.button_scan).performClick();
        // Lets the scan's delayed work finish before the device list is read.
        waitFor(2);
        ListView devices = settings.findViewById(R.id.deviceslist);
        assertEquals("WeighScale", devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        return settings;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void connectedScaleWeighsTheNextCartLine() throws Exception {
        Activity sell = AppFlow.startDemo();
        // Weight type "0" is the Auto type that reads the scale.
        ScaleNetworkTest.grapes(sell, "0");
        // What the product screens store when a product's weight type is set to Auto.
        SharedPrefrenceManager.setString(sell, SharedPrefrenceManager.ONOFF, "ON");
        Activity settings = connectFromSettings(sell);

        sell = AppFlow.openMenu(settings, R.id.btnSell, "Current Sell");
        // The weight keeps its leading spaces on screen, while the unit " kg " is shown trimmed as
        // "kg".
        send(frame("  1.250", " kg ", 0b0011));
        assertEquals("  1.250", text(sell, R.id.WtDisplay));
        assertEquals("kg", text(sell, R.id.MuDisplay));
        ScaleNetworkTest.tapFirstKey(sell);
        // 1.25 kg at 80.00 gives 100.00.
        assertEquals("1.25 at 80.00, total 100.00", ScaleNetworkTest.cart(sell));
        AppFlow.shot(sell, "scale-bluetooth-sell");

        // The weight display opens the scale's dialog, which then gets the readings.
        sell.findViewById(R.id.Display).performClick();
        // The dialog is a new activity, so later frames must be checked on it and not on the sell
        // screen.
        Activity dialog = AppFlow.next(2000);
        send(frame("0.875", "kg  ", 0));
        assertEquals("0.875", text(dialog, R.id.WtDisplay));
        AppFlow.shot(dialog, "scale-bluetooth-dialog");
    }

    @Test
    public void scaleControlShowsWeightUnitAndLeds() throws Exception {
        Activity settings = connectFromSettings(AppFlow.startDemo());
        assertEquals("Connected: WeighScale", text(settings, R.id.previousconnection));
        AppFlow.shot(settings, "scale-bluetooth-settings");

        settings.findViewById(R.id.btnscalecontrol).performClick();
        Activity control = AppFlow.next(2000);
        // With 0b0011, the assertions below expect Tare, Zero and AC lit and MR and battery
        // hidden.
        send(frame("  1.250", " kg ", 0b0011));
        assertEquals("  1.250", text(control, R.id.WtDisplay));
        assertEquals("kg", text(control, R.id.MuDisplay));
        assertEquals(View.VISIBLE, control.findViewById(R.id.TareLED).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.ZeroLED).getVisibility());
        assertEquals(View.INVISIBLE, control.findViewById(R.id.MRLED).getVisibility());
        assertEquals(View.INVISIBLE, control.findViewById(R.id.BATTLED).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.ACLED).getVisibility());
        AppFlow.shot(control, "scale-control");

        // An empty frame leaves the last reading.
        send("!#".getBytes());
        assertEquals("  1.250", text(control, R.id.WtDisplay));
    }

    @Test
    public void testScreenBlanksASilentScaleAndReconnectsIt() throws Exception {
        Activity settings = connectFromSettings(AppFlow.startDemo());
        settings.findViewById(R.id.btntestscale).performClick();
        Activity test = AppFlow.next(2000);
        assertEquals("WeighScale", test.getTitle().toString());
        send(frame("0.480", "kg  ", 0));
        assertEquals("0.480", text(test, R.id.WtDisplay));
        AppFlow.shot(test, "scale-test");

        // The screen's watchdog times the silence with the wall clock.
        Thread.sleep(2100);
        // Runs the watchdog's posted check once the real two seconds have passed.
        waitFor(1);
        assertEquals("-----", text(test, R.id.WtDisplay));
        // Gives the screen time on the looper clock to reconnect, which opens a new GATT link that
        // send then uses.
        waitFor(5);
        assertTrue(SetupBluetoothWeightScale.BLEControllerM.IsConnectedM);
        send(frame("0.520", "kg  ", 0));
        assertEquals("0.520", text(test, R.id.WtDisplay));
    }
}
