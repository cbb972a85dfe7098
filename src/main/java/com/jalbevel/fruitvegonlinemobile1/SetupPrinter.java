/*
 * Edits printer settings that are split across three stores. The PrintSettings record with id 1
 * keeps the printer IP address and method name. The default SharedPreferences keep paper size,
 * added lines and newline choice as spinner positions. SharedPref keeps the PRINTER and USBPRINTER
 * flags. onCreate binds the views and spinner adapters before loadSettingsFromDatabase fills them.
 * The inbuilt-printer button flips PRINTER at once; Save writes everything, then finishes and
 * opens SellActivity, as Cancel and Back also do.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;

public class SetupPrinter extends PocketClinicalBaseActivity {

    private Context cont;
    private EditText edtprintipadd,edtprintipaddline;
    private Spinner spinprintmethod,spinprintsize,spinnewlinecode;
    private ArrayAdapter<String> adaptermethod,adaptermethodss,adaptermethodnl;
    private Button btnprintersettingsave,btnprintersettingcancel,inbuiltprinter;
    /**
     * Method names are saved as their displayed text and compared by name on Save, so renaming an
     * entry breaks lookup of stored values and the Telpo and X Printer checks.
     */
    private String[] printmethod = {"ESC/POS - Epson","Drop To Directory","Cloud Print","Shenzhen","HPRT Wifi","HPRT USB","HPRT Bluetooth","Telpo Printer","X Printer - USB" };
    private String[] printsize = {"2 Inch","Other" };
    /**
     * Entries are two-character text shown to the user, not control characters; only the chosen
     * index is stored.
     */
    private String[] linemethod = {"\\n","\\r","\\n\\r" };
    private PrintSettings printSett;
    private LinearLayout setupPrinterMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off StrictMode checks here, so the DaoService and preference access on the main
        // thread raises no violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setupPrinterMain = (LinearLayout) layoutInflater.inflate(R.layout.setupprinter, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setupPrinterMain.setLayoutParams(params);
        dataContainer.addView(setupPrinterMain);
        this.cont = this;
        DaoService.getInstance(this);

        edtprintipadd = (EditText)setupPrinterMain.findViewById(R.id.edtprintipadd);
        edtprintipaddline = (EditText)setupPrinterMain.findViewById(R.id.edtprintipaddline);
        spinprintmethod = (Spinner)setupPrinterMain.findViewById(R.id.spinprintmethod);
        spinprintsize = (Spinner)setupPrinterMain.findViewById(R.id.spinprintsize);
        spinnewlinecode = (Spinner)setupPrinterMain.findViewById(R.id.spinnewlinecode);
        btnprintersettingsave = (Button) setupPrinterMain.findViewById(R.id.btnprintersettingsave);
        btnSaveSetting(btnprintersettingsave);
        btnprintersettingcancel = (Button) setupPrinterMain.findViewById(R.id.btnprintersettingcancel);

        adaptermethod = new ArrayAdapter<String>(this, R.layout.custom_spinner_list, printmethod);
        adaptermethod.setDropDownViewResource(R.layout.customer_spinner);

        spinprintmethod.setAdapter(adaptermethod);

        adaptermethodss = new ArrayAdapter<String>(this, R.layout.custom_spinner_list, printsize);
        adaptermethodss.setDropDownViewResource(R.layout.customer_spinner);

        spinprintsize.setAdapter(adaptermethodss);

        adaptermethodnl = new ArrayAdapter<String>(this, R.layout.custom_spinner_list, linemethod);
        adaptermethodnl.setDropDownViewResource(R.layout.customer_spinner);

        spinnewlinecode.setAdapter(adaptermethodnl);

        inbuiltprinter = (Button) setupPrinterMain.findViewById(R.id.inbuiltprinter);

        // PRINTER equal to "1" (any case) means an inbuilt printer: the button turns green and its
        // label offers to switch off; otherwise it turns red and offers to switch on.
        if(!SharedPref.getString(this, SharedPref.PRINTER).equalsIgnoreCase("1")){
            inbuiltprinter.setText("Click if you are using an inbuilt printer");
            inbuiltprinter.setBackground(getResources().getDrawable(R.color.red));
        } else{
            inbuiltprinter.setText("Click if you are not using an inbuilt printer");
            inbuiltprinter.setBackground(getResources().getDrawable(R.color.green));
        }

        inbuiltprinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and the button at once, without Save; a later Save overwrites
                // PRINTER from the chosen method.
                if(SharedPref.getString(SetupPrinter.this, SharedPref.PRINTER).equalsIgnoreCase("1")){
                    SharedPref.setString(SetupPrinter.this, SharedPref.PRINTER, "0");
                    inbuiltprinter.setText("Click if you are using an inbuilt printer");
                    inbuiltprinter.setBackground(getResources().getDrawable(R.color.red));
                } else{
                    SharedPref.setString(SetupPrinter.this, SharedPref.PRINTER, "1");
                    inbuiltprinter.setText("Click if you are not using an inbuilt printer");
                    inbuiltprinter.setBackground(getResources().getDrawable(R.color.green));
                }

            }
        });

        // Must run after the adapters are set, since it selects spinner items through them.
        loadSettingsFromDatabase();

        btnprintersettingcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent inten = new Intent(SetupPrinter.this, SellActivity.class);
                startActivity(inten);
            }
        });
    }

    private void loadSettingsFromDatabase() {
        printSett = (PrintSettings) DaoService.getInstance(cont).executeService("PrintSettings", "get", new BaseEntity(1L), null);
        edtprintipadd.setText(printSett.getPrinterIpAdress()+"");
        // The stored method name is looked up in printmethod through the adapter to find its
        // position.
        spinprintmethod.setSelection(adaptermethod.getPosition(printSett.getPrintMethod()));

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
        // Paper size and newline are stored as positions in printsize and linemethod, so
        // reordering those arrays changes what saved values mean; the defaults are position 0 and
        // 8 added lines.
        int papersize = sharedPrefs.getInt(Apputil.PREF_PAPER_SIZE, 0);
        int blankline = sharedPrefs.getInt(Apputil.PREF_ADDLINE, 8);

        spinprintsize.setSelection(papersize);
        edtprintipaddline.setText(blankline+"");

        int linepos = sharedPrefs.getInt(Apputil.NEWLINE_PREF, 0);

        spinnewlinecode.setSelection(linepos);
    }

    private void btnSaveSetting(Button btnprintersettingsave) {
        btnprintersettingsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String prntipadd = edtprintipadd.getText().toString().trim();
                String blkln = edtprintipaddline.getText().toString().trim();
                String prntmtd = spinprintmethod.getSelectedItem().toString().trim();
                int linebl = 0;
                int prnsize = 0;
                int linepos = 0;

                // An empty or non-numeric edtprintipaddline saves 0.
                try {

                    linebl = Integer.parseInt(blkln);

                } catch (Exception e) {
                }

                prnsize = spinprintsize.getSelectedItemPosition();

                linepos = spinnewlinecode.getSelectedItemPosition();

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt(Apputil.PREF_PAPER_SIZE, prnsize);
                editor.putInt(Apputil.PREF_ADDLINE, linebl);
                editor.putInt(Apputil.NEWLINE_PREF, linepos);
                // commit writes the preferences synchronously, before the record update below.
                editor.commit();

                printSett.setPrinterIpAdress(prntipadd);
                printSett.setPrintMethod(prntmtd);

                // PRINTER becomes "1" only for Telpo Printer, and USBPRINTER only for X Printer -
                // USB; any other method sets both to "0", replacing a manual toggle.
                if(prntmtd.equalsIgnoreCase("Telpo Printer")) {
                    SharedPref.setString(SetupPrinter.this, SharedPref.PRINTER, "1");
                } else {
                    SharedPref.setString(SetupPrinter.this, SharedPref.PRINTER, "0");
                }

                if(prntmtd.equalsIgnoreCase("X Printer - USB")) {
                    SharedPref.setString(SetupPrinter.this, SharedPref.USBPRINTER, "1");
                } else {
                    SharedPref.setString(SetupPrinter.this, SharedPref.USBPRINTER, "0");
                }

                // Saves the same entity loaded with id 1, now holding the new IP address and
                // method.
                DaoService.getInstance(cont).executeService("PrintSettings", "update", printSett, null);
                Toast.makeText(cont, "" + "PrintSettings Successful Saved.", Toast.LENGTH_LONG).show();
                finish();
                Intent inten = new Intent(SetupPrinter.this, SellActivity.class);
                startActivity(inten);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back also lands on SellActivity, as Save and Cancel do.
        super.onBackPressed();
        finish();
        Intent sellIntent = new Intent(SetupPrinter.this, SellActivity.class);
        startActivity(sellIntent);
    }

}
