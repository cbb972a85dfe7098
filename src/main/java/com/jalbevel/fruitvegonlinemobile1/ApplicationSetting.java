/*
 * Shows and saves the store's settings screen. onCreate inflates the layout into the base
 * activity's dataContainer, finds the fields and fills the currency and country spinners from
 * Constants arrays. It then calls loadApplicationDataFromDB, which reads one AppSetting record
 * through DaoService and reads the invoice number and auto-upload flag from default
 * SharedPreferences. The save listener checks the invoice number first. It then writes the two
 * preferences and copies the form back into that same AppSetting object before sending an
 * "update". Cancel and Back both open SellActivity.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.db.Constants;
import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;

public class ApplicationSetting extends PocketClinicalBaseActivity {
    /**
     * Root of the inflated settings layout; every findViewById below searches inside it, not the
     * activity's own content view.
     */
    private LinearLayout appSetting;
    private Context cont;
    private Button btnascancel, btnassave;
    private CheckBox checkBoxautoupload;
    private Spinner spinascurrency, spinascountry;
    private EditText edtasstorename, edtascontactname, edtasphone, edtasstreet1,
            edtasstreet2, edtassuburb, edtaspostcode, edtascity, edtasstate,edtinvoiceno;

    private ArrayAdapter<String> adaptercurrency, adaptercountry;

    /**
     * The record loaded in loadApplicationDataFromDB and later changed in place and sent back by
     * the save listener. It is set before any click can happen.
     */
    private AppSetting appSett;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll lifts StrictMode thread checks for this thread. The DaoService calls in this
        // class run directly on the UI thread, both in onCreate and in the click handlers.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout params written in the XML root. That is
        // why MATCH_PARENT params are set by hand before the view is added.
        appSetting = (LinearLayout) layoutInflater.inflate(R.layout.applicationsetting_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        appSetting.setLayoutParams(params);
        dataContainer.addView(appSetting);

        cont = this;
        DaoService.getInstance(this);
        spinascurrency = (Spinner) appSetting.findViewById(R.id.spinascurrency);
        spinascountry = (Spinner) appSetting.findViewById(R.id.spinascountry);

        // editview find
        edtasstorename = (EditText) appSetting.findViewById(R.id.edtasstorename);
        edtascontactname = (EditText) appSetting.findViewById(R.id.edtascontactname);
        edtinvoiceno = (EditText) appSetting.findViewById(R.id.edtinvoiceno);
        edtasphone = (EditText) appSetting.findViewById(R.id.edtasphone);
        edtasstreet1 = (EditText) appSetting.findViewById(R.id.edtasstreet1);
        edtasstreet2 = (EditText) appSetting.findViewById(R.id.edtasstreet2);
        edtassuburb = (EditText) appSetting.findViewById(R.id.edtassuburb);
        edtaspostcode = (EditText) appSetting.findViewById(R.id.edtaspostcode);
        edtascity = (EditText) appSetting.findViewById(R.id.edtascity);
        edtasstate = (EditText) appSetting.findViewById(R.id.edtasstate);

        //autoupload checkbox
        btnassave = (Button) appSetting.findViewById(R.id.btnassave);
        checkBoxautoupload = (CheckBox) appSetting.findViewById(R.id.checkBoxautoupload);
        btnSettingSave(btnassave);
        btnascancel = (Button) appSetting.findViewById(R.id.btnascancel);
        adaptercurrency = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, Constants.currency);
        adaptercurrency.setDropDownViewResource(R.layout.customer_spinner);
        spinascurrency.setAdapter(adaptercurrency);
        adaptercountry = new ArrayAdapter<String>(cont, R.layout.custom_spinner_list, Constants.COUNTRIES);
        adaptercountry.setDropDownViewResource(R.layout.customer_spinner);
        spinascountry.setAdapter(adaptercountry);
        // Must come after both setAdapter calls, because loading picks spinner rows with
        // adapter.getPosition.
        loadApplicationDataFromDB();
        btnascancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SellActivity without finishing this one. onBackPressed, by contrast,
                // finishes first.
                Intent inten = new Intent(cont, SellActivity.class);
                startActivity(inten);
            }
        });
    }

    private void loadApplicationDataFromDB() {
        // Asks the DAO for the "AppSetting" entity with a BaseEntity built from 1L. The result is
        // cast straight to AppSetting.
        appSett = (AppSetting) DaoService.getInstance(cont).
                executeService("AppSetting", "get", new BaseEntity(
                        1L), null);
        // Prefixing with "" turns each getter result into a String. A null value shows as the text
        // "null".
        edtasstorename.setText("" + appSett.getStoreName());
        // ArrayAdapter.getPosition returns -1 when the stored currency is not one of the
        // Constants.currency entries.
        spinascurrency.setSelection(adaptercurrency.getPosition(appSett.getCurrency()));
        edtascontactname.setText("" + appSett.getContactName());
        edtasphone.setText("" + appSett.getPhone());
        edtasstreet1.setText("" + appSett.getStreet1());
        edtasstreet2.setText("" + appSett.getStreet2());
        edtassuburb.setText("" + appSett.getSuburb());
        edtascity.setText("" + appSett.getCity());
        edtaspostcode.setText("" + appSett.getPostcode());
        edtasstate.setText("" + appSett.getState());
        spinascountry.setSelection(adaptercountry.getPosition(appSett.getCountry()));

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
        // A value that was never saved reads as invoice number 0 and auto-upload off.
        int recno = sharedPrefs.getInt(Apputil.PREF_INVOICE_NO, 0);
        boolean autoupld = sharedPrefs.getBoolean(Apputil.AUTOUPLOADINVOICE_PREF, false);
        edtinvoiceno.setText("" + recno);
        checkBoxautoupload.setChecked(autoupld);

    }

    /**
     * Wires the save click. Each validation failure returns before anything is written, so an
     * invalid invoice number leaves both the preferences and the database unchanged.
     */
    private void btnSettingSave(Button saveButton) {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strnm = edtasstorename.getText().toString().trim();
                // getSelectedItem is the adapter's String entry, so the saved currency and country
                // are always among the spinner lists.
                String curr = spinascurrency.getSelectedItem().toString().trim();
                String contnm = edtascontactname.getText().toString().trim();
                String ph = edtasphone.getText().toString().trim();
                String street1 = edtasstreet1.getText().toString().trim();
                String street2 = edtasstreet2.getText().toString().trim();
                String sub = edtassuburb.getText().toString().trim();
                String cty = edtascity.getText().toString().trim();
                String pstcd = edtaspostcode.getText().toString().trim();
                String stat = edtasstate.getText().toString().trim();
                String cntry = spinascountry.getSelectedItem().toString().trim();
                String recptno = edtinvoiceno.getText().toString().trim();
                boolean autup = checkBoxautoupload.isChecked();

                System.out.println("recptno==" + recptno);
                int recnoint = 0;
                // Three rejections share one toast: empty text; text that Integer.parseInt
                // refuses, such as "12a" or "99999999999" (past int range); and negative numbers
                // such as "-3". "0" passes.
                if (recptno.length() <= 0) {
                    Toast.makeText(cont, "Invalid Invoice No.", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    try {
                        recnoint = Integer.parseInt(recptno);
                        System.out.println("try recnoint==" + recnoint);
                    } catch (Exception e) {
                        System.out.println("exception recnoint==" + recnoint);
                        Toast.makeText(cont, "Invalid Invoice No.", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                System.out.println("recnoint==" + recnoint);
                if (recnoint < 0) {
                    Toast.makeText(cont, "Invalid Invoice No.", Toast.LENGTH_LONG).show();
                    return;
                }
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Stores the invoice number as an int under the same key loadApplicationDataFromDB
                // reads. The next screen load shows the saved value.
                editor.putInt(Apputil.PREF_INVOICE_NO, recnoint);
                editor.putBoolean(Apputil.AUTOUPLOADINVOICE_PREF, autup);
                // commit writes synchronously before the record update below. Its boolean result
                // is not checked.
                editor.commit();
                System.out.println("sett PREF_INVOICE_NO==" + recnoint);

                // Changes the loaded object instead of building a new one. Any fields the form
                // does not cover keep their loaded values in the update.
                appSett.setStoreName(strnm);
                appSett.setCurrency(curr);
                appSett.setContactName(contnm);
                appSett.setPhone(ph);
                appSett.setStreet1(street1);
                appSett.setStreet2(street2);
                appSett.setSuburb(sub);
                appSett.setCity(cty);
                appSett.setPostcode(pstcd);
                appSett.setState(stat);
                appSett.setCountry(cntry);
                DaoService.getInstance(cont).
                        executeService("AppSetting", "update", appSett, null);
                Toast.makeText(cont, "Application Setting Successful Saved.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. SellActivity is then started as a new
        // screen.
        super.onBackPressed();
        finish();
        Intent sellIntent = new Intent(cont,
                SellActivity.class);
        startActivity(sellIntent);
    }

}
