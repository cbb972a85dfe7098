/*
 * Prints a stored text receipt to a USB printer through UsbAdmin and then closes itself. onCreate
 * builds a UsbAdmin and calls fastprint, which opens the USB link and, if UsbAdmin reports it
 * ready, prints at once; otherwise it opens the link again and prints 1.5 seconds later on the UI
 * thread. Every print path reads the text from SharedPref under USBVALUEPRINTING into the static
 * printContent, sends it as GBK bytes, then sends the fixed SendCut bytes, and finishes the
 * activity. btnclick is a third print path that sends the text without the two trailing newlines.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class UsbPrinterActivity extends AppCompatActivity {
    Button btn;
    public UsbAdmin mUsbAdmin=null;
    /**
     * Static, so the last text read outlives the instance; each print path overwrites it from
     * SharedPref before use.
     */
    public static String printContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_printer);
        Toast.makeText(this, "usbprinter activity", Toast.LENGTH_SHORT).show();
        btn=findViewById(R.id.btn);
        mUsbAdmin=new UsbAdmin(this);
        // Printing starts as soon as the activity is created; no user action is needed on this
        // path.
        fastprint();
    }

    private void fastprint() {
        // conTest both opens the connection and checks it, so this branch prints without waiting.
        if (conTest()) {
            try{
                printContent = SharedPref.getString(this, SharedPref.USBVALUEPRINTING);
                if(printContent != null && printContent.length() != 0){
                    // Two newlines are appended to the stored text, so "Total 5" becomes "Total
                    // 5\n\n" before it is encoded as GBK.
                    String data = printContent + "\n\n";
                    boolean pd = PrintfData(data.getBytes("GBK"));
                    if(pd){
                        // The SendCut bytes are sent only after the text was accepted; the
                        // activity finishes whether or not they are accepted.
                        byte[] SendCut = { 0x0A, 0x0A, 0x1D, 0x56, 0x01 };
                        boolean ps = PrintfData(SendCut);
                        if(ps){
                            finish();
                        }else{
                            finish();
                        }
                    }else{
                        Toast.makeText(UsbPrinterActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }else{
                    Toast.makeText(UsbPrinterActivity.this, getString(R.string.empty), Toast.LENGTH_LONG).show();
                    finish();
                }
            }catch(UnsupportedEncodingException ee){
                ee.printStackTrace();
                Toast.makeText(UsbPrinterActivity.this, "" + ee.toString(), Toast.LENGTH_SHORT).show();
                finish();
            }
        }else{

            // The link was not ready after conTest, so it is opened again and printing is
            // deferred.
            mUsbAdmin.Openusb();

            // give the USB connection time to open before printing
            final Timer rt = new Timer();
            rt.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer cancels itself on its first run, so the task runs only once and
                    // the timer thread ends.
                    rt.cancel();
                    // The TimerTask runs on the timer's thread, while printdirect shows Toasts and
                    // finishes the activity, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            printdirect();
                        }
                    });

                }
            }, 1500);

        }
    }

    /**
     * Reached only from the timer in fastprint, after the second Openusb call and a 1500 ms wait;
     * it sends the same bytes as the ready branch but does not check the USB status again.
     */
    private void printdirect() {
        try{
            printContent = SharedPref.getString(this, SharedPref.USBVALUEPRINTING);
            if(printContent != null && printContent.length() != 0){
                String data = printContent + "\n\n";
                boolean pd = PrintfData(data.getBytes("GBK"));
                if(pd){
                    byte[] SendCut = { 0x0A, 0x0A, 0x1D, 0x56, 0x01 };
                    boolean ps = PrintfData(SendCut);
                    if(ps){
                        finish();
                    }else{
                        finish();
                    }
                }else{
                    Toast.makeText(UsbPrinterActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else{
                Toast.makeText(UsbPrinterActivity.this, getString(R.string.empty), Toast.LENGTH_LONG).show();
                finish();
            }
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            Toast.makeText(UsbPrinterActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    /**
     * Calls Openusb on every call, then reports GetUsbStatus; false sends fastprint down the
     * delayed path.
     */
    public boolean conTest()
    {
        mUsbAdmin.Openusb();
        if (!mUsbAdmin.GetUsbStatus())
        {

            return false;
        }
        return true;
    }

    /**
     * Returns the result of UsbAdmin.sendCommand, so false means the bytes were not sent.
     */
    public boolean PrintfData(byte[] arrayOfByte)
    {
        if (!mUsbAdmin.sendCommand(arrayOfByte))
        {
            return false;
        }
        return true;
    }
    /**
     * Relabels the button first, then sends the stored text with no newlines appended, unlike
     * fastprint and printdirect.
     */
    public void btnclick(View view) {
        btn.setText("Connection Established");
        try{
            printContent = SharedPref.getString(this, SharedPref.USBVALUEPRINTING);
            if(printContent != null && printContent.length() != 0){
                String data = printContent ;
                boolean pd = PrintfData(data.getBytes("GBK"));
                if(pd){
                    byte[] SendCut = { 0x0A, 0x0A, 0x1D, 0x56, 0x01 };
                    boolean ps = PrintfData(SendCut);
                    if(ps){
                        finish();
                    }else{
                        finish();
                    }
                }else{
                    Toast.makeText(UsbPrinterActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else{
                Toast.makeText(UsbPrinterActivity.this, getString(R.string.empty), Toast.LENGTH_LONG).show();
                finish();
            }
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            Toast.makeText(UsbPrinterActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
