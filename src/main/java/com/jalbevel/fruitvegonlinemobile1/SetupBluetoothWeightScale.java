/*
 * Lets the user find a Bluetooth LE scale, connect or disconnect it, and open the scale's other
 * screens, all through one static BLEController. A scan starts from the scan button once location
 * permission is held, or later, when the permission result is a grant. The controller reports back
 * through the BLEControllerCallback methods below, which fill the device list and the status
 * texts. Tapping a listed name asks the controller to connect that device. onResume makes this
 * activity the controller's callback again and refreshes the connection line.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bluetooth weight scale settings. It holds the controller that every scale screen shares, scans
 * for the scale, connects the one the user taps, and opens the scale's control and test screens.
 */
public class SetupBluetoothWeightScale extends PocketClinicalBaseActivity implements BLEControllerCallback {
    /**
     * Static, so the controller and its connection outlive this activity and can be reached by the
     * scale control and test screens. Whichever screen last set itself as callback receives the
     * controller's events.
     */
    public static BLEController BLEControllerM = new BLEController();

    private static final int REQUEST_LOCATION = 1;
    private LinearLayout setupPrinterMain;
    private TextView previousconnection, pickDeviceMsg;
    private ListView deviceslist;
    private Button button_scan, btn_Disconnect, btnscalecontrol, btntestscale;
    /**
     * Backs DevicesAdapterM directly. The list is changed in place and the adapter is notified,
     * and the list is never replaced, so the adapter keeps seeing the current names.
     */
    private ArrayList<String> DeviceNamesM = new ArrayList<String>();
    private ArrayAdapter<String> DevicesAdapterM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout params are dropped. The params set
        // next make it fill the inherited dataContainer.
        setupPrinterMain = (LinearLayout) layoutInflater.inflate(
                R.layout.activity_setup_bluetooth_weight_scale, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setupPrinterMain.setLayoutParams(params);
        dataContainer.addView(setupPrinterMain);

        previousconnection = (TextView) setupPrinterMain.findViewById(R.id.previousconnection);
        pickDeviceMsg = (TextView) setupPrinterMain.findViewById(R.id.pickDeviceMsg);
        deviceslist = (ListView) setupPrinterMain.findViewById(R.id.deviceslist);
        button_scan = (Button) setupPrinterMain.findViewById(R.id.button_scan);
        btn_Disconnect = (Button) setupPrinterMain.findViewById(R.id.btn_Disconnect);
        btnscalecontrol = (Button) setupPrinterMain.findViewById(R.id.btnscalecontrol);
        btntestscale = (Button) setupPrinterMain.findViewById(R.id.btntestscale);

        DevicesAdapterM = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, DeviceNamesM);
        deviceslist.setAdapter(DevicesAdapterM);

        button_scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Android gives Bluetooth LE scan results only to apps holding the location permission.
                if (ActivityCompat.checkSelfPermission(SetupBluetoothWeightScale.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SetupBluetoothWeightScale.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                    // Without the grant no scan starts here; onRequestPermissionsResult starts it
                    // once the user allows it.
                    return;
                }
                BLEControllerM.StartScan(true, 2);
            }
        });

        deviceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes DeviceNamesM in the same order the adapter shows it. The
                // controller is given the name, which is the key it reported in OnBleScanComplete.
                BLEControllerM.ConnectToDevice(DeviceNamesM.get(position), false);
                // Reads IsConnectedM at once, so the text shows whatever the controller has set by
                // the time ConnectToDevice returns.
                ShowConnection();
            }
        });

        btn_Disconnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BLEControllerM.Disconnect();
                ShowConnection();
            }
        });

        btnscalecontrol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SetupBluetoothWeightScale.this, ScaleControlActivity.class));
            }
        });

        btntestscale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SetupBluetoothWeightScale.this, TestActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another scale screen may have taken the shared controller's callback meanwhile.
        BLEControllerM.SetCallBack(this);
        ShowConnection();
    }

    private void ShowConnection() {
        if (BLEControllerM.IsConnectedM) {
            previousconnection.setText("Connected: " + BLEControllerM.getConnectedDeviceName());
        } else {
            previousconnection.setText("Scale not connected");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result counts. An empty array, which
        // Android gives when the request is interrupted, is treated as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BLEControllerM.StartScan(true, 2);
        } else {
            pickDeviceMsg.setText("The scale cannot be found without the location permission.");
        }
    }

    public void OnBleScanComplete(HashMap<String, BluetoothDevice> DevicesP) {
        DeviceNamesM.clear();
        // The map's keys are the names, and keys are unique, so each name appears once. The order
        // follows the HashMap, not the order in which devices were found.
        DeviceNamesM.addAll(DevicesP.keySet());
        DevicesAdapterM.notifyDataSetChanged();
        // An empty map still clears the previous list before this message is shown.
        if (DeviceNamesM.isEmpty()) {
            pickDeviceMsg.setText("No scale found. Turn the scale on and scan again.");
        } else {
            pickDeviceMsg.setText("Tap your scale to connect it.");
        }
    }

    public void ShowProgressMessage(String MessageP) {
        pickDeviceMsg.setText(MessageP);
    }

    public void DeviceIsDisconnected() {
        // Re-reads IsConnectedM instead of assuming it is false, so the line shows the
        // controller's own state.
        ShowConnection();
    }

    public void ErrorsOccured(String ErrorsP) {
        pickDeviceMsg.setText(ErrorsP);
    }

    // This screen shows no weight; the scale's readings are shown by the screens it opens.
    public void NotificationReceived(byte[] NotificationDataP) {
    }
}
