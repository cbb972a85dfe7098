/*
 * Lets the user set up or change a four-character app PIN kept in default shared preferences under
 * "apppin", with "saveapppin" set to "yes" once a PIN has been stored. onCreate inflates the
 * apppinopen layout into the base activity's dataContainer, which the superclass's onCreate must
 * have looked up first. It then picks setup or change mode from the stored values. The button
 * handler checks the input and writes the preferences, and both it and the back key finish this
 * screen and open SellActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PinSecurity extends PocketClinicalBaseActivity {

	private EditText enterpin,enterpinnew;
	private Context con;
	private Button openpin;
	private LinearLayout  resetlayout;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);                                                                                                                                                                      

    
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resetlayout = (LinearLayout) layoutInflater.inflate(R.layout.apppinopen, null); 
      
        LinearLayout.LayoutParams langparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        resetlayout.setLayoutParams(langparams);
        	con=this;
  		DaoService.getInstance(this);
        dataContainer.addView(resetlayout);
        
        
        
        enterpin = (EditText) resetlayout.findViewById(R.id.enterpin);
        enterpinnew = (EditText) resetlayout.findViewById(R.id.enterpinnew);
      
        
        final TextView textnote= (TextView) resetlayout.findViewById(R.id.textnote);
        openpin= (Button) resetlayout.findViewById(R.id.openpin);
        
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        
        // Defaults are "no" when the flag was never written and "" for the PIN, so a first run
        // lands in setup mode. savepin is final and captured by the click handler, so the branch
        // taken there follows the state read here, not a later change.
        final String savepin = sharedPrefs.getString("saveapppin", "no");
        final String  appin = sharedPrefs.getString("apppin", "");
        // Change mode needs both the flag and a stored PIN of exactly four characters, and it
        // shows the second field for the new PIN.
        if(savepin.equals("yes")){
        	if(appin.length() !=4){
        		enterpinnew.setVisibility(View.GONE);
        		textnote.setText("Please Setup" +" "+ "Your" +" 4"+ " Digit" + " PIN." +"\n"+"Enter"+" "+ "Your" +" "+ "PIN"+" "+ "To Lock"+" "+ "Edit"+" "+ "Options.");
        		return;
        	}else{
        		enterpinnew.setVisibility(View.VISIBLE);
        		textnote.setText("If you want to change your PIN. Then please enter your 4 Digit Old and New PIN.");
        	}
        }else{
        	enterpinnew.setVisibility(View.GONE);
        	textnote.setText("Please Setup" +" "+ "Your" +" 4"+ " Digit" + " PIN." +"\n"+"Enter"+" "+ "Your" +" "+ "PIN"+" "+ "To Lock"+" "+ "Edit"+" "+ "Options.");
        }
       
        openpin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ui=null,uinew=null;
				
		        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
		        // The stored PIN is read again at click time, so the old-PIN comparison uses the
		        // current saved value.
		        String  appin = sharedPrefs.getString("apppin", "");
		      
		        // Only the length is checked, after trimming, so " 1234 " is accepted as "1234".
		        ui=enterpin.getText().toString().trim();
		        if(ui.length() !=4){
		        	Toast.makeText(con, "Please Enter "+4 +" Digit "+ "PIN." , Toast.LENGTH_LONG).show();
		        	return;
		        }
		        if(savepin.equals("yes")){
		        	// equalsIgnoreCase compares the stored PIN with the entered old PIN; only on a
		        	// match is the new PIN written over it.
		        	if(appin.equalsIgnoreCase(ui)){
		        		uinew=enterpinnew.getText().toString().trim();
		        		if(uinew.length() !=4){
				        	Toast.makeText(con, "Please Enter "+4 +" Digit "+ "New PIN." , Toast.LENGTH_LONG).show();
				        	return;
		        		}
		        		
		        		SharedPreferences.Editor editor = sharedPrefs.edit();
		        		editor.putString("apppin", uinew);
		        		editor.putString("saveapppin", "yes");
		                // commit writes synchronously, so the values are stored before this screen
		                // finishes.
		                editor.commit();
		        		
		        	}else{
		        		Toast.makeText(con, "PIN not match. Please enter correct Old PIN.", Toast.LENGTH_LONG).show();
			        	return;
				       
		        	}
		        
		        }else{
		        	// Setup mode stores the entered PIN as typed, with no second confirmation
		        	// entry.
		        	SharedPreferences.Editor editor = sharedPrefs.edit();
	        		editor.putString("apppin", ui);
	        		editor.putString("saveapppin", "yes");
	                editor.commit();
	               

		        }
		           
				// Reached only after a successful write; every failure path above returns with a
				// toast and keeps the screen open.
				finish();
				Intent intent = new Intent(PinSecurity.this, SellActivity.class);
				startActivity(intent);
			
			}
		});
        

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
    	Intent intent = new Intent(this, SellActivity.class);
        startActivity(intent);
	}
}
