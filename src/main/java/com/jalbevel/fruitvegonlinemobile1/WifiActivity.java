/*
 * Prints text handed over in the "print" extra to a network receipt printer. It first changes the
 * text's line endings and adds trailing blank lines according to saved preferences. Then it opens
 * a WiFi port on 9100 to the IP in the print-settings record with id 1 and shows whether the
 * connection succeeded. The print button sends the text and then cuts the paper, opens the cash
 * drawer and resets the printer. onDestroy closes the port.
 */
package com.jalbevel.fruitvegonlinemobile1;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;

public class WifiActivity extends Activity
{	
	/**
	 * Static, so the helper is shared by every instance of this activity; the port calls
	 * themselves are static on HPRTPrinterHelper.
	 */
	private static HPRTPrinterHelper HPRTPrinterw = new HPRTPrinterHelper();
	
	private Button btn_print;
	private TextView txtTips;
	private String strPort = "9100";
	private Context thisCon;
	private PublicAction PAct;
	private String data="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Port opening and printing run on the main thread, so StrictMode penalties are lifted for
		// them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
        
		setContentView(R.layout.wifi_main);
		this.thisCon = this;
		this.btn_print = ((Button)findViewById(R.id.btn_print));
		this.txtTips = ((TextView)findViewById(R.id.txtTips));
		this.txtTips.setText("");
		PAct=new PublicAction(thisCon);
		
		try {
			Intent iin = getIntent();
			Bundle b = iin.getExtras();
			if(b != null){	
				String j =(String) b.get("print");	
				data=j;
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(thisCon);
				// NEWLINE_PREF selects the line ending (0 LF, 1 CR, 2 LF+CR, other LF), and
				// PREF_ADDLINE gives the number of blank lines to add, 8 by default. For example,
				// mode 1 with 2 lines turns "A\n\rB" into "A\rB\r\r".
				int linepos=sharedPrefs.getInt(Apputil.NEWLINE_PREF, 0); 
				int lineblankpos=sharedPrefs.getInt(Apputil.PREF_ADDLINE, 8); 
			    if(linepos==0){
	  			      	data=data.replace("\n\r", "\n");			     
	  					for(int i =0; i<lineblankpos;i++){
	  						data +="\n";			  			
	  					}
	  			      }
	  			      else if(linepos==1){
	  				 data=data.replace("\n\r", "\r");
	  				 for(int i =0; i<lineblankpos;i++){
	  						data +="\r";
	  					}
	  			    	  
	  			      }else if(linepos==2){
	  				 // Mode 2 keeps the "\n\r" pairs as they are and only appends the padding.
	  				 data=data.replace("\n\r", "\n\r");
	  			    	  for(int i =0; i<lineblankpos;i++){
	  							data +="\n\r";
	  						}  
	  			      }
				    else{
						  data=data.replace("\n\r", "\n");			     
							for(int i =0; i<lineblankpos;i++){
								data +="\n";			  			
							}
					   }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try 
		{			
			 // Closes any port still open from an earlier instance before a new one is opened.
			 if(HPRTPrinterw != null)
			 {
				 HPRTPrinterHelper.PortClose();
			 }	
			 PrintSettings ps=DaoService.dbHelper.queryById(1L, PrintSettings.class);
			 String printerIPAddress=ps.getPrinterIpAdress();
			 System.out.println("printerIPAddress============"+printerIPAddress);
			 HPRTPrinterw = new HPRTPrinterHelper(thisCon,"TP801");
			 // A non-zero return means the connection failed. Either way the result is appended to
			 // the tips text rather than replacing it.
			 if (HPRTPrinterHelper.PortOpen("WiFi," +printerIPAddress+","+this.strPort)!=0) 
			 {  
		       this.txtTips.setText(this.txtTips.getText().toString() +"\n"+ thisCon.getString(R.string.activity_main_connecterr));
		     } 
		     else 
		     {
			   this.txtTips.setText(this.txtTips.getText().toString() +"\n"+ thisCon.getString(R.string.activity_main_connected));
		     }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			this.txtTips.setText(this.txtTips.getText().toString() +"\n"+ e.getMessage());
		}
		

		this.btn_print.setOnClickListener(new OnClickListener()
        {
			
			@Override
			public void onClick(View v) 
			{
				try
				{	
					PAct.LanguageEncode();
					PAct.BeforePrintAction();
					
					String strContent = data;
					
					HPRTPrinterHelper.PrintText(strContent, 0, 0, 0);
					
					// A cut failure is shown as a toast, but printing goes on to the drawer and
					// reset steps.
					try {
						HPRTPrinterHelper.CutPaper(0x42, 0x0a);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(thisCon, "cut=="+e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					
					try {
						HPRTPrinterHelper.OpenCashdrawer(1);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Resets the printer after each job, before AfterPrintAction runs.
					HPRTPrinterHelper.Initialize();
					
					PAct.AfterPrintAction();
				}
				catch (Exception localException) 
				{
			        localException.printStackTrace();
			        txtTips.setText(txtTips.getText().toString() +"\n"+ localException.getMessage());
				}
			}
		});
	}
	
	@Override
    protected void onDestroy() 
    {
		super.onDestroy();
		
		try 
        {
			// Releases the shared port when the activity is destroyed; a failure is only logged.
			if(HPRTPrinterw != null)
			{
				HPRTPrinterHelper.PortClose();
			}	
        } 
		catch (Exception e) 
		{
        	Log.e("HPRTSDKSample", (new StringBuilder("Activity_Main --> onClickClose ")).append(e.getMessage()).toString());
		}
	}    

	@Override
	public void onBackPressed()
	{
		finish();
	}
}
