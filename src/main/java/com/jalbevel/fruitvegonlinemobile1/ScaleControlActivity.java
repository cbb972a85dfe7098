/*
 * Shows live readings from a Bluetooth weight scale and edits the scale's reading settings, which
 * are kept in the WeightscaleSettings record with id 1. onCreate inflates the layout into the base
 * activity's dataContainer, binds the views and loads that record. Save checks the fields and
 * writes the record back, then finishes and opens SellActivity, as Cancel and Back also do.
 * onResume registers this screen as the callback of the shared BLE controller.
 * NotificationReceived posts each packet to mHandler, whose ProcessNotification parses it and
 * updates the weight, unit and LED views.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.WeightscaleSettings;

import java.util.HashMap;

public class ScaleControlActivity extends PocketClinicalBaseActivity implements BLEControllerCallback {

    private String TAG = ScaleControlActivity.class.getSimpleName();
    private Context cont;
    private EditText edtreading,edtdigit;
    private RadioButton radioButtonServer1,radioButtonServer2,radioButtonServer3,radioButtonServer4;
    private Button btnsave,btncancel;

    /**
     * Weight text and trimmed unit from the most recent parsed packet, written by
     * ProcessNotification.
     */
    String LastWeightM = "";
    String LastMuM = "";
    /**
     * True between onResume and onPause.
     */
    boolean ActivityIsActiveM = false;

    View TareLEDM;
    View ZeroLEDM;
    View MRLEDM;
    View BattLEDM;
    View ACLEDM;
    TextView TareTextM;
    TextView ZeroTextM;
    TextView MRTextM;
    TextView BattTextM;
    TextView ACTextM;
    TextView DataFileNameM;
    public String CurrentDataFileNameM = "";
    /**
     * Settings entity filled by loadSettingsFromDatabase, then changed and saved by the Save
     * handler; that handler relies on it already being loaded.
     */
    private WeightscaleSettings printSett;
    private LinearLayout setupPrinterMain;
    /**
     * The what value for messages sent to mHandler; only MSG_NOTIFICATION is handled there.
     */
    private static final int MSG_NOTIFICATION = 101;
    private static final int MSG_PROGRESS = 201;

    // Display weight & measuring unit
    private TextView WeightDisplayM;
    private TextView MuDisplayM;

    public String GetCurrentDataFileName()
    {
        return CurrentDataFileNameM;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns off StrictMode checks on this thread, so the DaoService reads and writes made from
        // the main thread raise no violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setupPrinterMain = (LinearLayout) layoutInflater.inflate(R.layout.activity_scale_control, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setupPrinterMain.setLayoutParams(params);
        // dataContainer and layoutInflater belong to PocketClinicalBaseActivity; this layout is
        // added as a child of the base screen rather than set as the content view.
        dataContainer.addView(setupPrinterMain);
        this.cont = this;
        // Called only for its effect; the returned instance is not kept, and later calls get it
        // again with cont.
        DaoService.getInstance(this);

        // Display weight & measuring unit
        WeightDisplayM = (TextView) setupPrinterMain.findViewById(R.id.WtDisplay);
        MuDisplayM = (TextView) setupPrinterMain.findViewById(R.id.MuDisplay);

        TareLEDM = (View) setupPrinterMain.findViewById(R.id.TareLED);
        ZeroLEDM = (View) setupPrinterMain.findViewById(R.id.ZeroLED);
        MRLEDM = (View) setupPrinterMain.findViewById(R.id.MRLED);
        BattLEDM = (View) setupPrinterMain.findViewById(R.id.BATTLED);
        ACLEDM = (View) setupPrinterMain.findViewById(R.id.ACLED);
        TareTextM = (TextView) setupPrinterMain.findViewById(R.id.TareText);
        ZeroTextM = (TextView) setupPrinterMain.findViewById(R.id.ZeroText);
        MRTextM = (TextView) setupPrinterMain.findViewById(R.id.MRText);
        BattTextM = (TextView) setupPrinterMain.findViewById(R.id.BATTText);
        ACTextM = (TextView) setupPrinterMain.findViewById(R.id.ACText);

        edtreading = (EditText)setupPrinterMain.findViewById(R.id.edtreading);
        edtdigit = (EditText)setupPrinterMain.findViewById(R.id.edtdigit);
        radioButtonServer1 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer1);
        radioButtonServer2 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer2);
        radioButtonServer3 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer3);
        radioButtonServer4 = (RadioButton)setupPrinterMain.findViewById(R.id.radioButtonServer4);

        btnsave = (Button) setupPrinterMain.findViewById(R.id.btnsave);
        // The Save listener reads printSett, which loadSettingsFromDatabase fills a few lines
        // below before any click can arrive.
        btnSaveSetting(btnsave);
        btncancel = (Button) setupPrinterMain.findViewById(R.id.btncancel);

        loadSettingsFromDatabase();

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent inten = new Intent(ScaleControlActivity.this, SellActivity.class);
                startActivity(inten);
            }
        });
    }

    @Override
    public void onResume(){

        ActivityIsActiveM = true;
        super.onResume();
        // The scale's notifications come to the screen that registered last.
        SetupBluetoothWeightScale.BLEControllerM.SetCallBack(this);
    }

    @Override
    public void onPause(){
        ActivityIsActiveM = false;
        super.onPause();
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
    }

    private void loadSettingsFromDatabase() {

        // Fetches the single settings row by id 1 and casts the untyped result of executeService.
        printSett = (WeightscaleSettings) DaoService.getInstance(cont).executeService("WeightscaleSettings", "get", new BaseEntity(1L), null);
        edtreading.setText(printSett.getReadingcount()+"");
        edtdigit.setText(printSett.getReadingdigit()+"");

        // Stored format 1, 2 or 3 checks the second, third or fourth radio button; 0 or any other
        // value checks the first, matching the 0 to 3 codes the Save handler writes.
        int serverpos = printSett.getReadingformat();

        if( serverpos ==  3)
        {
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(true);
        }
        else if( serverpos ==  2)
        {
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(true);
            radioButtonServer4.setChecked(false);
        }
        else if( serverpos ==  1)
        {
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(true);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(false);
        }
        else
        {
            radioButtonServer1.setChecked(true);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(false);
        }
    }

    private void btnSaveSetting(Button btnprintersettingsave) {
        btnprintersettingsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Defaults used when a field is left empty: 5 readings, 6 digits, format 0.
                int readcount = 5;
                int readdgt = 6;
                int readfmt = 0;

                String countstr= edtreading.getText().toString().trim();
                String digitstr= edtdigit.getText().toString().trim();
                try {

                    if (countstr.length() > 0 && countstr != null )
                        readcount = Integer.parseInt(countstr);

                } catch (Exception e) {
                    // Count text that doesn't parse becomes 0, so the check below refuses it; the
                    // count must be 3 or more, e.g. 2 is refused and 3 is saved.
                    readcount = 0;
                }

                if(readcount<=2)
                {
                    Toast.makeText(ScaleControlActivity.this, "" + "Reading of weight should be more than 2.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Unlike the count, digit text that fails to parse keeps the default 6; only 0 or
                // below is refused.
                try {

                    if (digitstr.length() > 0 && digitstr != null )
                        readdgt = Integer.parseInt(digitstr);

                } catch (Exception e) {
                }

                if(readdgt<=0)
                {
                    Toast.makeText(ScaleControlActivity.this, "" + "Invalid Reading Digit.", Toast.LENGTH_LONG).show();
                    return;
                }

                // If no radio button is checked, readfmt stays 0.
                if (radioButtonServer1.isChecked()) {
                    readfmt = 0;
                } else if (radioButtonServer2.isChecked()) {
                    readfmt = 1;
                } else if (radioButtonServer3.isChecked()) {
                    readfmt = 2;
                 }  else if (radioButtonServer4.isChecked()) {
                    readfmt = 3;
                }

                printSett.setReadingcount(readcount);
                printSett.setReadingdigit(readdgt);
                printSett.setReadingformat(readfmt);

                // Writes back the same entity fetched with id 1; an early return above leaves the
                // screen open with nothing saved.
                DaoService.getInstance(cont).executeService("WeightscaleSettings", "update", printSett, null);
                Toast.makeText(cont, "" + "Bluetooth Weight Scale Settings Successful Saved.", Toast.LENGTH_LONG).show();
                finish();
                Intent inten = new Intent(ScaleControlActivity.this, SellActivity.class);
                startActivity(inten);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the back press, also opens SellActivity, as Save and Cancel do.
        super.onBackPressed();
        finish();
        Intent sellIntent = new Intent(ScaleControlActivity.this, SellActivity.class);
        startActivity(sellIntent);
    }

    /**
     * Parses one scale packet: the bytes between the first '!' and the next '#' after it. Input
     * shorter than 2 bytes, with no '!', with no closing '#', or with nothing between the two is
     * dropped without touching the views.
     */
    void ProcessNotification( byte[] DataP)
    {
        if(DataP.length < 2)
            return;

        int PacketLengthL = DataP.length;
        int StartPacketIndexL = 0;
        while(DataP[StartPacketIndexL] != '!')
        {
            if(++StartPacketIndexL >= PacketLengthL)
                return;
        }

        int EndPacketIndexL = StartPacketIndexL;
        while(DataP[EndPacketIndexL] != '#')
        {
            if(++EndPacketIndexL >= PacketLengthL)
                return;
        }

        boolean LEDDataPresentL = false;
        // Payload excludes both markers; with '!' at index 0 and '#' at index 5 it holds 4 bytes.
        byte [] CleanPacketL = new byte[EndPacketIndexL - StartPacketIndexL - 1];
        System.arraycopy(DataP, StartPacketIndexL + 1, CleanPacketL, 0, CleanPacketL.length);
        if (CleanPacketL.length == 0)
            return;
        int DataLengthL = CleanPacketL.length;
        String MeasuringUnitL = "";
        // A trailing byte <= 15 carries the LED status; the unit precedes it
        if(CleanPacketL[CleanPacketL.length - 1] <= 15)
        {
            LEDDataPresentL = true;
            --DataLengthL;
            // Fewer than 3 bytes before the LED byte gives no usable weight, so the packet is
            // dropped.
            if(DataLengthL < 3)
                return;
            // A byte above 57 (past ASCII '9') at the second of the last 4 positions marks those 4
            // bytes as the unit. Example: payload "12.5 kg " plus 0x05 leaves 8 bytes; index 5 is
            // 'k', so the unit is " kg " (shown as "kg") and the weight is "12.5".
            if(DataLengthL >= 4 && CleanPacketL[DataLengthL - 3] > 57)
            {
                MeasuringUnitL = new String(CleanPacketL, DataLengthL - 4, 4);
                DataLengthL -= 4;
            }
        }
        // Without an LED byte the whole payload is the weight, and the unit display is cleared to
        // empty.
        String WeightDataL = new String(CleanPacketL, 0, DataLengthL);
        UpdateWeight(WeightDataL);
        MuDisplayM.setText(MeasuringUnitL.trim());
        LastWeightM = WeightDataL;
        LastMuM = MeasuringUnitL.trim();
        // For the example status byte 0x05, Tare and MR light up, Battery stays off and AC is
        // shown.
        if(LEDDataPresentL)
            UpdateLEDStatus(CleanPacketL[CleanPacketL.length - 1]);
        return;
    }

    /**
     * Hands the bytes to mHandler, so the views are updated on the main thread.
     */
    public void NotificationReceived(byte[] NotificationDataP) {
        mHandler.sendMessage(Message.obtain(null, MSG_NOTIFICATION, NotificationDataP));
    }

    /**
     * The other controller callbacks have empty bodies, so scan results, progress, disconnects and
     * errors show nothing on this screen.
     */
    public void OnBleScanComplete(HashMap<String, BluetoothDevice> DevicesP) {
    }

    public void ShowProgressMessage(String MessageP) {
    }

    public void DeviceIsDisconnected() {
    }

    public void ErrorsOccured(String ErrorsP) {
    }

    /**
     * A Handler built without arguments binds to the Looper of the thread that creates the
     * activity, which is the main thread, so handleMessage may touch views; messages with any
     * other what are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NOTIFICATION) {
                ProcessNotification((byte[]) msg.obj);
            }
        }
    };

    private void UpdateWeight( String WeightStringP)
    {
        WeightDisplayM.setText(WeightStringP);
    }

    private void ShowMessage(String MessageP) // message with OK button
    {
        AlertDialog.Builder MessageBoxBuilderL = new AlertDialog.Builder(this);
        MessageBoxBuilderL.setMessage(MessageP);
        MessageBoxBuilderL.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });

        final AlertDialog MessageBoxL = MessageBoxBuilderL.create();MessageBoxL.show();
    }

    /**
     * Decodes the low four bits of the status byte. Bit 3 drives both Battery (on when set) and AC
     * (on when clear), so exactly one of those two is lit. Each LED view is shown or made
     * invisible, and its label is coloured active or inactive to match.
     */
    private void UpdateLEDStatus(Byte LedStatusByteP)
    {
        boolean TareONL= (LedStatusByteP & 1) != 0; // 0th bit is set i.e. 0001
        boolean ZeroONL = (LedStatusByteP & 2) != 0; // 1st bit is set i.e. 0010
        boolean MRONL = (LedStatusByteP & 4) != 0; // 2nd bit is set i.e. 0100
        boolean BattONL = (LedStatusByteP & 8) != 0; // 3rd bit is set i.e. 1000
        boolean ACONL = (LedStatusByteP & 8) == 0; // AC is present if bit 3 is 0

        TareLEDM.setVisibility(TareONL ? View.VISIBLE : View.INVISIBLE);
        ZeroLEDM.setVisibility(ZeroONL ? View.VISIBLE : View.INVISIBLE);
        MRLEDM.setVisibility(MRONL ? View.VISIBLE : View.INVISIBLE);
        BattLEDM.setVisibility(BattONL ? View.VISIBLE : View.INVISIBLE);
        ACLEDM.setVisibility(ACONL ? View.VISIBLE : View.INVISIBLE);

        int InactiveColorL = getResources().getColor(R.color.InactiveLedText);
        int ActiveColorL = getResources().getColor(R.color.ActiveLedText);

        if (TareONL) TareTextM.setTextColor(ActiveColorL); else TareTextM.setTextColor(InactiveColorL);
        if (ZeroONL) ZeroTextM.setTextColor(ActiveColorL); else ZeroTextM.setTextColor(InactiveColorL);
        if (MRONL) MRTextM.setTextColor(ActiveColorL); else MRTextM.setTextColor(InactiveColorL);
        if (BattONL) BattTextM.setTextColor(ActiveColorL); else BattTextM.setTextColor(InactiveColorL);
        if (ACONL) ACTextM.setTextColor(ActiveColorL); else ACTextM.setTextColor(InactiveColorL);
    }
}
