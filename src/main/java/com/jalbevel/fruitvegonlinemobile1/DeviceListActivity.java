/*
 * Fills one list with the bonded devices when the screen opens and a second with unbonded devices
 * found by discovery, which starts only when the scan button is pressed. A receiver registered in
 * onCreate and unregistered in onDestroy adds each ACTION_FOUND device and, on
 * ACTION_DISCOVERY_FINISHED, restores the title and adds a placeholder when nothing was found.
 * Both lists share one click listener, which cancels discovery and passes the row's trailing
 * address to onDeviceChosen; subclasses override that method to act on the choice.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Bluetooth printer picker for the Shenzhen path (PrintDemo): lists the paired devices, and the
 * ones a scan finds, as "name\naddress"; a tap returns RESULT_OK with the address in
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
    /**
     * Public, static and not final; it names the result extra the caller reads the address from.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        setTitle(R.string.select_device);
        // Back without a choice gives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
                // Hiding the button means discovery can be started only once from this screen.
                v.setVisibility(View.GONE);
            }
        });

        ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before any scan can start, so no ACTION_FOUND broadcast is missed; onDestroy
        // unregisters it.
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the paired list shows only the none-paired row, and doDiscovery returns
        // early.
        if (mBtAdapter != null && mBtAdapter.getBondedDevices().size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
                pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            pairedDevicesArrayAdapter.add(getString(R.string.none_paired));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        // Discovery belongs to the adapter, not this screen, so it is cancelled before the
        // receiver goes away.
        unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        if (mBtAdapter == null) {
            return;
        }
        setTitle(R.string.scanning);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        // A discovery already under way is cancelled so that startDiscovery begins a fresh pass.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    /** Called with the chosen device's address. */
    protected void onDeviceChosen(String address) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            String info = (String) av.getItemAtPosition(position);
            // The "none paired" / "none found" rows carry no address (a MAC is 17 characters).
            if (!info.contains("\n")) {
                return;
            }
            mBtAdapter.cancelDiscovery();
            // Example: the row "Printer\n00:11:22:33:44:55" yields its last 17 characters,
            // "00:11:22:33:44:55".
            onDeviceChosen(info.substring(info.length() - 17));
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are already in the paired list, so they are not added to the
                // new-devices list.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Puts back the title that doDiscovery changed to the scanning text.
                setTitle(R.string.select_device);
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    mNewDevicesArrayAdapter.add(getString(R.string.none_found));
                }
            }
        }
    };
}
