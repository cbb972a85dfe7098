/*
 * Activity that edits the weighing-scale connection settings: the scale's IP address, its port, a
 * reading count, a reading digit and one of four reading formats. onCreate inflates the form into
 * the inherited dataContainer and fills it from the single settings record fetched through
 * DaoService. The save handler validates the fields, writes them into that same record and sends
 * it back as an "update". Save, cancel and back all finish this screen and open SellActivity.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.WeightscaleSettings;

public class SetupWeightScale extends PocketClinicalBaseActivity {

    private LinearLayout setupPrinterMain;
    private EditText edtipadd, edtport,edtreading,edtdigit;
    private RadioButton radioButtonServer1, radioButtonServer2, radioButtonServer3, radioButtonServer4;
    private Button btnsave, btncancel;
    /**
     * Holds the record fetched in loadSettingsFromDatabase. The save handler changes this object
     * in place and passes it to "update", so loading must have run before any save.
     */
    private WeightscaleSettings printSett;
    private Context cont;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allows disk and network work on the main thread without a StrictMode penalty. Both
        // DaoService calls here run on the UI thread, from onCreate and from a click handler.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // layoutInflater and dataContainer are inherited fields. The form is added to
        // dataContainer instead of being set as the content view.
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupPrinterMain = (LinearLayout) layoutInflater.inflate(
                R.layout.weightsetting_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        setupPrinterMain.setLayoutParams(params);
        dataContainer.addView(setupPrinterMain);

        cont = this;
        DaoService.getInstance(this);

        edtipadd = (EditText) setupPrinterMain.findViewById(R.id.edtipadd);
        edtport =(EditText)setupPrinterMain.findViewById(R.id.edtport);
        edtreading=(EditText) setupPrinterMain.findViewById(R.id.edtreading);
        edtdigit=(EditText) setupPrinterMain.findViewById(R.id.edtdigit);
        radioButtonServer1 = (RadioButton) setupPrinterMain.findViewById(R.id.radioButtonServer1);
        radioButtonServer2 = (RadioButton) setupPrinterMain
                .findViewById(R.id.radioButtonServer2);
        radioButtonServer3 = (RadioButton) setupPrinterMain
                .findViewById(R.id.radioButtonServer3);
        radioButtonServer4 = (RadioButton) setupPrinterMain
                .findViewById(R.id.radioButtonServer4);
        btnsave = (Button) setupPrinterMain.findViewById(R.id.btnsave);
        // The listener is attached before the settings are loaded. This works because a click can
        // only arrive after onCreate returns, and printSett is set by then.
        btnSaveSetting(btnsave);

        btncancel = (Button) setupPrinterMain.findViewById(R.id.btncancel);

        loadSettingsFromDatabase();

        btncancel.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                // finish() takes this screen off the back stack, so pressing back in SellActivity
                // does not return here.
                finish();
                Intent inten = new Intent(SetupWeightScale.this, SellActivity.class);

                startActivity(inten);
            }
        });
    }

    /**
     * Passes a BaseEntity built with 1L to the "get" operation of the "WeightscaleSettings"
     * service and casts the result. This assumes a record is returned: a null result would throw
     * at the first getter below.
     */
    private void loadSettingsFromDatabase() {
        BaseEntity obj = new BaseEntity(1L);

        printSett = (WeightscaleSettings) DaoService.getInstance(cont).executeService("WeightscaleSettings", "get", obj,
                null);

        // Concatenating with "" turns numbers into text, and turns a null string into the text
        // "null".
        edtipadd.setText("" + printSett.getWeightip());
        edtport.setText(""+printSett.getWeightport());
        edtreading.setText(""+printSett.getReadingcount());
        edtdigit.setText(""+printSett.getReadingdigit());

        // Formats 1, 2 and 3 check the second, third and fourth radio buttons. Any other value,
        // including 0, negatives or values above 3, checks the first. For example, 2 checks
        // radioButtonServer3.
        int serverpos = printSett.getReadingformat();


        if (serverpos == 3) {
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(true);
        } else if (serverpos == 2) {
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(true);
            radioButtonServer4.setChecked(false);
        } else if (serverpos == 1) {
            radioButtonServer1.setChecked(false);
            radioButtonServer2.setChecked(true);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(false);
        } else {
            radioButtonServer1.setChecked(true);
            radioButtonServer2.setChecked(false);
            radioButtonServer3.setChecked(false);
            radioButtonServer4.setChecked(false);
        }

    }

    private void btnSaveSetting(Button saveButton) {
        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                String ipstr = edtipadd.getText().toString().trim();
                String portstr = edtport.getText().toString().trim();
                String countstr=edtreading.getText().toString().trim();
                String digitstr=edtdigit.getText().toString().trim();


                if (ipstr.length() <= 5) {
                    Toast.makeText(SetupWeightScale.this, "Invalid IP Address.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The port only has to be non-empty. It is stored as text, not parsed.
                if (portstr.length() <= 0) {
                    Toast.makeText(SetupWeightScale.this, "Invalid Port.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty count field keeps the default of 5. Text that cannot be parsed becomes
                // 0, which then fails the check below. For example, "" gives 5 and passes, while
                // "abc" gives 0 and shows the toast.
                int readcount=5;
                try
                {
                    if(countstr.length()>0 && countstr!=null)
                    readcount=Integer.parseInt(countstr);
                }
                catch (Exception ex)
                {
                    readcount=0;
                }

                // Counts of 2 or less are refused, so the smallest accepted value is 3.
                if(readcount<=2)
                {
                    Toast.makeText(SetupWeightScale.this, "Reading of weight should be more than 2.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty digit field keeps the default of 6. The catch is empty, so unparsable
                // text also keeps 6 ("x" is saved as 6). Only 0 or negative numbers, such as "-1",
                // reach the rejection below.
                int readdgt=6;
                try
                {

                    if(digitstr.length()>0 && digitstr!=null)
                        readdgt=Integer.parseInt(digitstr);
                }
                catch (Exception ex)
                {

                }

                if(readdgt<=0)
                {
                    Toast.makeText(SetupWeightScale.this, "Invalid Reading Digit.",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // This is the reverse of the mapping used when loading: button 1 gives 0 up to
                // button 4 gives 3. If none is checked the format falls back to 0.
                int readfmt=0;
                if (radioButtonServer1.isChecked()) {
                    readfmt = 0;
                } else if (radioButtonServer2.isChecked()) {
                    readfmt = 1;
                } else if (radioButtonServer3.isChecked()) {
                    readfmt = 2;
                } else if (radioButtonServer4.isChecked()) {
                    readfmt= 3;
                } else {
                    readfmt = 0;
                }

                printSett.setWeightip(ipstr);
                printSett.setWeightport(portstr);
                printSett.setReadingcount(readcount);
                printSett.setReadingdigit(readdgt);
                printSett.setReadingformat(readfmt);


                // The result of the update is not checked, so the success toast shows whatever the
                // service does.
                DaoService.getInstance(cont).executeService("WeightscaleSettings", "update", printSett, null);

                Toast.makeText(cont, "Weight Scale Settings Successful Saved.", Toast.LENGTH_LONG).show();

                finish();
                Intent inten = new Intent(SetupWeightScale.this, SellActivity.class);
                startActivity(inten);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity. The explicit finish() is
        // repeated, and SellActivity is started so back leads there.
        super.onBackPressed();
        finish();
        Intent sellIntent = new Intent(SetupWeightScale.this, SellActivity.class);
        startActivity(sellIntent);
    }


}
