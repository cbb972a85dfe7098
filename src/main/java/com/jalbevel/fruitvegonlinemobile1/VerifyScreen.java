/*
 * Registers the device for a licence: on launch it asks for runtime, overlay and GPS access, and
 * it loads or creates a persistent device id. On submit it checks the name, mobile number and
 * email, sends them with the id in a GET request on a worker thread, and handles the reply on the
 * UI thread through a Handler. An approved reply saves the licence details and opens SellActivity.
 * Any other reply shows an info dialog, and the demo button goes straight to SellActivity.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyScreen extends Activity {
	
	/**
	 * Read by the submit handler as name, 10-character mobile number and email, in that order.
	 */
	private EditText txtUserId,txtPassword,txtUrl;
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Placeholder until onCreate loads the saved id or generates one; the worker thread puts this
	 * value in the verification URL.
	 */
	private  String imei="1234567890";
	int PERMISSION_ALL = 1;
	/**
	 * hasPermissions treats this list as all-or-nothing: one missing entry triggers a request for
	 * the whole list.
	 */
	String[] PERMISSIONS = {
			    android.Manifest.permission.WRITE_EXTERNAL_STORAGE ,
			  android.Manifest.permission.ACCESS_NETWORK_STATE,android.Manifest.permission.BLUETOOTH_ADMIN,android.Manifest.permission.BLUETOOTH,
			  android.Manifest.permission.BLUETOOTH_SCAN,android.Manifest.permission.BLUETOOTH_CONNECT,android.Manifest.permission.ACCESS_COARSE_LOCATION,android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE
	
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets disk and network calls on the main thread run without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.verify);
		
		if(!hasPermissions(this, PERMISSIONS)){
		    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
		}
		checkOverlayPermission();
		// A second request, for coarse location alone, uses code 1, the same code as
		// PERMISSION_ALL, so the two results share one request code.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
     	    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
       		requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
     	    }
   		}
		
		// Must run after setContentView, because a disabled GPS provider opens a dialog over this
		// screen.
		statusCheck();
		txtUserId=(EditText)findViewById(R.id.txtUserId);
		txtPassword=(EditText)findViewById(R.id.txtPassword);
		txtUrl=(EditText)findViewById(R.id.txtUrl);
		final Button btnLoginOK=(Button)findViewById(R.id.btnLoginOK);
		Button btnLogindemo=(Button)findViewById(R.id.btnLogindemo);
		SharedPreferences sharedPrefs1463 = PreferenceManager.getDefaultSharedPreferences(VerifyScreen.this);
		   String imei123=sharedPrefs1463.getString(Apputil.PREF_IMEI, "");
		 	// A saved id shorter than 8 characters, including the empty default on first launch,
		 	// is replaced by a new 10-digit number and committed at once. The same id is then
		 	// reused on every later launch.
		 	if(imei123.length()<8){
		 		try{
		 			imei=GenerateRandomNumber(10);
		 	      }catch(Exception e1){
		 	    	imei="1234567890";	
		       }
			 	SharedPreferences sharedPrefs1466 = PreferenceManager.getDefaultSharedPreferences(VerifyScreen.this);
				Editor es4=sharedPrefs1466.edit();
				es4.putString(Apputil.PREF_IMEI, imei);
				es4.commit();
		 	}
		 	else{
		 		imei=imei123;
		 	}
		 	
		 	System.out.println("imei=="+imei);
		 	// Skips verification: closes this screen and opens SellActivity in demo use.
		 	btnLogindemo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					VerifyScreen.this.finish();
					Intent exitIntent = new Intent(VerifyScreen.this,SellActivity.class);
					 VerifyScreen.this.startActivity(exitIntent);			 
				 	
				}
			});
		 	
		 	btnLoginOK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final String nm=txtUserId.getText().toString().trim();
					final String mb=txtPassword.getText().toString().trim();
					final String em=txtUrl.getText().toString().trim();
					// Checks run in order and stop at the first failure. For example, a
					// one-character name is reported even when the mobile number is also wrong.
					if(nm.length()<=1){
						Toast.makeText(VerifyScreen.this, "Invalid Name.", Toast.LENGTH_SHORT).show();
					}else if(mb.length()!=10){
						Toast.makeText(VerifyScreen.this, "Invalid Mobile No.", Toast.LENGTH_SHORT).show();
					}else if(!(em.length()>4 || em.contains("@"))){
						Toast.makeText(VerifyScreen.this, "Invalid Email Id.", Toast.LENGTH_SHORT).show();
					}else{
						  // The dialog stays up until the handler receives the reply message, and
						  // every branch of case 2 dismisses it.
						  final ProgressDialog progressDialog = ProgressDialog.show(VerifyScreen.this,"Verifying Application!!!", "Please Wait...");
						  new Thread() {
							  // Shared between run() and the handler. "done" is the marker for no
							  // usable reply, and run() sets it again when the request throws.
							  private String grptext="done";
							    // Built when the anonymous Thread is constructed inside onClick,
							    // which runs on the UI thread, so the handler binds to the main
							    // looper. handleMessage can therefore touch views and dialogs.
							    private Handler grpmessageHandler2 = new Handler() {
							       @Override
							       public void handleMessage(Message grpmsg) {
							    	  super.handleMessage(grpmsg);
							    	  switch (grpmsg.what) {
								
							    	case 2:
							    	 // A null reply, or the "done" marker after an exception,
							    	 // takes the else branch with the connection-failure message.
							    	 if (grptext != null && !grptext.equalsIgnoreCase("done")) {
										progressDialog.dismiss();
										// The registration was recorded: contact details are saved
										// but PREF_LICENCE1 is not set, so the app stays
										// unlicensed.
										if(grptext.contains("Information inserted sucessfully")){
											
											SharedPreferences sharedPrefs1466 = PreferenceManager.getDefaultSharedPreferences(VerifyScreen.this);
											Editor es4=sharedPrefs1466.edit();
											es4.putString(Apputil.PREF_LICENCE_NAME1,nm );
											es4.putString(Apputil.PREF_LICENCE_MOBILE1,mb );
											es4.putString(Apputil.PREF_LICENCE_EMAIL1,em );
											es4.commit();
											getinfoDialog("Thank you for your interest! Your license activation request has been sent to the Admin for approval. Activation request will be processed after your payment confirmation. Please contact +91-55501-23456 for any business inquiry.\n\nTo be more familiar with this app, Please click on 'Use Demo' button and access full functional demo of this tablet based POS App.");
										}
										else if(grptext.contains("[")){
											boolean verif=false;
											try{
												JSONArray ja = new JSONArray(grptext);
												// Each element overwrites verif, so only the last
												// object's approved_status counts. An empty array
												// leaves it false and takes the pending branch.
												for(int i=0; i<ja.length(); i++){
													JSONObject c = (JSONObject) ja.get(i);
													verif = c.getBoolean("approved_status");
												}	
												if(verif){
													SharedPreferences sharedPrefs1466 = PreferenceManager.getDefaultSharedPreferences(VerifyScreen.this);
													Editor es4=sharedPrefs1466.edit();
													es4.putString(Apputil.PREF_LICENCE_NAME1,nm );
													es4.putString(Apputil.PREF_LICENCE_MOBILE1,mb );
													es4.putString(Apputil.PREF_LICENCE_EMAIL1,em );
													es4.putBoolean(Apputil.PREF_LICENCE1,verif );
													es4.commit();
													Toast.makeText(VerifyScreen.this,"Verification approved successfully.", Toast.LENGTH_LONG).show();
													VerifyScreen.this.finish();
													Intent exitIntent = new Intent(VerifyScreen.this,SellActivity.class);
													 VerifyScreen.this.startActivity(exitIntent);	
												}
												else{
													
													// Stores false so the licence flag is cleared even
													// if an earlier run had set it.
													SharedPreferences sharedPrefs1466 = PreferenceManager.getDefaultSharedPreferences(VerifyScreen.this);
													Editor es4=sharedPrefs1466.edit();
													es4.putBoolean(Apputil.PREF_LICENCE1,verif );
													es4.commit();
													getinfoDialog("Verification sent successfully. After approving by Admin your Application will verify. Till you can use Demo Mode.");
													
												}
											}catch(Exception e){
												e.printStackTrace();
												System.out.println("error to json parsing verification=====");
												getinfoDialog("Thank you for your interest! Your license activation request has been sent to the Admin for approval. Activation request will be processed after your payment confirmation. Please contact +91-55501-23456 for any business inquiry.\n\nTo be more familiar with this app, Please click on 'Use Demo' button and access full functional demo of this tablet based POS App.");
											}
										}
										else{ 
											getinfoDialog("Check Internet Connection. Verification not done successfully. Till you can use Demo Mode.");
										}
									}else{
										progressDialog.dismiss();
										getinfoDialog("Check Internet Connection. Verification not done successfully. Till you can use Demo Mode.");
										
									}
							    	  break;
									default:
									break;
							    	  }
							    	  
							       }
							    };
					 
							    @Override
							    public void run() {
							       Message grpresp =  Message.obtain();
							       grpresp.what = 2;
							     
							     try {
							    	  // Fills the placeholders in the URL template. URL-encoding
							    	  // also keeps '$' and '\' out of the regex replacement string
							    	  // that replaceAll interprets.
							    	  String parameter=new String(Apputil.Varified_Url1);
									  parameter = parameter.replaceAll("<imei>", URLEncoder.encode(imei));
									  parameter = parameter.replaceAll("<name>", URLEncoder.encode(nm));
									  parameter = parameter.replaceAll("<mob>", URLEncoder.encode(mb));
									  parameter = parameter.replaceAll("<email>", URLEncoder.encode(em));
									  System.out.println("url="+parameter);
									  // Blocking GET on this worker thread, so the UI is not held
									  // while waiting.
									  grptext =CustomHttpClient.executeHttpGet(parameter);
									 
									  System.out.println("resp="+grptext);
									  
							    	} catch (Exception e) {
							    		 grptext="done";
							    		e.printStackTrace();
							    	}
							     // The bundle carries the reply, but the handler reads grptext
							     // directly. That works because this write happens before
							     // sendMessage.
							     Bundle b = new Bundle();
							     b.putString("text", grptext);
							     grpresp.setData(b);
							     grpmessageHandler2.sendMessage(grpresp);	
							    }
							  }.start();
						
					}
				}
			});
		
	}
	/**
	 * Starts the system overlay-permission screen only on API 23+ and only while drawing over
	 * other apps is not yet allowed.
	 */
	public void checkOverlayPermission(){
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (!Settings.canDrawOverlays(this)) {
	            // send user to the device settings
	            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
	            startActivity(myIntent);
	        }
	    }
	}
	public void statusCheck() {
		
		 final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		
		 // Only the GPS provider is checked; network location alone does not prevent the prompt.
		 if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
		 buildAlertMessageNoGps();
		 	}
	}
	private void buildAlertMessageNoGps() {
	  
		 		// The dialog cannot be cancelled, so the user must choose. "No" closes this
		 		// screen, and "Yes" opens the location settings while the screen stays open.
		 		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
		 		.setCancelable(false)
		 		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		 		public void onClick(final DialogInterface dialog, final int id) {
		 		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		 		}
		 		})
		 		.setNegativeButton("No", new DialogInterface.OnClickListener() {
		 		public void onClick(final DialogInterface dialog, final int id) {
		 		 finish();
		 		}
		 		});
		 		final AlertDialog alert = builder.create();
		 		alert.show();
		 	}
	public void ShowMessage(String MessageP) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setMessage(MessageP);
		dlgAlert.setTitle("Message");
		dlgAlert.setPositiveButton("OK", null);
		dlgAlert.setCancelable(true);
		// This second setPositiveButton replaces the first, so OK closes the activity.
		dlgAlert.setPositiveButton("Ok",
		
	    new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            finish();
	        }
	    });
	
		dlgAlert.create().show();
	}
	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
	/**
	 * Returns false at the first permission not granted, and returns true when either argument is
	 * null.
	 */
	private boolean hasPermissions(VerifyScreen permissionActivity, String[] permissions) {
	    if(permissionActivity!=null && permissions!=null){
	        for (String permission : permissions) {
	            if (ActivityCompat.checkSelfPermission(permissionActivity, permission) != PackageManager.PERMISSION_GRANTED) {
	                return false;
	            }
	        }
	    }
	    return true;
	}
	/**
	 * Result is 10^(n-1) plus nextInt(9*10^(n-1) - 1). For n = 1 that is 1 + nextInt(8), giving 1
	 * to 8. For n < 1 the result is "0".
	 */
	String GenerateRandomNumber(int charLength) {
	    return String.valueOf(charLength < 1 ? 0 : new Random()
	            .nextInt((9 * (int) Math.pow(10, charLength - 1)) - 1)
	            + (int) Math.pow(10, charLength - 1));
	}
    private void getinfoDialog(String fnlstr){
    	final Dialog viewDialogftp44 = new Dialog(VerifyScreen.this);
    	
    	// requestWindowFeature must come before setContentView, or Android throws; the window
    	// layout is set after the content view.
    	viewDialogftp44.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	viewDialogftp44.requestWindowFeature( Window.FEATURE_NO_TITLE);        
    	LayoutInflater lin1 = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE );
    	View dialogViewftp44 = lin1.inflate( R.layout.getinfodialog, null);
    	viewDialogftp44.setContentView(dialogViewftp44);
    	viewDialogftp44.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	viewDialogftp44.show();
    	final TextView txttitle=(TextView)dialogViewftp44.findViewById(R.id.txttitle);
    	final TextView txtinfo=(TextView)dialogViewftp44.findViewById(R.id.txtinfo);
    	final Button btnok=(Button)dialogViewftp44.findViewById(R.id.btnok);
    	final Button btncancel=(Button)dialogViewftp44.findViewById(R.id.btncancel);
    	
    	txttitle.setText("Info");
    	txtinfo.setText(fnlstr);
    	// Both buttons only dismiss the dialog; neither changes the activity state.
    	btncancel.setOnClickListener(new OnClickListener() {
    		@Override
    			public void onClick(View v) {
    			viewDialogftp44.dismiss();
    			
    			}
    			});
    	btnok.setOnClickListener(new OnClickListener() {
    		@Override
    			public void onClick(View v) {
    			viewDialogftp44.dismiss();
    			
    			}
    			});
    	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Back and Home are consumed here. Both close the screen and move the task to the background
	 * instead of going to a previous activity.
	 */
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	      if (keyCode==KeyEvent.KEYCODE_BACK) {
	          showdialog();
	    	  return true;
	      }
	      else if (keyCode==KeyEvent.KEYCODE_HOME) {
	          showdialog();
	    	  return true;
	      }
	      return super.onKeyDown(keyCode, event);
	  }
  void showdialog(){
	 finish();
	 moveTaskToBack(true); 
          
  }	
}
