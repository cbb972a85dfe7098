package com.jalbevel.fruitvegonlinemobile1;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * "ESC/POS - Epson" path: sends the bill in the "print" extra to the network printer at the
 * PrintSettings address (PrintUtil.printerIPAddress), port 9100, as ESC/POS text ending in a
 * feed and cut, then closes.
 */
public class SampleCodeforEpsonComActivity extends PocketClinicalBaseActivity {

    private static final int PRINTER_PORT = 9100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bill is sent on the main thread, as WifiActivity sends its own.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Line endings and blank feed lines as the other print screens set them up.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int linepos = sharedPrefs.getInt(Apputil.NEWLINE_PREF, 0);
        int lineblankpos = sharedPrefs.getInt(Apputil.PREF_ADDLINE, 8);
        String newline = linepos == 1 ? "\r" : linepos == 2 ? "\n\r" : "\n";
        String data = getIntent().getStringExtra("print").replace("\n\r", newline);
        for (int i = 0; i < lineblankpos; i++) {
            data = data + newline;
        }

        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(PrintUtil.printerIPAddress, PRINTER_PORT), 5000);
            OutputStream out = socket.getOutputStream();
            out.write(new byte[] { 0x1B, 0x40 }); // ESC @: initialise
            out.write(data.getBytes("GBK"));
            out.write(new byte[] { 0x1D, 0x56, 0x42, 0x0A }); // GS V 66 10: feed and cut
            out.flush();
            Toast.makeText(this, "Bill sent to printer " + PrintUtil.printerIPAddress, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Printer error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
