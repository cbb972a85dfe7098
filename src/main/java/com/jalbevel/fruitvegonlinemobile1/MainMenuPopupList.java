package com.jalbevel.fruitvegonlinemobile1;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenuPopupList
{
	private Context cont;
	private static ArrayList<String> mGroupCollection = new ArrayList<String>();
	protected float density;
	public static PopupWindow mpopup;
	public static View  popUpView;
	private MainMenuPopupList menuPopupList;
	private ListView mExpandableListView;
	public DisplayMetrics dm;

	public MainMenuPopupList(Context con) 
	{
		cont = con;
		mpopup = new PopupWindow(cont);
	}
	public static int convertDpToPixel(int dp, Context context)
    {
    	Resources resources = context.getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	int px = (int) (dp  * (metrics.densityDpi/160f));
    	return px;
    }
	public void showpopuphistory()
	{
		density = cont.getResources().getDisplayMetrics().density;
		mpopup = new PopupWindow(cont);
		LayoutInflater li = (LayoutInflater) cont
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popUpView = li.inflate(R.layout.popup, null);
		mpopup = new PopupWindow(popUpView,convertDpToPixel(200, cont),
				ViewGroup.LayoutParams.WRAP_CONTENT,  true);
		mpopup.setBackgroundDrawable(new BitmapDrawable());
		mpopup.setOutsideTouchable(true);

		mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

		mGroupCollection.clear();
		mGroupCollection.add("Sales Summary");
		mGroupCollection.add("Sales Totals By Date");
		mGroupCollection.add("Today Sales By Categories");
		mGroupCollection.add("Today Sales By Products");
		mGroupCollection.add("Sales By Categories");
		mGroupCollection.add("Sales By Products");
		mGroupCollection.add("Customer List");
		
		menuPopupListAdapter adaptermenupopup = new menuPopupListAdapter(cont,mGroupCollection);
		mExpandableListView.setAdapter(adaptermenupopup);
		mExpandableListView.setOnItemClickListener(new OnItemClickListener() 
		{
	        public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) 
	        {
	        	switch (childPosition)
				{
				case 0:
				{
					mpopup.dismiss();
					Intent inten0 = new Intent(cont, SalesHistory.class);
					inten0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(inten0);
				}
				break;
				
				case 1:
				{
					mpopup.dismiss();
					Intent inten3 = new Intent(cont, SalesByDate.class);
					inten3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(inten3);
				}
				break;
				
				case 2:
				{
					mpopup.dismiss();
					Intent inten1 = new Intent(cont, SalesByMonth.class);
					inten1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(inten1);
				}
				break;
				
				case 3:
				{
					mpopup.dismiss();
					Intent inten11 = new Intent(cont, SalesByMonthPrd.class);
					inten11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(inten11);
				}
				break;
				
				case 4:
				{
					mpopup.dismiss();
					Intent inten2 = new Intent(cont, SalesByCategory.class);
					inten2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(inten2);
				}
				break;
				
				case 5:
				{
					mpopup.dismiss();
					Intent inten22 = new Intent(cont, SalesByCategoryPrd.class);
					inten22.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(inten22);
				}
				break;
				
				
				case 6:
				{
					mpopup.dismiss();
					Intent inten223 = new Intent(cont, CustomerReport.class);
					inten223.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(inten223);
				}
				break;
				}

	        }
	      });
		
	}
	
	// Show Popup Product Screen -----------------------------------------------------------------
		public void showpopupprd()
		{
			density = (int) cont.getResources().getDisplayMetrics().density;

			mpopup = new PopupWindow(cont);
			LayoutInflater li = (LayoutInflater) cont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popUpView = li.inflate(R.layout.popup, null);
			mpopup = new PopupWindow(popUpView,convertDpToPixel(250, cont),
					ViewGroup.LayoutParams.WRAP_CONTENT,  true);
			mpopup.setBackgroundDrawable(new BitmapDrawable());
			mpopup.setOutsideTouchable(true);

			mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

			mGroupCollection.clear();
			mGroupCollection.add("Product Settings");
			mGroupCollection.add("Application Settings");
			mGroupCollection.add("Printer Settings");
			mGroupCollection.add("Weight Scale Settings");
			mGroupCollection.add("Bluetooth Weight Scale Settings");
			mGroupCollection.add("Reset Data");
			mGroupCollection.add("BackUp/Restore/Fresh");
			mGroupCollection.add("PIN Security");
			mGroupCollection.add("Select Layout ( Left )");
			mGroupCollection.add("Select Style ( Right )");
			
			
			menuPopupListAdapter adaptermenupopup = new menuPopupListAdapter(cont,mGroupCollection);
			mExpandableListView.setAdapter(adaptermenupopup);
			mExpandableListView.setOnItemClickListener(new OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
		        	switch (childPosition)
					{
					case 0:
					{
						mpopup.dismiss();
						Intent inten0 = new Intent(cont, ProductMain.class);
						inten0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(inten0);
					}
					break;
					
					case 1:
					{
						mpopup.dismiss();
						Intent inten3 = new Intent(cont, ApplicationSetting.class);
						inten3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(inten3);
					}
					break;
					
					case 2:
					{
						mpopup.dismiss();
						Intent inten2 = new Intent(cont, SetupPrinter.class);
						inten2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(inten2);
					}
					break;
					
					case 3:
					{
						mpopup.dismiss();
						Intent inten156 = new Intent(cont, SetupWeightScale.class);
						inten156.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(inten156);
					}
					break;
					
					case 4:
					{
						mpopup.dismiss();
						Intent inten15 = new Intent(cont, SetupBluetoothWeightScale.class);
						inten15.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(inten15);
					}
					break;
					
					case 5:
					{
						mpopup.dismiss();
						Intent inten1 = new Intent(cont, Reset.class);
						inten1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(inten1);
					}
					break;
					
					case 6:
					{
						mpopup.dismiss();
						Intent inten14 = new Intent(cont, DbBackupRestore.class);
						inten14.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(inten14);
					}
					break;
					
					case 7:
					{
						mpopup.dismiss();
						Intent inten226 = new Intent(cont, PinSecurity.class);
						inten226.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(inten226);
					}
					break;
					
					case 8:
					{
						mpopup.dismiss();
						
						// Replace this menu with the layout chooser
						menuPopupList = new MainMenuPopupList(cont);
						menuPopupList.showanother();
						mpopup.showAtLocation(((Activity) cont).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						
					}
					break;
					
					case 9:
					{
						mpopup.dismiss();
						
						// Replace this menu with the style chooser
						menuPopupList = new MainMenuPopupList(cont);
						menuPopupList.showanotherstyle();
						mpopup.showAtLocation(((Activity) cont).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						
					}
					break;
					
					}

		        }
		      });		
		}
		
		private void showanotherstyle()
		{
			density = (int) cont.getResources().getDisplayMetrics().density;

			mpopup = new PopupWindow(cont);
			LayoutInflater li = (LayoutInflater) cont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popUpView = li.inflate(R.layout.popup, null);
			mpopup = new PopupWindow(popUpView,convertDpToPixel(250, cont),
					ViewGroup.LayoutParams.WRAP_CONTENT,  true);
			mpopup.setBackgroundDrawable(new BitmapDrawable());
			mpopup.setOutsideTouchable(true);

			mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

			mGroupCollection.clear();
			mGroupCollection.add("Style --> 1");
			mGroupCollection.add("Style --> 2");
			mGroupCollection.add("Style --> 3");
			mGroupCollection.add("Style --> 4");
			mGroupCollection.add("Style --> 5");
			mGroupCollection.add("Style --> 6");
			mGroupCollection.add("Style --> 7");
			
			
			menuPopupListAdapter adaptermenupopup = new menuPopupListAdapter(cont,mGroupCollection);
			mExpandableListView.setAdapter(adaptermenupopup);
			mExpandableListView.setOnItemClickListener(new OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
		        	switch (childPosition)
					{
					case 0:
					{
						mpopup.dismiss();
						
						  SharedPref.setString(cont, SharedPref.STYLE, "1");
						
						Intent intena = new Intent(cont, SellActivity.class);
						intena.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(intena);
					}
					break;
					
					case 1:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.STYLE, "2");
						
						Intent intenb = new Intent(cont, SellActivity.class);
						intenb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(intenb);
					}
					break;
					
					case 2:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.STYLE, "3");
						
						Intent intenc = new Intent(cont, SellActivity.class);
						intenc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(intenc);
					}
					break;
					
					case 3:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.STYLE, "4");
						
						Intent intend = new Intent(cont, SellActivity.class);
						intend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(intend);
					}
					break;
					
					case 4:
					{
						mpopup.dismiss();
						
						SharedPref.setString(cont, SharedPref.STYLE, "5");
						
						Intent intene = new Intent(cont, SellActivity.class);
						intene.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(intene);
					}
					break;
					
					case 5:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.STYLE, "6");
						
						Intent intenf = new Intent(cont, SellActivity.class);
						intenf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(intenf);
					}
					break;
					
					case 6:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.STYLE, "7");
						
						Intent inteng = new Intent(cont, SellActivity.class);
						inteng.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(inteng);
					}
					break;
					
					

					}

		        }
		      });		
		}
		
		private void showanother()
		{
			density = (int) cont.getResources().getDisplayMetrics().density;

			mpopup = new PopupWindow(cont);
			LayoutInflater li = (LayoutInflater) cont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popUpView = li.inflate(R.layout.popup, null);
			mpopup = new PopupWindow(popUpView,convertDpToPixel(250, cont),
					ViewGroup.LayoutParams.WRAP_CONTENT,  true);
			mpopup.setBackgroundDrawable(new BitmapDrawable());
			mpopup.setOutsideTouchable(true);

			mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

			mGroupCollection.clear();
			mGroupCollection.add("Layout --> 1");
			mGroupCollection.add("Layout --> 2");
			mGroupCollection.add("Layout --> 3");
			mGroupCollection.add("Layout --> 4");
			
			
			menuPopupListAdapter adaptermenupopup = new menuPopupListAdapter(cont,mGroupCollection);
			mExpandableListView.setAdapter(adaptermenupopup);
			mExpandableListView.setOnItemClickListener(new OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
		        	switch (childPosition)
					{
					case 0:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.LAYOUT, "1");
						
						Intent intena = new Intent(cont, SellActivity.class);
						intena.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(intena);
					}
					break;
					
					case 1:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.LAYOUT, "2");
						
						Intent intenb = new Intent(cont, SellActivity.class);
						intenb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(intenb);
					}
					break;
					
					case 2:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.LAYOUT, "3");
						
						Intent intenc = new Intent(cont, SellActivity.class);
						intenc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(intenc);
					}
					break;
					
					case 3:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.LAYOUT, "4");
						
						Intent intend = new Intent(cont, SellActivity.class);
						intend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(intend);
					}
					break;

					

					}

		        }
		      });		
		}
		
		// Purchase-------------------------------------------------------------------------------
		 public void showPurchase()
		 {
		  density = (int)cont.getResources().getDisplayMetrics().density;
		  mpopup = new PopupWindow(cont);
		  LayoutInflater li = (LayoutInflater) cont
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  popUpView = li.inflate(R.layout.popup, null);
		  mpopup = new PopupWindow(popUpView,convertDpToPixel(250, cont),
		    ViewGroup.LayoutParams.WRAP_CONTENT, true);
		  mpopup.setBackgroundDrawable(new BitmapDrawable());
		  mpopup.setOutsideTouchable(true);

		  mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

		  mGroupCollection.clear();
		  mGroupCollection.add("Purchase");
		  mGroupCollection.add("Opening Stock");
		  mGroupCollection.add("Ladger Report");
		  mGroupCollection.add("Purchase Report");
		  mGroupCollection.add("Vendor List");
		  mGroupCollection.add("Product Sequence");
		  
		  
		  menuPopupListAdapter adaptermenupopup = new menuPopupListAdapter(cont,mGroupCollection);
		  mExpandableListView.setAdapter(adaptermenupopup);
		  mExpandableListView.setOnItemClickListener(new OnItemClickListener() {
		         public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
		          switch (childPosition)
		         {
		         case 0:
		         {
		          mpopup.dismiss();
		          Intent inten0 = new Intent(cont, PurchaseActivity.class);
		          inten0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(inten0);
		         }
		         break;
		         
		         case 1:
		         {
		          mpopup.dismiss();
		          Intent inten02 = new Intent(cont, OpeningStockActivity.class);
		          inten02.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(inten02);
		         }
		         break;
		         
		         case 2:
		         {
		          mpopup.dismiss();
		          Intent inten03 = new Intent(cont, LadgerAllProductReport.class);
		          inten03.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(inten03);
		         }
		         break;
		         
		         case 3:
		         {
		          mpopup.dismiss();
		          Intent inten033 = new Intent(cont, PurchaseReport.class);
		          inten033.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(inten033);
		         }
		         break;
		         
		         
		         
		         case 4:
		         {
		          mpopup.dismiss();
		          Intent inten3 = new Intent(cont, VendorReport.class);
		          inten3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(inten3);
		         }
		         break;
		         
		         case 5:
		         {
		          mpopup.dismiss();
		          Intent inten35 = new Intent(cont, AdjustProductSequence.class);
		          inten35.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(inten35);
		         }
		         break;

		         }

		        }
		      });  
		  
		 }
		 
		//****************************************************************************************
			 //***********************Start Login Module*******************************************
		//****************************************************************************************	 
			 public void showselllogin()
			 {
			  density = (int) cont.getResources()
			    .getDisplayMetrics().density;

			  mpopup = new PopupWindow(cont);
			  LayoutInflater li = (LayoutInflater) cont
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  
			  
			  
			  
			  popUpView = li.inflate(R.layout.popup, null);
			  mpopup = new PopupWindow(popUpView,convertDpToPixel(250, cont),
			    ViewGroup.LayoutParams.WRAP_CONTENT,  true);
			  mpopup.setBackgroundDrawable(new BitmapDrawable());
			  mpopup.setOutsideTouchable(true);

			  mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

			  mGroupCollection.clear();
			  mGroupCollection.add("Current Sell");
			  mGroupCollection.add("Login");
			  
			  mGroupCollection.add("Online Setting");
			  
			  menuPopupListAdapter adaptermenupopup = new menuPopupListAdapter(cont,mGroupCollection);
			  mExpandableListView.setAdapter(adaptermenupopup);
			  mExpandableListView.setOnItemClickListener(new OnItemClickListener() {
			         public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
			          switch (childPosition)
			         {
			         case 0:
			         {
			          mpopup.dismiss();
			          
			          Intent inten0 = new Intent(cont, SellActivity.class);
			          inten0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			          cont.startActivity(inten0);

			         }
			         break;
			         
			         case 1:
			         {
			          mpopup.dismiss();
			          
			          // Open Login Dialog ----------------------------------------------------------
				          final Dialog viewDialogftp44 = new Dialog(cont);
				          viewDialogftp44.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						    viewDialogftp44.requestWindowFeature(Window.FEATURE_NO_TITLE);
					        LayoutInflater lin1 = (LayoutInflater) cont
					                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					        View dialogViewftp44 = lin1.inflate(R.layout.logindialog, null);
					        viewDialogftp44.setContentView(dialogViewftp44);
					        viewDialogftp44.setCancelable(true);
					        final Window window44 = viewDialogftp44.getWindow();
					        window44.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					        viewDialogftp44.show();
					        
					       

					            final EditText edtusername=(EditText)dialogViewftp44.findViewById(R.id.edtusername);
					            final EditText edtpassword=(EditText)dialogViewftp44.findViewById(R.id.edtpassword);
					            
					            
					            Button btnloginok=(Button)dialogViewftp44.findViewById(R.id.btnloginok);
					            Button btnlogincancel=(Button)dialogViewftp44.findViewById(R.id.btnlogincancel);
					            final CheckBox checkBoxautoupload=(CheckBox)dialogViewftp44.findViewById(R.id.checkBoxautoupload);
					            final CheckBox checkBoxautinventory=(CheckBox)dialogViewftp44.findViewById(R.id.checkBoxinventory);
					            
					            
					            SharedPreferences sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(cont);
					            
					            boolean autoupld = sharedPrefs.getBoolean(Apputil.AUTOUPLOADINVOICE_PREF, false);
								checkBoxautoupload.setChecked(autoupld);
					            boolean autoupldin = sharedPrefs.getBoolean(Apputil.AUTOUPLOADINVOICE_PREF_IN, false);
								checkBoxautinventory.setChecked(autoupldin);
								
								String usernm = sharedPrefs.getString(Apputil.USERNAME_PREF, "");
								String passwd = sharedPrefs.getString(Apputil.PASSWORD_PREF, "");
								edtusername.setText(usernm);
					            edtpassword.setText(passwd);
						
								btnloginok.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										final String unm=edtusername.getText().toString().trim();
										final String pwd=edtpassword.getText().toString().trim();
										
										if(unm.length()<=0)
										{
											Toast.makeText(cont, "Invalid User Name.", Toast.LENGTH_LONG).show();
											return;
										}
										
										if(pwd.length()<=0)
										{
											Toast.makeText(cont, "Invalid Password.", Toast.LENGTH_LONG).show();
											return;
										}
										
										boolean autup = checkBoxautoupload.isChecked();
										boolean autupin = checkBoxautinventory.isChecked();
										
										SharedPreferences  mPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
										SharedPreferences.Editor editor22 = mPrefs.edit();
										editor22.putBoolean(Apputil.AUTOUPLOADINVOICE_PREF, autup);
										editor22.putBoolean(Apputil.AUTOUPLOADINVOICE_PREF_IN, autupin);
										editor22.putString(Apputil.CUSTID_PREF,"");
										editor22.putString(Apputil.COMPANYID_PREF,"");
										editor22.putString(Apputil.COMPANYNAME_PREF,"");
										editor22.putString(Apputil.USERNAME_PREF,unm);
										editor22.putString(Apputil.PASSWORD_PREF,pwd);
										editor22.commit();
										
										String parameters="http://pos-server.example:8082/counterlogin?email=<usrnm>&password=<pwd>";
										  parameters=parameters.replaceAll("<usrnm>",URLEncoder.encode(unm));
										  parameters=parameters.replaceAll("<pwd>",URLEncoder.encode(pwd));
										 final String fnlurl = parameters;
										  final ProgressDialog progressDialog = ProgressDialog.show(cont, "Login !!!","Please Wait...");
										  
										  new Thread() {
											  public void run() 
											  {
												    Message grpresp = Message.obtain();
												    grpresp.what = 2;
												    try
												    {
												    	
												     String grptext = CustomHttpClient.executeHttpGet(fnlurl);
												     
												     res=grptext.toString();
												     
												     System.out.println("Response----" + res);
												     
												     Bundle b = new Bundle();
											      	 b.putString("text", res);
												     grpresp.setData(b);
												   
												    }
												    catch(Exception ex)
												    {
												    	res="";
												    	Bundle b = new Bundle();
											      		b.putString("text", res);
											      		grpresp.setData(b);
												    	ex.printStackTrace();
												    	
												    }
												    grpmessageHandler2.sendMessage(grpresp);
											  }

											  private String res="";
											  
											  // Created on the UI thread, so the login result is handled there
											  private Handler grpmessageHandler2 = new Handler() {
												  @Override
											   public void handleMessage(Message grpmsg) 
												  {
													  super.handleMessage(grpmsg);
													  switch (grpmsg.what) {
													  case 2:
													  {
															progressDialog.dismiss();
																  if(res!=null && !res.equals(""))
																  {
																	  String counter_id="";
																	  String company_name="";
																	  String company_id="";
																	  try
																	  {
																	  JSONArray ja = new JSONArray(res);
																	  for(int i=0; i<ja.length(); i++)
																	  {
																	  JSONObject jo = ja.getJSONObject(i);
																	  counter_id = jo.getString("counter_id").trim();
																	  company_name = jo.getString("companyname").trim();
																	  company_id = jo.getString("company_id").trim();
																	  }
																	  }
																	  catch(Exception ee)
																	  {
																		  counter_id="";
																		  company_name="";
																	  }
																	  if(counter_id.length()>0 && company_name.length()>0)
																	  {
																		  SharedPreferences  mPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
																		  SharedPreferences.Editor editor22 = mPrefs.edit();
																		  editor22.putString(Apputil.CUSTID_PREF,counter_id);
																		  editor22.putString(Apputil.COMPANYNAME_PREF,company_name);
																		  editor22.putString(Apputil.COMPANYID_PREF,company_id);
																		  editor22.commit();
																		  Toast.makeText(cont, "Login Successfully.", Toast.LENGTH_LONG).show();
																	  }
																	  else
																	  {
																	  Toast.makeText(cont, "Sorry!! Invalid User Name or Password. Or Connection Problem.", Toast.LENGTH_SHORT).show();
																	  }
																  }
																  else
																  {
																  Toast.makeText(cont, "Sorry!! Invalid User Name or Password. Or Connection Problem.", Toast.LENGTH_SHORT).show();
																  }
													  }
													  break;
													  }
											   }
											  };
											  
										  }.start();
							  
										viewDialogftp44.dismiss();
							}
									
						});
						
						
						btnlogincancel.setOnClickListener(new OnClickListener() {
								
							@Override
							public void onClick(View v) {
						
							viewDialogftp44.dismiss();
							}
								
							});	
						
			        }
			         break;
			         
			         case 2:
			         {
			          mpopup.dismiss();
			          Intent inten02 = new Intent(cont, OnlineSettingActivity.class);
			          inten02.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			          cont.startActivity(inten02);
			         }
			         break;
			         

			         }

			        }
			      });
			 }
}
