/*
 * Prints text passed in the "print" extra on a Bluetooth receipt printer through
 * HPRTPrinterHelper's static calls. onCreate switches Bluetooth on and rewrites line endings and
 * trailing blank lines from saved preferences. It then closes any open port and opens the saved
 * printer address. When no address is saved, the open fails or an exception occurs,
 * Activity_DeviceList is launched so the user can pick a device. The print button runs the print
 * job between PublicAction's before and after hooks, and onDestroy closes the port.
 */
package com.jalbevel.fruitvegonlinemobile1;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class BtActivity extends Activity {
private BluetoothAdapter mBluetoothAdapter;
private static HPRTPrinterHelper printerHelper = new HPRTPrinterHelper();
private Button  btn_print ,btn_printchangedevice;
private Context thisCon;
private TextView  txtTips;
private PublicAction PAct;
/**
 * The text to print after line-ending processing. It stays empty when the activity gets no extras.
 */
private String data="";

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Allows blocking work, such as opening the printer port below, on the main thread without
    // StrictMode flagging it.
    if (Build.VERSION.SDK_INT > 9) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
    setContentView(R.layout.bt_main);
    thisCon=this;

    btn_print = (Button) findViewById(R.id.btn_print);
    btn_printchangedevice = (Button) findViewById(R.id.btn_printchangedevice);

    txtTips = (TextView) findViewById(R.id.txtTips);



    txtTips.setText("");
    EnableBluetooth();


    try {

        Intent iin = getIntent();
        Bundle b = iin.getExtras();
        if (b != null)
        {
            // If the extra is missing, data becomes null and the replace below throws. The catch
            // only logs this, so data stays null.
            String printText = (String) b.get("print");
            data=printText;

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(thisCon);

            // NEWLINE_PREF chooses the line ending (0 or unknown gives "\n", 1 gives "\r", 2 keeps
            // "\n\r"), and PREF_ADDLINE, default 8, sets how many endings are appended. Example:
            // with 1 and 2, "A\n\rB" becomes "A\rB\r\r".
            int linepos= sharedPrefs.getInt(Apputil.NEWLINE_PREF, 0);
            int lineblankpos= sharedPrefs.getInt(Apputil.PREF_ADDLINE, 8);
            if(linepos==0){

                data=data.replace("\n\r", "\n");

                for(int i=0;i<lineblankpos;i++)
                {
                    data=data+"\n";

                }


            }else if(linepos==1){

                data=data.replace("\n\r", "\r");
                for(int i=0;i<lineblankpos;i++)
                {
                    data=data+"\r";

                }


            }else if(linepos==2){
                data=data.replace("\n\r", "\n\r");
                for(int i=0;i<lineblankpos;i++)
                {
                    data=data+"\n\r";

                }

            }else{
                data=data.replace("\n\r", "\n");
                for(int i=0;i<lineblankpos;i++)
                {
                    data=data+"\n";

                }

            }

        }
    }catch(Exception e){e.printStackTrace();}


    System.out.println("data printer gfgfg =====" +data);


    PAct=new PublicAction(thisCon);

    try
    {
        if (printerHelper != null)
        {
            // Closes any port left open before opening a new one.
            HPRTPrinterHelper.PortClose();
        }


        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(thisCon);
        // An empty default means no printer has been saved, which sends the user to the device
        // list.
        String btaddress = sharedPrefs.getString(Apputil.BTADDRESS_PREF, "");

        try {

            if (btaddress.length() <= 0)
            {
                Intent serverIntent = new Intent(thisCon, Activity_DeviceList.class);
                // onActivityResult acts on the returned result code 3, not on this request code.
                startActivityForResult(serverIntent, 3);
            }
            else
            {
                // The port is opened with a "Bluetooth," prefix plus the address. Any nonzero
                // return is treated as failure and opens the device list.
                int portOpen = HPRTPrinterHelper.PortOpen("Bluetooth," + btaddress);
                System.out.println("portOpen22=="+portOpen);
                System.out.println("btaddress22=="+btaddress);
                if (portOpen != 0)
                {
                    Intent serverIntent = new Intent(thisCon, Activity_DeviceList.class);
                    startActivityForResult(serverIntent, 3);

                }

            }
        }catch (Exception e){
            Intent serverIntent = new Intent(thisCon, Activity_DeviceList.class);
            startActivityForResult(serverIntent, 3);
        }



    }
    catch (Exception ex)
    {
        ex.printStackTrace();
        Toast.makeText(thisCon, "error=="+ex.getMessage(), Toast.LENGTH_SHORT).show();
    }







    btn_printchangedevice.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            try
            {
                if (printerHelper != null)
                {
                    // Changing device closes the current port before the user picks another.
                    HPRTPrinterHelper.PortClose();
                }
                Intent serverIntent = new Intent(thisCon, Activity_DeviceList.class);
                startActivityForResult(serverIntent, 3);

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Toast.makeText(thisCon, "error=="+ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    });







    btn_print.setOnClickListener(new View.OnClickListener()
    {

        @Override
        public void onClick(View arg0)
        {
            try
            {
                // The steps run in order: encode, before hook, print, cut, open drawer,
                // Initialize, after hook. Cut and drawer failures are caught on their own so the
                // job carries on. Any other failure is appended to txtTips.
                PAct.LanguageEncode();

                    PAct.BeforePrintAction();
                    HPRTPrinterHelper.PrintText(data, 0, 0, 0);

                    try {
                        HPRTPrinterHelper.CutPaper(0x42, 0x0a);
                    } catch (Exception cg) {
                        cg.printStackTrace();
                        Toast.makeText(thisCon, "cut==" + cg.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    try {
                        HPRTPrinterHelper.OpenCashdrawer(1);

                    } catch (Exception cg) {
                        cg.printStackTrace();

                    }


                    HPRTPrinterHelper.Initialize();

                    PAct.AfterPrintAction();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                txtTips.setText(txtTips.getText().toString() + "\n" + e.getMessage());
            }
        }
    });
}



/**
 * Returns true when the adapter is already on, or is on after one 500 ms wait. It returns false
 * when there is no adapter or it is still off, because enable() returns before the radio finishes
 * starting.
 */
private boolean EnableBluetooth()
{
    boolean bRet = false;

    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    if (mBluetoothAdapter != null)
    {
        if (mBluetoothAdapter.isEnabled())
        {
            bRet = true;
        }
        else
        {
            mBluetoothAdapter.enable();
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            if (mBluetoothAdapter.isEnabled())
            {
                bRet = true;
                Log.d("PRTLIB", "BTO_EnableBluetooth --> Open OK");
            }
        }
    }
    else
    {
        Log.d("HPRTSDKSample", "Activity_Main --> EnableBluetooth " + "Bluetooth Adapter is null.");
    }

    return bRet;
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
    // Only result code 3 is handled. "NO" in the "is_connected" extra shows the scan error and any
    // other value shows the connected message. A missing intent or extra is logged and then passed
    // to super.
    if (resultCode == 3)
    {
        try
        {
            if (data.getExtras().getString("is_connected")
                    .equals("NO"))
            {
                txtTips.setText(txtTips.getText().toString() + "\n" + thisCon.getString(R.string.activity_main_scan_error));
            }
            else
            {
                txtTips.setText(txtTips.getText().toString() + "\n" + thisCon.getString(R.string.activity_main_connected));
            }
            return;
        }
        catch (Exception ex)
        {
            Log.e("HPRTSDKSample", "Activity_Main --> onActivityResult " + ex.getMessage());
        }
    }
    super.onActivityResult(requestCode, resultCode, data);
}


@Override
protected void onDestroy()
{
    // Releases the printer port when the screen is destroyed.
    super.onDestroy();
    try
    {
        if (printerHelper != null)
        {
            HPRTPrinterHelper.PortClose();
        }
    }
    catch (Exception ex)
    {
        Log.e("HPRTSDKSample", "Activity_Main --> onClickClose " + ex.getMessage());
    }
}

@Override
public void onBackPressed() {

    // Back only closes this screen and does not start another one.
    finish();



}
}
