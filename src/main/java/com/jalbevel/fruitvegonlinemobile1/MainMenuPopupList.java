/*
 * Builds the app's drop-down menus as PopupWindows that each hold one ListView with a fixed set of
 * labels. Tapping a row either starts a screen or saves a setting. Every builder inflates the same
 * popup layout, clears and refills the shared static label list, attaches menuPopupListAdapter and
 * installs a click listener whose switch cases follow the order in which the labels were added.
 * The built window is stored in the static mpopup field, and the builder does not show it; it is
 * displayed through that field, as the settings menu does when it hands over to the layout and
 * style choosers. The login row also opens a credentials dialog, sends the credentials over HTTP
 * on a worker thread and stores the returned counter and company details in default shared
 * preferences.
 */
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
	/**
	 * Context used for inflating views, starting activities, reading preferences and showing
	 * toasts; the layout and style rows cast it to Activity, so those rows need an Activity
	 * context.
	 */
	private Context cont;
	/**
	 * Static label list shared by every instance; each builder clears it before adding its own
	 * labels, so it holds the labels of the most recently built menu.
	 */
	private static ArrayList<String> mGroupCollection = new ArrayList<String>();
	protected float density;
	/**
	 * Static, so it holds whichever popup was built last across all instances; dismissals and the
	 * chained showAtLocation calls all go through this field.
	 */
	public static PopupWindow mpopup;
	/**
	 * Root view of the most recently inflated popup, also static and replaced by each builder.
	 */
	public static View  popUpView;
	/**
	 * Holds the second instance created when the settings menu hands over to the layout or style
	 * chooser.
	 */
	private MainMenuPopupList menuPopupList;
	private ListView mExpandableListView;
	public DisplayMetrics dm;

	/**
	 * Creating an instance already replaces the static mpopup with an empty PopupWindow, so a
	 * popup held there before is no longer reachable through the field.
	 */
	public MainMenuPopupList(Context con) 
	{
		cont = con;
		mpopup = new PopupWindow(cont);
	}
	/**
	 * Scales density-independent pixels by densityDpi over the 160 dpi baseline; for example 200
	 * dp at 240 dpi gives 200 × 1.5 = 300 px, and any fraction is dropped by the int cast.
	 */
	public static int convertDpToPixel(int dp, Context context)
    {
    	Resources resources = context.getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	int px = (int) (dp  * (metrics.densityDpi/160f));
    	return px;
    }
	/**
	 * Builds the sales reports menu, 200 dp wide with wrap-content height; each of its seven rows
	 * dismisses the popup and opens one report or list screen.
	 */
	public void showpopuphistory()
	{
		density = cont.getResources().getDisplayMetrics().density;
		mpopup = new PopupWindow(cont);
		LayoutInflater li = (LayoutInflater) cont
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popUpView = li.inflate(R.layout.popup, null);
		// The last argument, true, makes the popup focusable, so its list receives touches and the
		// back key.
		mpopup = new PopupWindow(popUpView,convertDpToPixel(200, cont),
				ViewGroup.LayoutParams.WRAP_CONTENT,  true);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup dismisses it.
		mpopup.setBackgroundDrawable(new BitmapDrawable());
		mpopup.setOutsideTouchable(true);

		mExpandableListView = (ListView) popUpView.findViewById(R.id.expandableListView);

		// The clear is needed because the list is static and may still hold another menu's labels;
		// the order of the adds below is the order the switch relies on.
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
	        	// The position is the row index in the add order above; for example, tapping
	        	// "Customer List", the seventh label, gives position 6.
	        	switch (childPosition)
				{
				case 0:
				{
					// The popup is dismissed first so it does not stay open over the current
					// screen while the next one starts.
					mpopup.dismiss();
					Intent salesHistoryIntent = new Intent(cont, SalesHistory.class);
					// CLEAR_TOP means that if this screen is already in the task, the screens
					// above it are closed and it is brought forward instead of a second copy being
					// stacked.
					salesHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(salesHistoryIntent);
				}
				break;
				
				case 1:
				{
					mpopup.dismiss();
					Intent salesByDateIntent = new Intent(cont, SalesByDate.class);
					salesByDateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(salesByDateIntent);
				}
				break;
				
				case 2:
				{
					mpopup.dismiss();
					Intent salesByMonthIntent = new Intent(cont, SalesByMonth.class);
					salesByMonthIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(salesByMonthIntent);
				}
				break;
				
				case 3:
				{
					mpopup.dismiss();
					Intent salesByMonthPrdIntent = new Intent(cont, SalesByMonthPrd.class);
					salesByMonthPrdIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(salesByMonthPrdIntent);
				}
				break;
				
				case 4:
				{
					mpopup.dismiss();
					Intent salesByCategoryIntent = new Intent(cont, SalesByCategory.class);
					salesByCategoryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(salesByCategoryIntent);
				}
				break;
				
				case 5:
				{
					mpopup.dismiss();
					Intent salesByCategoryPrdIntent = new Intent(cont, SalesByCategoryPrd.class);
					salesByCategoryPrdIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(salesByCategoryPrdIntent);
				}
				break;
				
				
				case 6:
				{
					mpopup.dismiss();
					Intent customerReportIntent = new Intent(cont, CustomerReport.class);
					customerReportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cont.startActivity(customerReportIntent);
				}
				break;
				}

	        }
	      });
		
	}
	
	// Show Popup Product Screen -----------------------------------------------------------------
		public void showpopupprd()
		{
			// Builds the settings menu at 250 dp wide; rows 0 to 7 open settings screens, while
			// rows 8 and 9 replace this menu with the layout chooser or the style chooser.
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

			// Ten labels are added, so positions run from 0 to 9; inserting a label shifts every
			// case after it.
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
						Intent productMainIntent = new Intent(cont, ProductMain.class);
						productMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(productMainIntent);
					}
					break;
					
					case 1:
					{
						mpopup.dismiss();
						Intent applicationSettingIntent = new Intent(cont, ApplicationSetting.class);
						applicationSettingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(applicationSettingIntent);
					}
					break;
					
					case 2:
					{
						mpopup.dismiss();
						Intent setupPrinterIntent = new Intent(cont, SetupPrinter.class);
						setupPrinterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(setupPrinterIntent);
					}
					break;
					
					case 3:
					{
						mpopup.dismiss();
						Intent setupWeightScaleIntent = new Intent(cont, SetupWeightScale.class);
						setupWeightScaleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(setupWeightScaleIntent);
					}
					break;
					
					case 4:
					{
						mpopup.dismiss();
						Intent setupBluetoothWeightScaleIntent = new Intent(cont, SetupBluetoothWeightScale.class);
						setupBluetoothWeightScaleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(setupBluetoothWeightScaleIntent);
					}
					break;
					
					case 5:
					{
						mpopup.dismiss();
						Intent resetIntent = new Intent(cont, Reset.class);
						resetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(resetIntent);
					}
					break;
					
					case 6:
					{
						mpopup.dismiss();
						Intent dbBackupRestoreIntent = new Intent(cont, DbBackupRestore.class);
						dbBackupRestoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(dbBackupRestoreIntent);
					}
					break;
					
					case 7:
					{
						mpopup.dismiss();
						Intent pinSecurityIntent = new Intent(cont, PinSecurity.class);
						pinSecurityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(pinSecurityIntent);
					}
					break;
					
					case 8:
					{
						mpopup.dismiss();
						
						// Replace this menu with the layout chooser
						menuPopupList = new MainMenuPopupList(cont);
						// Both the new instance's constructor and showanother overwrite the static
						// mpopup, and the next line depends on that.
						menuPopupList.showanother();
						// Because mpopup is static, at this point it refers to the chooser that
						// showanother just built, not the settings menu dismissed above, so the
						// chooser appears centred over the activity's whole window.
						mpopup.showAtLocation(((Activity) cont).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						
					}
					break;
					
					case 9:
					{
						mpopup.dismiss();
						
						// Replace this menu with the style chooser
						menuPopupList = new MainMenuPopupList(cont);
						menuPopupList.showanotherstyle();
						// Same static hand-over as row 8: mpopup now holds the style chooser built
						// by showanotherstyle, which is then centred on the screen.
						mpopup.showAtLocation(((Activity) cont).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						
					}
					break;
					
					}

		        }
		      });		
		}
		
		/**
		 * Builds the style chooser with seven rows; position p saves the string p + 1 under
		 * SharedPref.STYLE, so the third row (position 2) stores "3", and then SellActivity is
		 * reopened.
		 */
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
						
						  // The choice is stored before SellActivity is started, so the write is
						  // issued before that screen comes forward.
						  SharedPref.setString(cont, SharedPref.STYLE, "1");
						
						// With CLEAR_TOP, a SellActivity already in the task is brought forward
						// and the screens above it are closed.
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;
					
					case 1:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.STYLE, "2");
						
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;
					
					case 2:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.STYLE, "3");
						
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;
					
					case 3:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.STYLE, "4");
						
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;
					
					case 4:
					{
						mpopup.dismiss();
						
						SharedPref.setString(cont, SharedPref.STYLE, "5");
						
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;
					
					case 5:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.STYLE, "6");
						
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;
					
					case 6:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.STYLE, "7");
						
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;
					
					

					}

		        }
		      });		
		}
		
		/**
		 * Builds the layout chooser with four rows; as in the style chooser, position p stores p +
		 * 1 as a string, here under SharedPref.LAYOUT, so the last row stores "4", and then
		 * SellActivity is reopened.
		 */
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
						
						 // The first row stores "1"; every row follows the same store-then-reopen
						 // steps.
						 SharedPref.setString(cont, SharedPref.LAYOUT, "1");
						
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;
					
					case 1:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.LAYOUT, "2");
						
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;
					
					case 2:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.LAYOUT, "3");
						
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;
					
					case 3:
					{
						mpopup.dismiss();
						
						 SharedPref.setString(cont, SharedPref.LAYOUT, "4");
						
						Intent sellIntent = new Intent(cont, SellActivity.class);
						sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						cont.startActivity(sellIntent);
					}
					break;

					

					}

		        }
		      });		
		}
		
		// Purchase-------------------------------------------------------------------------------
		 public void showPurchase()
		 {
		  // Builds the purchase menu at 250 dp wide; each of its six rows dismisses the popup and
		  // opens a purchase, stock, report, vendor or product sequence screen.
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

		  // These six labels must stay in the same order as cases 0 to 5 below, since the listener
		  // dispatches on position alone.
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
		          Intent purchaseIntent = new Intent(cont, PurchaseActivity.class);
		          purchaseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(purchaseIntent);
		         }
		         break;
		         
		         case 1:
		         {
		          mpopup.dismiss();
		          Intent openingStockIntent = new Intent(cont, OpeningStockActivity.class);
		          openingStockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(openingStockIntent);
		         }
		         break;
		         
		         case 2:
		         {
		          mpopup.dismiss();
		          // The third row, labelled as a ledger report, opens the all-product ledger
		          // report screen.
		          Intent ladgerAllProductReportIntent = new Intent(cont, LadgerAllProductReport.class);
		          ladgerAllProductReportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(ladgerAllProductReportIntent);
		         }
		         break;
		         
		         case 3:
		         {
		          mpopup.dismiss();
		          Intent purchaseReportIntent = new Intent(cont, PurchaseReport.class);
		          purchaseReportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(purchaseReportIntent);
		         }
		         break;
		         
		         
		         
		         case 4:
		         {
		          mpopup.dismiss();
		          Intent vendorReportIntent = new Intent(cont, VendorReport.class);
		          vendorReportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(vendorReportIntent);
		         }
		         break;
		         
		         case 5:
		         {
		          mpopup.dismiss();
		          // Position 5, the last row, opens the screen for adjusting product order.
		          Intent adjustProductSequenceIntent = new Intent(cont, AdjustProductSequence.class);
		          adjustProductSequenceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          cont.startActivity(adjustProductSequenceIntent);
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
			  // Builds the sale and login menu: row 0 reopens SellActivity, row 1 opens a login
			  // dialog that checks credentials against a server, and row 2 opens online settings.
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

			  // Three labels, so positions 0 to 2 map to the three cases below.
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
			          
			          Intent sellIntent = new Intent(cont, SellActivity.class);
			          sellIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			          cont.startActivity(sellIntent);

			         }
			         break;
			         
			         case 1:
			         {
			          mpopup.dismiss();
			          
			          // Open Login Dialog ----------------------------------------------------------
				          final Dialog loginDialog = new Dialog(cont);
				          // Dims the activity behind the dialog while it is open.
				          loginDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						    // A window feature has to be requested before content is set, which is
						    // why this comes before setContentView.
						    loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					        LayoutInflater dialogInflater = (LayoutInflater) cont
					                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					        View loginDialogView = dialogInflater.inflate(R.layout.logindialog, null);
					        loginDialog.setContentView(loginDialogView);
					        loginDialog.setCancelable(true);
					        final Window loginDialogWindow = loginDialog.getWindow();
					        // Stretches the dialog to the full width of the screen, with its
					        // height following its content.
					        loginDialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					        loginDialog.show();
					        
					       

					            // The fields and checkboxes are final so the OK listener below can
					            // read them when it fires.
					            final EditText edtusername=(EditText)loginDialogView.findViewById(R.id.edtusername);
					            final EditText edtpassword=(EditText)loginDialogView.findViewById(R.id.edtpassword);
					            
					            
					            Button btnloginok=(Button)loginDialogView.findViewById(R.id.btnloginok);
					            Button btnlogincancel=(Button)loginDialogView.findViewById(R.id.btnlogincancel);
					            final CheckBox checkBoxautoupload=(CheckBox)loginDialogView.findViewById(R.id.checkBoxautoupload);
					            final CheckBox checkBoxautinventory=(CheckBox)loginDialogView.findViewById(R.id.checkBoxinventory);
					            
					            
					            // The dialog is prefilled from default shared preferences; missing
					            // entries give unchecked boxes and empty fields.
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
										
										// Input is trimmed, so a value made only of spaces counts
										// as empty and is rejected below with a toast while the
										// dialog stays open.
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
										
										// Before the request, the checkbox states and credentials
										// are saved and the counter and company entries are
										// blanked, so a failed login leaves no company details
										// from an earlier login in place.
										SharedPreferences  mPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
										SharedPreferences.Editor editor = mPrefs.edit();
										editor.putBoolean(Apputil.AUTOUPLOADINVOICE_PREF, autup);
										editor.putBoolean(Apputil.AUTOUPLOADINVOICE_PREF_IN, autupin);
										editor.putString(Apputil.CUSTID_PREF,"");
										editor.putString(Apputil.COMPANYID_PREF,"");
										editor.putString(Apputil.COMPANYNAME_PREF,"");
										editor.putString(Apputil.USERNAME_PREF,unm);
										editor.putString(Apputil.PASSWORD_PREF,pwd);
										editor.commit();
										
										String parameters="http://pos-server.example:8082/counterlogin?email=<usrnm>&password=<pwd>";
										  // Each value is URL-encoded before it is substituted, so
										  // characters such as spaces, & or = in the credentials
										  // do not break the query string.
										  parameters=parameters.replaceAll("<usrnm>",URLEncoder.encode(unm));
										  parameters=parameters.replaceAll("<pwd>",URLEncoder.encode(pwd));
										 final String fnlurl = parameters;
										  // The progress dialog stays up until the response
										  // handler dismisses it.
										  final ProgressDialog progressDialog = ProgressDialog.show(cont, "Login !!!","Please Wait...");
										  
										  // The HTTP call runs on a background thread because
										  // Android does not allow network access on the UI
										  // thread; its outcome comes back through
										  // responseHandler.
										  new Thread() {
											  public void run() 
											  {
												    Message grpresp = Message.obtain();
												    // Code 2 is the only message code the handler acts
												    // on.
												    grpresp.what = 2;
												    try
												    {
												    	
												     // Any exception here, including a null response
												     // reaching toString, is caught below and leaves res
												     // empty.
												     String grptext = CustomHttpClient.executeHttpGet(fnlurl);
												     
												     res=grptext.toString();
												     
												     System.out.println("Response----" + res);
												     
												     Bundle b = new Bundle();
											      	 b.putString("text", res);
												     grpresp.setData(b);
												   
												    }
												    catch(Exception ex)
												    {
												    	// An empty res makes the handler report failure
												    	// without trying to parse anything.
												    	res="";
												    	Bundle b = new Bundle();
											      		b.putString("text", res);
											      		grpresp.setData(b);
												    	ex.printStackTrace();
												    	
												    }
												    // res is assigned before sendMessage, and the
												    // handler reads that same field rather than the
												    // bundle.
												    responseHandler.sendMessage(grpresp);
											  }

											  // Written by run on the worker thread and read by
											  // handleMessage once the message is delivered.
											  private String res="";
											  
											  // Created on the UI thread, so the login result is handled there
											  private Handler responseHandler = new Handler() {
												  @Override
											   public void handleMessage(Message grpmsg) 
												  {
													  super.handleMessage(grpmsg);
													  switch (grpmsg.what) {
													  case 2:
													  {
															// Dismissed first, so the wait ends whatever the
															// outcome.
															progressDialog.dismiss();
																  // Only a non-empty response is parsed; an empty one
																  // goes straight to the failure toast.
																  if(res!=null && !res.equals(""))
																  {
																	  String counter_id="";
																	  String company_name="";
																	  String company_id="";
																	  try
																	  {
																	  // The response is read as a JSON array, and the
																	  // three fields are taken from each element in turn,
																	  // so with several elements the last one wins and an
																	  // empty array leaves counter_id blank; for example,
																	  // [{"counter_id":" 12 ","companyname":"Shop
																	  // A","company_id":"3"}] yields "12", "Shop A" and
																	  // "3" after trimming.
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
																		  // A missing key or a response that is not an array
																		  // lands here and blanks counter_id, so the check
																		  // below fails.
																		  counter_id="";
																		  company_name="";
																	  }
																	  // Login counts as successful only when counter_id
																	  // and company_name are both non-empty; company_id is
																	  // stored as read, even if it is blank.
																	  if(counter_id.length()>0 && company_name.length()>0)
																	  {
																		  // On success these values replace the blanks written
																		  // before the request.
																		  SharedPreferences  mPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
																		  SharedPreferences.Editor resultEditor = mPrefs.edit();
																		  resultEditor.putString(Apputil.CUSTID_PREF,counter_id);
																		  resultEditor.putString(Apputil.COMPANYNAME_PREF,company_name);
																		  resultEditor.putString(Apputil.COMPANYID_PREF,company_id);
																		  resultEditor.commit();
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
							  
										// The login dialog closes as soon as the request starts,
										// without waiting for the result; the result is reported
										// later by a toast.
										loginDialog.dismiss();
							}
									
						});
						
						
						btnlogincancel.setOnClickListener(new OnClickListener() {
								
							@Override
							public void onClick(View v) {
						
							// Cancel only closes the dialog; the values already in preferences
							// stay as they were.
							loginDialog.dismiss();
							}
								
							});	
						
			        }
			         break;
			         
			         case 2:
			         {
			          mpopup.dismiss();
			          // Row 2 opens the online settings screen with the same dismiss, clear-top
			          // and start steps as the other menus.
			          Intent onlineSettingIntent = new Intent(cont, OnlineSettingActivity.class);
			          onlineSettingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			          cont.startActivity(onlineSettingIntent);
			         }
			         break;
			         

			         }

			        }
			      });
			 }
}
