/*
 * Prints a text passed in the "print" extra on a USB receipt printer through HPRTPrinterHelper.
 * onCreate rewrites the text's line endings and appends blank lines according to the default
 * preferences. It then finds attached USB devices that expose a printer interface and asks for
 * permission to use each one. mUsbReceiver opens the port once permission is granted and closes it
 * when a device is detached. The print button then sends the text, cuts the paper, pulses the cash
 * drawer and re-initialises the printer. The printer helper is static, so the port is closed
 * before reopening and again in onDestroy.
 */
package com.jalbevel.fruitvegonlinemobile1;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

public class UsbActivity extends Activity {

    private Button btn_print;
    private Context thisCon;
    private TextView txtTips;

    private UsbManager mUsbManager = null;
    private UsbDevice device = null;
    private PendingIntent mPermissionIntent = null;
    /**
     * The same action string names the permission PendingIntent and the receiver's filter. Both
     * must match, or the grant never reaches mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.HPRTSDKSample";

    /**
     * This field is static, so it outlives a single activity instance. It is set to null when
     * opening the port fails.
     */
    private static HPRTPrinterHelper HPRTPrinteru = new HPRTPrinterHelper();

    private PublicAction PAct = null;
    private String data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.usb_main);

        thisCon = this;

        btn_print = (Button) findViewById(R.id.btn_print);
        txtTips = (TextView) findViewById(R.id.txtTips);
        txtTips.setText("");

        try {
            Intent iin = getIntent();
            Bundle b = iin.getExtras();
            // Without extras, data stays "". If extras exist but "print" is missing, data becomes
            // null and the replace below throws, which the catch logs.
            if (null != b) {
                String j = (String) b.get("print");

                data = j;

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(thisCon);

                // linepos picks the line terminator: 0 gives "\n", 1 gives "\r", 2 gives "\n\r",
                // and any other value gives "\n". lineblankpos, default 8, is the number of
                // terminators appended. For example, linepos 1 and lineblankpos 2 turn "A\n\rB"
                // into "A\rB\r\r". Only "\n\r" pairs are rewritten; a lone "\n" stays as it is.
                int linepos = sharedPrefs.getInt(Apputil.NEWLINE_PREF, 0);
                int lineblankpos = sharedPrefs.getInt(Apputil.PREF_ADDLINE, 8);

                if (linepos == 0) {

                    data = data.replace("\n\r", "\n");
                    for (int i = 0; i < lineblankpos; i++) {
                        data = data + "\n";

                    }
                } else if (linepos == 1) {

                    data = data.replace("\n\r", "\r");
                    for (int i = 0; i < lineblankpos; i++) {
                        data = data + "\r";
                    }
                } else if (linepos == 2) {
                    // Replacing "\n\r" with itself leaves the text unchanged; only the trailing
                    // blank lines are added.
                    data = data.replace("\n\r", "\n\r");
                    for (int i = 0; i < lineblankpos; i++) {
                        data = data + "\n\r";
                    }
                } else {
                    data = data.replace("\n\r", "\n");
                    for (int i = 0; i < lineblankpos; i++) {
                        data = data + "\n";
                    }
                }
            }


        }

        catch (Exception e)

        {
            e.printStackTrace();
        }


        PAct = new PublicAction(thisCon);
        mPermissionIntent = PendingIntent.getBroadcast(thisCon, 0, new Intent(
                ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // This registration is paired with unregisterReceiver in onDestroy.
        thisCon.registerReceiver(mUsbReceiver, filter);

        try {
            // Closes any port left open by an earlier instance through the static helper before a
            // new helper is created.
            if (HPRTPrinteru != null)
                HPRTPrinterHelper.PortClose();
            HPRTPrinteru = new HPRTPrinterHelper(thisCon, "TP805");
            mUsbManager = (UsbManager) thisCon.getSystemService(Context.USB_SERVICE);

            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();// get usb device

            int count = 0;
            boolean HavePrinter = false;
            // Ends with the device field holding the last listed device, whether or not it is a
            // printer. Permission is requested once per matching interface, so a device with two
            // printer interfaces is asked twice.
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();
                count = device.getInterfaceCount();
                for (int i = 0; i < count; i++) {
                    UsbInterface intf = device.getInterface(i);
                    // Interface class 7 is the standard USB printer class.
                    if (intf.getInterfaceClass() == 7) {
                        HavePrinter = true;
                        mUsbManager.requestPermission(device, mPermissionIntent);
                    }
                }
            }
            if (!HavePrinter) {// if no printer is found
                txtTips.setText(txtTips.getText().toString()
                        + "\n"
                        + thisCon.getString(R.string.activity_main_connect_usb_printer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(thisCon, "error==" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


        // The steps run in order: encode, pre-print action, text, cut, cash drawer, initialise,
        // post-print action. Cut and drawer failures are caught on their own so the later steps
        // still run. A failure anywhere else stops the sequence and appends the message to
        // txtTips.
        btn_print.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    PAct.LanguageEncode();

                    PAct.BeforePrintAction();

                    HPRTPrinterHelper.PrintText(data, 0, 0, 0);

                    try {
                        HPRTPrinterHelper.CutPaper(66, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(thisCon, "cut==" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    try {
                        HPRTPrinterHelper.OpenCashdrawer(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    HPRTPrinterHelper.Initialize();

                    PAct.AfterPrintAction();
                } catch (Exception e) {
                    e.printStackTrace();
                    txtTips.setText(txtTips.getText().toString() + "\n"
                            + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered first, so no detach or permission broadcast reaches it
        // while the port closes.
        thisCon.unregisterReceiver(mUsbReceiver);

        try {
            if (HPRTPrinteru != null)
                HPRTPrinterHelper.PortClose();

            return;
        } catch (Exception e) {
            Log.e("HPRTSDKSample", (new StringBuilder("Activity_Main --> "))
                    .append("onClickClose ").append(e.getMessage()).toString());
        }

    }


    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();
                // Handles the answer to requestPermission. A denied request changes nothing on
                // screen. A granted one opens the port; a non-zero result is treated as failure,
                // which clears the static helper and shows the connect-error text.
                if (ACTION_USB_PERMISSION.equals(action)) {
                    // Locks on the receiver object, so permission results are handled one at a
                    // time.
                    synchronized (this) {
                        device = (UsbDevice) intent
                                .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        if (intent.getBooleanExtra(
                                UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (HPRTPrinterHelper.PortOpen(device) != 0) {

                                HPRTPrinteru = null;
                                txtTips.setText(txtTips.getText().toString()
                                        + "\n"
                                        + thisCon
                                        .getString(R.string.activity_main_connecterr));
                                return;
                            }

                            txtTips.setText(txtTips.getText().toString()
                                    + "\n"
                                    + thisCon
                                    .getString(R.string.activity_main_connected));
                        }
                    }
                }
                // Any detached USB device with a device extra closes the port, not only a printer.
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    device = (UsbDevice) intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        HPRTPrinterHelper.PortClose();
                    }
                }
            } catch (Exception e) {
                Log.e("HPRTSDKSample", (new StringBuilder(
                        "Activity_Main --> mUsbReceiver ")).append(e.getMessage())
                        .toString());
            }
        }
    };

    @Override
    public void onBackPressed() {

        // Unlike the other screens, back here only finishes, returning to whichever activity
        // started this one.
        finish();

    }
}
