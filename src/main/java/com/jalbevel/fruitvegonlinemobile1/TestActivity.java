/*
 * Shows live readings from a Bluetooth LE weighing scale, working through the shared controller
 * SetupBluetoothWeightScale.BLEControllerM, which calls back through BLEControllerCallback.
 * NotificationReceived passes raw bytes to mHandler, which records the arrival time and parses a
 * '!'…'#' framed packet into a weight string and measuring unit. A watchdog runnable checks once a
 * second that notifications keep arriving. After more than two seconds of silence it blanks the
 * display, disconnects and starts a rescan loop every three seconds. onResume registers the
 * callback again and restarts the watchdog, and onPause disconnects and ends the rescan loop.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;
import java.util.HashMap;

public class TestActivity extends AppCompatActivity implements BLEControllerCallback{
    private TextView WeightDisplayM;
    private String TAG="TestActivity";
    String ConnectedDeviceNameM;

    View BattLEDM,TareLEDM,ZeroLEDM,MRLEDM,ACLEDM;
    TextView BattTextM,TareTextM,ZeroTextM,MRTextM,ACTextM;
     String LastWeightM="";
     String LastMuM="";

    /**
     * Time of the last notification, first set when the activity is constructed; the watchdog
     * measures silence from it.
     */
    Date LastDateTimeM =new Date();
    /**
     * Example: last notification at 10.0 s and now 12.5 s gives 2.5 > 2, so it times out; at 11.5
     * s it gives 1.5 and checks again in one second. After a timeout it does not post itself
     * again; only a successful reconnect in OnBleScanComplete or onResume restarts it.
     */
    private Runnable CheckDateNotification = new Runnable() {

        @Override
        public void run() {
            Log.e(TAG,"CheckDateNotification   callingg.....");
            float TimeOffSetAllowedL=2;

            Date CurrentDateL =new Date();
            long DifferenceInMillis= CurrentDateL.getTime()-LastDateTimeM.getTime();
            float TimeInSeconds=DifferenceInMillis/1000.0F;

            if (TimeInSeconds > TimeOffSetAllowedL) {
                LastWeightM = "";
                UpdateWeight("-----");
                SetupBluetoothWeightScale.BLEControllerM.Disconnect();
                mHandler.postDelayed(ReconnectAttempt, 3000);
            } else {
                mHandler.postDelayed(CheckDateNotification, 1000);
            }
        }
    };
    /**
     * Set in onResume and cleared in onPause, so the rescan loop stops once the activity leaves
     * the foreground.
     */
    boolean ActivityIsActiveM=false;
    /**
     * Each pass starts a scan; its result arrives in OnBleScanComplete, which tries to reconnect
     * by the stored device name.
     */
    private Runnable ReconnectAttempt = new Runnable() {

        @Override
        public void run() {
            if (ActivityIsActiveM == false) {return;}

            if (SetupBluetoothWeightScale.BLEControllerM.IsConnectedM == true) {return;}

            SetupBluetoothWeightScale.BLEControllerM.StartScan(false,2);
            mHandler.postDelayed(ReconnectAttempt, 3000);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        WeightDisplayM=(TextView) findViewById(R.id.WtDisplay);;

        SetupBluetoothWeightScale.BLEControllerM.SetCallBack(this);
        ConnectedDeviceNameM=SetupBluetoothWeightScale.BLEControllerM.getConnectedDeviceName();
        setTitle(ConnectedDeviceNameM);

        // LastDateTimeM dates from construction, so a scale that sends nothing during these five
        // seconds times out on the first check.
        mHandler.postDelayed(CheckDateNotification, 5000);
    }

    private void UpdateWeight(String WeightStringP){
        WeightDisplayM.setText(WeightStringP);
    }
    private static final int MSG_NOTIFICATION = 101;
    private static final int MSG_PROGRESS = 201;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    String TextMessageL=(String)msg.obj;
                    break;

                case MSG_NOTIFICATION:
                    // The time is stamped before parsing, so even a packet that cannot be parsed
                    // holds off the timeout.
                    LastDateTimeM = new Date();
                    byte[] NotificationDataL= (byte[]) msg.obj;
                    Log.e(TAG,"NotificationDataL   "+NotificationDataL.length);

                    ProcessNotification(NotificationDataL);

                    break;

                default:
                    String st= (String)msg.obj;
                    Log.e(TAG,"default   "+st);
                    break;
            }
        }
    };

    /**
     * Example: clean packet "12.5 kg \r" (9 bytes) ends in a byte ≤ 15, so 8 bytes count; byte 5
     * is 'k' (> 57), so bytes 4–7 form the unit " kg ", which trims to "kg", and the weight is
     * "12.5". With no trailing control byte, the whole packet becomes the weight and the unit
     * stays empty.
     */
    void ProcessNotification(byte[] DataP){
        if (DataP.length < 2) {
            return;
        }

        int PacketLengthL =DataP.length;
        int StartPacketIndexL;
        int EndPacketIndexL;

        // Packet is framed by '!' (33) at the start and '#' (35) at the end
        StartPacketIndexL=0;
        do {
            if (DataP[StartPacketIndexL] == 33) {
                break;
            }
            ++StartPacketIndexL;
            if (StartPacketIndexL >= PacketLengthL) {return;}
        } while (true);

        EndPacketIndexL = StartPacketIndexL;
        // The search for '#' begins at the '!' index. If no '#' follows, the notification is
        // dropped, so a packet split across two notifications is lost.
        do {
            if (DataP[EndPacketIndexL] == 35) {
                break;
            }
            ++EndPacketIndexL;
            if (EndPacketIndexL >= PacketLengthL) {return;}
        } while (true);



        byte [] CleanPacketL=new byte[EndPacketIndexL-StartPacketIndexL-1];
        System.arraycopy(DataP, StartPacketIndexL+1, CleanPacketL, 0, CleanPacketL.length);
        if (CleanPacketL.length == 0) {return;}

        int DataLengthL=CleanPacketL.length;
        String MeasuringUnitL="";

        // A trailing control byte may follow a 4-character measuring unit
        if (CleanPacketL[CleanPacketL.length-1] <= 15) {
            --DataLengthL;
            // Fewer than three bytes left after removing the control byte means no weight is
            // shown.
            if (DataLengthL < 3) {return;}

            if (DataLengthL >= 4 && CleanPacketL[DataLengthL-3] > 57) {
                MeasuringUnitL = new String(CleanPacketL, DataLengthL-4, 4);
                DataLengthL -= 4;
            }

        }

        // This String constructor decodes the bytes with the platform default charset.
        String WeightDataL=new String(CleanPacketL, 0, DataLengthL);

        UpdateWeight(WeightDataL);
        LastWeightM=WeightDataL;
        LastMuM=MeasuringUnitL.trim();
    }

    @Override
    public void OnBleScanComplete(HashMap<String, BluetoothDevice> DevicesP) {
        Toast.makeText(this, "OnBleScanComplete", Toast.LENGTH_SHORT).show();
        // If ConnectToDevice reports a connection, the watchdog restarts with a fresh five-second
        // delay; removing it first keeps two chains from running.
        if (SetupBluetoothWeightScale.BLEControllerM.IsConnectedM == false) {
            SetupBluetoothWeightScale.BLEControllerM.ConnectToDevice(ConnectedDeviceNameM,false);
            if (SetupBluetoothWeightScale.BLEControllerM.IsConnectedM == true) {
                mHandler.removeCallbacks(CheckDateNotification);
                mHandler.postDelayed(CheckDateNotification, 5000);
            }
        }
    }

    @Override
    public void ShowProgressMessage(String MessageP) {
        Toast.makeText(this, "ShowProgressMessage", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void DeviceIsDisconnected() {
        Toast.makeText(this, "DeviceIsDisconnected", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void ErrorsOccured(String ErrorsP) {
        Toast.makeText(this, ErrorsP, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void NotificationReceived(byte[] NotificationDataP) {
        // Posting to mHandler moves parsing and setText onto the handler's thread, whatever thread
        // the controller calls from.
        mHandler.sendMessage(Message.obtain(null, MSG_NOTIFICATION, NotificationDataP));
    }

    @Override
    public void onResume() {
        ActivityIsActiveM=true;
        super.onResume();
        SetupBluetoothWeightScale.BLEControllerM.SetCallBack(this);
        // Removing first keeps repeated resumes from stacking several watchdog chains.
        mHandler.removeCallbacks(CheckDateNotification);
        mHandler.postDelayed(CheckDateNotification, 1000);
    }
    @Override
    public void onPause() {
        // Once ActivityIsActiveM is false, any pending ReconnectAttempt returns without scanning.
        SetupBluetoothWeightScale.BLEControllerM.Disconnect();
        ActivityIsActiveM=false;
        super.onPause();

    }
}
