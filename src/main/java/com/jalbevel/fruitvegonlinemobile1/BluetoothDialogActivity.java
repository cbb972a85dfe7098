/*
 * Shows live readings from a Bluetooth weight scale in a dialog-themed screen, using the shared
 * BLEController held in SetupBluetoothWeightScale.BLEControllerM. The controller calls
 * NotificationReceived, which posts the bytes to mHandler; ProcessNotification then parses one
 * framed packet and updates the weight and unit views. A watchdog runnable, CheckDateNotification,
 * compares the time since the last notification with a 2-second limit. On timeout it blanks the
 * display, disconnects and starts ReconnectAttempt, which scans every 3 s; OnBleScanComplete then
 * reconnects by device name. onResume re-registers the callback and restarts the watchdog, and
 * onPause disconnects.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;

public class BluetoothDialogActivity extends PocketClinicalBaseActivity implements BLEControllerCallback, android.view.View.OnClickListener {
    private  String TAG =  BluetoothDialogActivity.class.getSimpleName() ;
    private Context cont;
    private LinearLayout setupPrinterMain;
    private Button btnsave ,btncancel;

    /**
     * Message codes only need to differ from each other so the switch in handleMessage can tell
     * them apart.
     */
    private static final int MSG_NOTIFICATION = 0x65;
    private static final int MSG_PROGRESS = 0xC9;
    private TextView WeightDisplayM, MuDisplayM;
    String ConnectedDeviceNameM;
    String LastWeightM =  "";
    String LastMuM = "" ;
    TextView BattTextM, ACTextM, ZeroTextM, TareTextM, MRTextM, DataFileNameM;
    View ACLEDM, BattLEDM, ZeroLEDM, TareLEDM, MRLEDM;
    public String CurrentDataFileNameM = "";


    public String GetCurrentDataFileName() {
        return (CurrentDataFileNameM);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Dialog);
        // Relaxes StrictMode so blocking calls made on the main thread are not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated without a parent, so its layout params are set explicitly before
        // it is added to the inherited dataContainer.
        setupPrinterMain = (LinearLayout) layoutInflater.inflate(R.layout.dialog_bluetooth, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setupPrinterMain.setLayoutParams(params);

        dataContainer.addView(setupPrinterMain);

        cont=this;
        DaoService.getInstance(cont);

        WeightDisplayM = (TextView) setupPrinterMain.findViewById(R.id.WtDisplay);
        MuDisplayM = (TextView) setupPrinterMain.findViewById(R.id.MuDisplay);

        btnsave = (Button) setupPrinterMain.findViewById(R.id.save);
        btnsave.setOnClickListener(this);


        btncancel = (Button) setupPrinterMain.findViewById(R.id.cancel);
        btncancel.setOnClickListener(this);



        // The shared controller must already exist when this screen opens. Registering this
        // activity as its callback routes scale notifications here.
        BLEController TheBleControllerL = SetupBluetoothWeightScale.BLEControllerM;
        TheBleControllerL.SetCallBack(this);

        ConnectedDeviceNameM =  TheBleControllerL.getConnectedDeviceName() ;
        setTitle(ConnectedDeviceNameM);
        // The first check comes 5 s after creation. LastDateTimeM starts at construction, so a
        // scale that sends nothing by then trips the 2 s timeout.
        mHandler.postDelayed (CheckDateNotification, 5000 );


    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Passing the bytes through mHandler makes parsing and TextView updates run on the handler's
     * thread instead of the caller's.
     */
    public void NotificationReceived(byte[] NotificationDataP) {
        mHandler.sendMessage(Message.obtain(null, MSG_NOTIFICATION, NotificationDataP));

    }

    public void ErrorsOccured(String ErrorsP) {

    }

    public void DeviceIsDisconnected() {

    }

    /**
     * Runs after a scan started by ReconnectAttempt. If the controller is still disconnected it
     * reconnects to the same device name, and on success it restarts the watchdog with a 5 s grace
     * period.
     */
    public void OnBleScanComplete(HashMap<String, BluetoothDevice> DevicesP) {
        BLEController TheBleControllerL = SetupBluetoothWeightScale.BLEControllerM ;

        if ( ! TheBleControllerL.IsConnectedM ) {
            TheBleControllerL.ConnectToDevice ( ConnectedDeviceNameM, false  )  ;

            if (TheBleControllerL.IsConnectedM) {
                mHandler.removeCallbacks(CheckDateNotification);
                mHandler.postDelayed (CheckDateNotification, 5000 );
            }
        }
    }

    public void ShowProgressMessage(String MessageP) {

    }





    /**
     * Created during field initialisation on the thread that builds the activity, so handleMessage
     * runs on that thread's looper.
     */
    private Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFICATION:
                    // Each notification refreshes this timestamp. This is what keeps
                    // CheckDateNotification from timing out.
                    LastDateTimeM =  new Date()  ;
                    byte[] NotificationDataL = (byte[]) msg.obj;
                    Log.e(TAG ,"NotificationDataL   "+NotificationDataL.length);
                    ProcessNotification ( NotificationDataL ) ;
                    break;



                case MSG_PROGRESS:
                    String MessageL = (String) msg.obj;


                    break;

                default:
                    String ShowMessageL = (String) msg.obj;
                    Log.e(TAG ,"default   "+ShowMessageL);
                    break;
            }
        }
    };


    // Packets are framed by '!' and '#'; a trailing control byte marks a 4-character measuring unit before it.
    void ProcessNotification(byte[] DataP) {
        // Fewer than 2 bytes cannot hold both the '!' and '#' markers.
        if (DataP.length < 2) {
            return;
        }

        int PacketLengthL = DataP.length;
        int StartPacketIndexL = 0;
        // Bytes before the first '!' are skipped, and a buffer with no '!' is ignored.
        while (DataP[StartPacketIndexL] != '!') {
            StartPacketIndexL++;
            if (StartPacketIndexL >= PacketLengthL) {
                return;
            }
        }

        int EndPacketIndexL = StartPacketIndexL;
        // Only the first packet in the buffer is used. Anything after its '#' is dropped.
        while (DataP[EndPacketIndexL] != '#') {
            EndPacketIndexL++;
            if (EndPacketIndexL >= PacketLengthL) {
                return;
            }
        }

        // The payload excludes both markers. For example, "!12.5#" has start 0 and end 5, giving
        // the 4-byte payload "12.5".
        byte[] CleanPacketL = new byte[EndPacketIndexL - StartPacketIndexL - 1];
        System.arraycopy(DataP, StartPacketIndexL + 1, CleanPacketL, 0, CleanPacketL.length);
        if (CleanPacketL.length == 0) {
            return;
        }

        int DataLengthL = CleanPacketL.length;
        String MeasuringUnitL = "";
        // Example: a payload of "12.5", then " kg ", then a control byte is 9 bytes long, so
        // DataLengthL becomes 8. Index 5 holds 'k', which is above '9' (57), so " kg " becomes the
        // unit and the weight is "12.5".
        if (CleanPacketL[CleanPacketL.length - 1] <= 15) {
            DataLengthL--;
            // A packet with fewer than 3 data bytes before the control byte is discarded without
            // touching the display.
            if (DataLengthL < 3) {
                return;
            }
            if (DataLengthL >= 4 && CleanPacketL[DataLengthL - 3] > 57) {
                MeasuringUnitL = new String(CleanPacketL, DataLengthL - 4, 4);
                DataLengthL -= 4;
            }
        }
        String WeightDataL = new String(CleanPacketL, 0, DataLengthL);
        UpdateWeight(WeightDataL);
        MuDisplayM.setText(MeasuringUnitL.trim());

        // Unlike LastWeightM, the stored unit is trimmed. Without a unit block both it and the
        // unit view become empty.
        LastWeightM = WeightDataL;
        LastMuM =  MeasuringUnitL.trim();


    }

    private void UpdateWeight(final String WeightStringP) {
        WeightDisplayM.setText(WeightStringP) ;


    }

    /**
     * Builds a modal box whose single OK button simply cancels it.
     */
    private void ShowMessage(String MessageP) {
        AlertDialog.Builder MessageBoxBuilderL = new AlertDialog.Builder(this);
        MessageBoxBuilderL.setMessage(MessageP);
        MessageBoxBuilderL.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog MessageBoxL = MessageBoxBuilderL.create();
        MessageBoxL.show();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already closes this screen; SellActivity is then started explicitly.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(BluetoothDialogActivity.this, SellActivity.class);
        startActivity(intent);
    }



    /**
     * Holds the time of the latest notification; it starts at construction time.
     */
    Date LastDateTimeM = new Date();
    private Runnable CheckDateNotification = new Runnable() {
        public void run(){
            Log.e( TAG ,  "CheckDateNotification   callingg....." ) ;
            // Example: a last notification at 10.0 s checked at 12.5 s gives 2.5 > 2, so the
            // display is blanked and a reconnect begins.
            float TimeOffSetAllowedL = 2;
            Date CurrentDateL = new Date();
            long MilliSecondsL = CurrentDateL.getTime() - LastDateTimeM.getTime();
            float SecondsL = (float) MilliSecondsL / (float) 1000.0;
            if ( SecondsL > TimeOffSetAllowedL ) {
                LastWeightM = "";
                UpdateWeight("-----");
                MuDisplayM.setText("--");

                // The watchdog is not rescheduled in this branch. It restarts only through
                // OnBleScanComplete or onResume.
                SetupBluetoothWeightScale.BLEControllerM.Disconnect();


                mHandler.postDelayed ( ReconnectAttempt ,3000 );

            }
            else {

                // While notifications keep arriving, the check repeats every second.
                mHandler.postDelayed ( CheckDateNotification ,  1000 );
            }
        }
    };
    /**
     * True between onResume and onPause. It gates the reconnect loop.
     */
    boolean ActivityIsActiveM = false;
    private Runnable ReconnectAttempt = new Runnable() {
        public void run(){
            if (!ActivityIsActiveM) {
                return;
            }

            BLEController TheBleControllerL = SetupBluetoothWeightScale.BLEControllerM;

            // The loop ends once a connection exists or the screen is paused.
            if ( TheBleControllerL.IsConnectedM ) {
                return;
            }

            // Scan results arrive in OnBleScanComplete, which makes the actual connect call.
            TheBleControllerL.StartScan ( false,2) ;

            mHandler.postDelayed( ReconnectAttempt, 3000 );

        }
    };

    @Override
    public void onResume() {
        ActivityIsActiveM = true;
        super.onResume();

        BLEController TheBleControllerL = SetupBluetoothWeightScale.BLEControllerM;
        TheBleControllerL.SetCallBack(this);


        // Removing any queued check first keeps a single watchdog chain running.
        mHandler.removeCallbacks(CheckDateNotification);
        mHandler.postDelayed ( CheckDateNotification , 1000 );

    }


    @Override
    public void onPause() {

        BLEController TheBleControllerL = SetupBluetoothWeightScale.BLEControllerM;
        // The watchdog chain is not removed here. If it times out while paused, the
        // ReconnectAttempt it posts returns at once because ActivityIsActiveM is false.
        TheBleControllerL.Disconnect();

        ActivityIsActiveM = false;


        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Clears every pending runnable and message so none of them touch views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {

        if (v == btnsave) {


          // Reads whatever the weight view shows, which may be "-----" after a timeout, shows it
          // in a toast and closes the screen.
          String data=  WeightDisplayM.getText().toString().trim();
            Toast.makeText(cont, ""+data, Toast.LENGTH_SHORT).show();
            finish();
        } else if (v == btncancel) {
            finish();


        }
    }
}
