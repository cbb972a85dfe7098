/*
 * Runs the till. A category spinner picks which quick keys the grid shows, the adapters add lines
 * to the static cart sbsidlist, and refreshTotal recomputes the four totals from that cart. Pay
 * turns the cart into a Sale with SaleProduct rows, lowers OpenStock, writes Ladger rows, stores a
 * new customer, prints and clears. While the scale preference is "ON", the screen is the
 * BLEController's callback and shows its weight frames. The static views must be bound by onCreate
 * before loadListview, viewQuickKeys or refreshTotal run, and cont must be the screen being shown.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.Area;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Customer;
import com.jalbevel.fruitvegonlinemobile1.model.Ladger;
import com.jalbevel.fruitvegonlinemobile1.model.OpenStock;
import com.jalbevel.fruitvegonlinemobile1.model.Pincode;
import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;
import com.jalbevel.fruitvegonlinemobile1.model.Product;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;
import com.jalbevel.fruitvegonlinemobile1.model.SaleProduct;
import com.jalbevel.fruitvegonlinemobile1.model.WeightscaleSettings;

import java.net.Socket;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sell screen, twin of PurchaseActivity. The cart, its totals and the views live in static
 * fields so QuickKeysAdapter and PrdSellListAdapter can reach them. Each new instance rebinds the
 * static views to its own layout.
 */
public class SellActivity extends PocketClinicalBaseActivity implements BLEControllerCallback {
	static final String TAG = "SellActivity";
	/**
	 * Context for the DAO, dialogs and adapters reached from static code; it is set again in
	 * onResume.
	 */
	static Context cont;
	/**
	 * Two decimals, so 12.5 shows as "12.50".
	 */
	static NumberFormat formatter = new DecimalFormat("#0.00");
	/**
	 * Scratch slot the loops load each cart line into; after paySale it holds the last line.
	 */
	public static StockBeanSellItemDetail sbsid = new StockBeanSellItemDetail();
	/**
	 * The cart. As a static list it outlives a single instance, and clearSellItem empties it in
	 * place.
	 */
	static List<StockBeanSellItemDetail> sbsidlist = new ArrayList<StockBeanSellItemDetail>();
	static QuickKeysAdapter quickadd;
	static PrdSellListAdapter adapterprdsell;
	static Socket socket;
	static WeightscaleSettings weightsett;
	static TextView WeightDisplayM;
	private TextView MuDisplayM;

	/**
	 * Replaced by each viewQuickKeys; the same list goes to QuickKeysAdapter, index for index with
	 * the key names.
	 */
	private static List<Product> products = new ArrayList<Product>();
	private static ListView lvprdcurrentsell;
	private static GridView gridViewQuickKeys;
	private static Spinner spinsellcategory;
	private static TextView txtsubtotal, txttax, txtdiscount, txttotal;
	/**
	 * Written only by refreshTotal; paySale calls it before copying these into the Sale.
	 */
	static double subtotal, taxtotal, discounttotal, grandtotal;
	/**
	 * Maps a category name to its Category, filled by loadCategory and used to filter the quick
	 * keys and to tag each SaleProduct. Entries are added or replaced by name but are not removed
	 * here.
	 */
	public static Map<String, Category> categoryMap = new HashMap<String, Category>();
	private LinearLayout sellLayout;
	private Button btnprevpage, btnnextpage, btnsellpay, btnsellclear;
	private Button btnclearmobile, btnaddsellarea, btnaddsellpincode;
	private AutoCompleteTextView edtsalecustmobile;
	private EditText edtsalecustname;
	private Spinner spinsellarea, spinsellpincode;
	private ArrayAdapter<String> adaptersellarea, adaptersellpincode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permits network access on the main thread, where a quick-key tap reads the weight scale.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Set before the loaders, which all reach the DAO and adapters through cont.
		cont = this;
		DaoService.getInstance(SellActivity.this);

		// The layout follows the orientation the screen is created in.
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sellLayout = (LinearLayout) layoutInflater.inflate(R.layout.selllandscape, null);
		} else {
			sellLayout = (LinearLayout) layoutInflater.inflate(R.layout.sellportrait, null);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		sellLayout.setLayoutParams(params);
		// dataContainer comes from the base activity.
		dataContainer.addView(sellLayout);

		spinsellcategory = (Spinner) sellLayout.findViewById(R.id.spinsellcategory);
		btnprevpage = (Button) sellLayout.findViewById(R.id.btnprevpage);
		// The listeners refer to the spinner found just above and to the other arrow button, which
		// is set before any click can happen.
		previousCategory(btnprevpage);
		btnnextpage = (Button) sellLayout.findViewById(R.id.btnnextpage);
		nextCategory(btnnextpage);
		btnsellpay = (Button) sellLayout.findViewById(R.id.btnsellpay);
		btnsellclear = (Button) sellLayout.findViewById(R.id.btnsellclear);
		gridViewQuickKeys = (GridView) sellLayout.findViewById(R.id.gridViewQuickKeys);
		txtsubtotal = (TextView) sellLayout.findViewById(R.id.txtsubtotal);
		txttax = (TextView) sellLayout.findViewById(R.id.txttax);
		txtdiscount = (TextView) sellLayout.findViewById(R.id.txtdiscount);
		txttotal = (TextView) sellLayout.findViewById(R.id.txttotal);
		lvprdcurrentsell = (ListView) sellLayout.findViewById(R.id.lvprdcurrentsell);
		edtsalecustmobile = (AutoCompleteTextView) sellLayout.findViewById(R.id.edtsalecustmobile);
		edtsalecustname = (EditText) sellLayout.findViewById(R.id.edtsalecustname);
		btnclearmobile = (Button) sellLayout.findViewById(R.id.btnclearmobile);
		spinsellarea = (Spinner) sellLayout.findViewById(R.id.spinsellarea);
		spinsellpincode = (Spinner) sellLayout.findViewById(R.id.spinsellpincode);
		btnaddsellarea = (Button) sellLayout.findViewById(R.id.btnaddsellarea);
		btnaddsellpincode = (Button) sellLayout.findViewById(R.id.btnaddsellpincode);

		// The Bluetooth scale reading is shown only while the scale is switched on.
		WeightDisplayM = (TextView) sellLayout.findViewById(R.id.WtDisplay);
		MuDisplayM = (TextView) sellLayout.findViewById(R.id.MuDisplay);
		// A tap on the weight opens the scale's own dialog.
		sellLayout.findViewById(R.id.Display).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SellActivity.this, BluetoothDialogActivity.class));
			}
		});
		// Any value other than "ON", in any case, hides the display.
		if (!SharedPrefrenceManager.getString(cont, SharedPrefrenceManager.ONOFF).equalsIgnoreCase("ON")) {
			sellLayout.findViewById(R.id.Display).setVisibility(View.GONE);
		}

		// Categories load first because viewQuickKeys reads the spinner's selection and
		// categoryMap; the area and pincode adapters must exist before a customer suggestion is
		// picked.
		loadCategory(spinsellcategory);
		loadArea();
		loadPincode();
		loadCustomer();
		otherMethod();
		loadListview();
		// Builds the keys for the first category now. The totals come from the cart, which may
		// still hold lines from an earlier instance.
		viewQuickKeys();
		payBillMethod(btnsellpay);

		// The keyboard stays hidden until a field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dialogs of the adapters are built on cont, so it must be the screen that is shown.
		cont = this;
		// While the scale is switched on, its readings come to this display. A link that another
		// scale screen closed is opened again to the scale connected last.
		if (SharedPrefrenceManager.getString(cont, SharedPrefrenceManager.ONOFF).equalsIgnoreCase("ON")) {
			// The controller is shared through SetupBluetoothWeightScale, and SetCallBack routes
			// its events to this screen.
			BLEController TheBleControllerL = SetupBluetoothWeightScale.BLEControllerM;
			TheBleControllerL.SetCallBack(this);
			if (!TheBleControllerL.IsConnectedM) {
				WeightDisplayM.setText("-----");
				// A rescan runs only when a device name is remembered; its completion arrives in
				// OnBleScanComplete.
				if (TheBleControllerL.getConnectedDeviceName().length() > 0) {
					TheBleControllerL.StartScan(false, 2);
				}
			}
		}
	}

	public void OnBleScanComplete(HashMap<String, BluetoothDevice> DevicesP) {
		BLEController TheBleControllerL = SetupBluetoothWeightScale.BLEControllerM;
		// Connects to the remembered name; the scan's device map is not consulted.
		TheBleControllerL.ConnectToDevice(TheBleControllerL.getConnectedDeviceName(), false);
	}

	/**
	 * Progress messages are not shown on this screen.
	 */
	public void ShowProgressMessage(String MessageP) {
	}

	public void DeviceIsDisconnected() {
		WeightDisplayM.setText("-----");
	}

	public void ErrorsOccured(String ErrorsP) {
		Toast.makeText(this, ErrorsP, Toast.LENGTH_SHORT).show();
	}

	public void NotificationReceived(final byte[] NotificationDataP) {
		runOnUiThread(new Runnable() {
			public void run() {
				// ProcessNotification writes to views, so it is posted to the UI thread.
				ProcessNotification(NotificationDataP);
			}
		});
	}

	/**
	 * The scale's frame is '!', the weight, then optionally a 4-character unit and an LED byte
	 * (15 or less), then '#', as the other scale screens read it.
	 */
	private void ProcessNotification(byte[] DataP) {
		// Decoded with the platform default charset.
		String PacketL = new String(DataP);
		int StartL = PacketL.indexOf('!');
		int EndL = PacketL.indexOf('#', StartL + 1);
		// With no '!', no '#' after it, or nothing between them, the frame is ignored.
		if (StartL < 0 || EndL <= StartL + 1) {
			return;
		}
		String WeightL = PacketL.substring(StartL + 1, EndL);
		String UnitL = "";
		// A last character of code 15 or less is the LED byte, and only then is a unit looked for,
		// so "!1.250#" shows 1.250 with no unit.
		if (WeightL.charAt(WeightL.length() - 1) <= 15) {
			WeightL = WeightL.substring(0, WeightL.length() - 1);
			// A frame with fewer than 3 characters left after the LED byte is dropped, as with
			// "12".
			if (WeightL.length() < 3) {
				return;
			}
			// When the third character from the end is above '9', the last 4 characters are the
			// unit. For example, "1.250kg  " followed by its LED byte gives weight "1.250" and
			// unit "kg".
			if (WeightL.length() >= 4 && WeightL.charAt(WeightL.length() - 3) > '9') {
				UnitL = WeightL.substring(WeightL.length() - 4).trim();
				WeightL = WeightL.substring(0, WeightL.length() - 4);
			}
		}
		WeightDisplayM.setText(WeightL);
		MuDisplayM.setText(UnitL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, moves the task behind and is consumed; other keys return
		// false, so they get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			moveTaskToBack(true);
			return true;
		}
		return false;
	}

	/**
	 * Steps the spinner back one category and rebuilds the keys; the button hides on reaching the
	 * first category, as when going from 1 to 0.
	 */
	private void previousCategory(Button prevButton) {
		final Button nb = prevButton;
		prevButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnnextpage.setVisibility(View.VISIBLE);
				nb.setVisibility(View.VISIBLE);

				int sel = spinsellcategory.getSelectedItemPosition();
				// At the first category, or with no selection (-1 on an empty spinner), nothing
				// moves.
				if (sel <= 0) {
					nb.setVisibility(View.INVISIBLE);
				} else {
					sel = sel - 1;
					spinsellcategory.setSelection(sel);
					viewQuickKeys();

					if (sel <= 0) {
						nb.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	private void nextCategory(Button nextButton) {
		final Button nb = nextButton;
		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				nb.setVisibility(View.VISIBLE);
				btnprevpage.setVisibility(View.VISIBLE);

				int sel = spinsellcategory.getSelectedItemPosition();
				// Index of the last category. With no categories it is -1 and so is the selection,
				// so the button hides.
				int ttlsel = spinsellcategory.getCount() - 1;
				if (sel >= ttlsel) {
					nb.setVisibility(View.INVISIBLE);
				} else {
					sel = sel + 1;
					spinsellcategory.setSelection(sel);
					viewQuickKeys();

					if (sel >= ttlsel) {
						nb.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	private void payBillMethod(Button payButton) {
		payButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty cart only shows an alert; nothing is written.
				if (sbsidlist.size() <= 0) {
					AlertDialog.Builder alert = new AlertDialog.Builder(SellActivity.cont);
					alert.setTitle("Sorry!!!");
					alert.setMessage("There is no any Item for Sell.");
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
					alert.show();
				} else {
					paySale();
				}
			}
		});
	}

	/**
	 * Saves the cart as a Sale with one SaleProduct per line, lowers the stock with a "Sale"
	 * ledger row per line, records a new customer, prints the stored sale and clears the cart.
	 */
	private void paySale() {
		DaoService daoService = DaoService.getInstance(SellActivity.cont);

		// The time is formatted and parsed back to drop seconds, as for a purchase.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String formattedDate = df.format(Calendar.getInstance().getTime());
		Date billdate = null;
		try {
			// For example, 14:05:37 is written as "... 14:05" and parses back as 14:05:00; a
			// failed parse leaves billdate null.
			billdate = df.parse(formattedDate);
		} catch (ParseException e2) {
			e2.printStackTrace();
		}

		// The preference holds the last invoice number used (0 when none).
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
		// The next number is the stored one plus 1, written with commit before the sale is saved,
		// so a stored 41 gives bill 42 and stores 42.
		int billno = sharedPrefs.getInt(Apputil.PREF_INVOICE_NO, 0) + 1;
		sharedPrefs.edit().putInt(Apputil.PREF_INVOICE_NO, billno).commit();

		String custname = edtsalecustname.getText().toString().trim();
		String custmobile = edtsalecustmobile.getText().toString().trim();
		// Runs before the Sale is built; the Sale itself keeps only the name and mobile as text.
		saveCustomer(custname, custmobile);

		Sale sale = new Sale();
		sale.setBillid(billno);
		sale.setCustName(custname);
		sale.setCustMobile(custmobile);
		// The printout's file name must differ from sale to sale, or it is not printed again.
		sale.setInvoiceName("Invoice_" + billno + "_" + System.currentTimeMillis() + ".txt");
		sale.setPaymentDate(billdate);
		// The totals are recomputed from the cart so the Sale gets current figures.
		refreshTotal();
		sale.setSubTotal(subtotal);
		sale.setTaxTotal(taxtotal);
		sale.setDiscountTotal(discounttotal);
		sale.setGrandTotal(grandtotal);
		// The sale is inserted before its items so that each SaleProduct and ledger row can refer
		// to it.
		daoService.executeService("Sale", "insert", sale, null);

		for (int i = 0; i < sbsidlist.size(); i++) {
			sbsid = sbsidlist.get(i);

			// a failure while updating stock or ledger is reported; the item is still saved
			try {
				// Using the table's count as maxrecord lets the find return every matching row.
				long itemcount = (Long) daoService.executeService("OpenStock", "count", new OpenStock(), null);
				ExtraParams countitem = new ExtraParams();
				countitem.setMaxrecord(itemcount);
				OpenStock searchHistoryBean = new OpenStock();
				// The search uses both the product id and the short name; the id test below still
				// picks the row.
				searchHistoryBean.setOsprid(sbsid.getSbItemprid());
				searchHistoryBean.setOsprname(sbsid.getSbItemshortName());
				List<OpenStock> openStocks = (List<OpenStock>) daoService.executeService("OpenStock", "find",
						searchHistoryBean, countitem);

				for (int j = 0; j < openStocks.size(); j++) {
					OpenStock os = openStocks.get(j);
					double oscl = os.getOsclosebal();
					// Only the row of this product is changed; its close balance drops by the sold
					// quantity.
					if (os.getOsprid() == sbsid.getSbItemprid()) {
						// For example, with a close balance of 20 and 2.5 sold, the row becomes
						// 17.5 and the ledger row logs 20 open, 2.5 out and 17.5 close.
						double fnlclsbal = oscl - sbsid.getSbItemQty();
						os.setOsclosebal(fnlclsbal);
						daoService.executeService("OpenStock", "update", os, null);

						Ladger ldgr = new Ladger();
						ldgr.setLadgerDate(billdate);
						ldgr.setLadgertype("Sale");
						ldgr.setLadgerprid(sbsid.getSbItemprid());
						ldgr.setLadgerprname(sbsid.getSbItemshortName());
						// The document references are the sale's id and the bill number, both as
						// text.
						ldgr.setDocautono(sale.getId() + "");
						ldgr.setDocno(billno + "");
						ldgr.setQtyplus(0.0);
						ldgr.setQtyminus(sbsid.getSbItemQty());
						ldgr.setLdopenbal(oscl);
						ldgr.setLdclosebal(fnlclsbal);
						// The ledger row takes the base unit of the stock row's product.
						ldgr.setLbaseunitForeign(os.getOsproductForeign().getBaseUnitType());
						daoService.executeService("Ladger", "insert", ldgr, null);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(SellActivity.cont, "Stock could not be updated for "
						+ sbsid.getSbItemshortName() + ".", Toast.LENGTH_LONG).show();
			}

			SaleProduct saleProduct = new SaleProduct();
			saleProduct.setSaleForeign(sale);
			// The line's category name is looked up in categoryMap; a name not in it gives a null
			// category.
			saleProduct.setCatForeign(categoryMap.get(sbsid.getCategoryName()));
			saleProduct.setItemName(sbsid.getSbItemshortName());
			saleProduct.setItemQty(sbsid.getSbItemQty());
			saleProduct.setItemPrice(sbsid.getSbItemPrice());
			// pricemain is the price before the line discount; refreshTotal derives the discount
			// from it.
			saleProduct.setItemmainprice(sbsid.getPricemain());
			saleProduct.setItemTtlPrice(sbsid.getSbItemTotalPrice());
			saleProduct.setItemTaxTtl(sbsid.getSbItemTaxTotal());
			daoService.executeService("SaleProduct", "insert", saleProduct, null);
		}

		// The sale is read back so that its SaleProduct collection is filled for printing.
		Sale savedSale = (Sale) daoService.executeService("Sale", "get", new BaseEntity(sale.getId()), null);
		// The print settings and app settings are read as the rows with id 1.
		PrintSettings ps = (PrintSettings) daoService.executeService("PrintSettings", "get", new BaseEntity(1L), null);
		AppSetting appSetting = (AppSetting) daoService.executeService("AppSetting", "get", new BaseEntity(1L), null);
		PrintUtil.print(savedSale, ps, appSetting.getStoreName(), cont, "Yes");
		// PrintUtil leaves the text for the USB printer, which prints it when it starts.
		if (SharedPref.getString(cont, SharedPref.USBPRINTER).equalsIgnoreCase("1")) {
			startActivity(new Intent(cont, UsbPrinterActivity.class));
		}

		// Clearing empties the cart list, rebuilds the keys and brings the totals back to 0.00.
		clearSellItem();
		edtsalecustmobile.setText("");
		edtsalecustname.setText("");
		// Reloaded so that a customer added by this sale is offered next time.
		loadCustomer();
	}

	/**
	 * A customer is stored the first time its mobile is used.
	 */
	private void saveCustomer(String custname, String custmobile) {
		// Without a mobile number, no customer record is made.
		if (custmobile.length() <= 0) {
			return;
		}
		DaoService daoService = DaoService.getInstance(SellActivity.cont);
		long itemcount = (Long) daoService.executeService("Customer", "count", new Customer(), null);
		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);
		Customer searchCustomer = new Customer();
		searchCustomer.setCustMobilenew(custmobile);
		List<Customer> custs = (List<Customer>) daoService.executeService("Customer", "find", searchCustomer, countitem);
		// A mobile already on file leaves that record as it is, even when the name typed differs.
		if (custs.size() > 0) {
			return;
		}
		Customer cust = new Customer();
		cust.setCustNamenew(custname);
		cust.setCustMobilenew(custmobile);
		// The spinner selections are stored as text, or as empty text when nothing is selected.
		cust.setAreaNew(spinsellarea.getSelectedItem() == null ? "" : spinsellarea.getSelectedItem().toString());
		cust.setPincodeNew(spinsellpincode.getSelectedItem() == null ? "" : spinsellpincode.getSelectedItem().toString());
		cust.setCUSTOMERDiscountnew("0");
		// The customer id is the prefix preference followed by the mobile, so prefix "C" and
		// mobile "12345" give "C12345".
		cust.setCUSTOMERIdnew(SharedPrefrenceManager.getString(cont, SharedPrefrenceManager.PREFIX) + custmobile);
		cust.setCustupldNew("No");
		daoService.executeService("Customer", "insert", cust, null);
	}

	private void otherMethod() {

		btnsellclear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearSellItem();
			}
		});

		spinsellcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Also runs for the selection the adapter makes itself. The first position hides the
			// back arrow, the last hides the next arrow, and a single category hides both.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				btnprevpage.setVisibility(View.VISIBLE);
				btnnextpage.setVisibility(View.VISIBLE);

				viewQuickKeys();

				int ttlsel = spinsellcategory.getCount() - 1;
				if (arg2 <= 0) {
					btnprevpage.setVisibility(View.INVISIBLE);
				}
				if (arg2 >= ttlsel) {
					btnnextpage.setVisibility(View.INVISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// A known customer picked from the suggestions fills the customer fields.
		edtsalecustmobile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes AutoCompleteProfessionalAdapter's static dataList.
				Customer cust = AutoCompleteProfessionalAdapter.dataList.get(position);
				// Passing false keeps the text change from filtering and reopening the
				// suggestions.
				edtsalecustmobile.setText(cust.getCustMobilenew(), false);
				edtsalecustname.setText(cust.getCustNamenew());
				// getPosition finds the first spinner entry equal to the stored area or pincode.
				spinsellarea.setSelection(adaptersellarea.getPosition(cust.getAreaNew()));
				spinsellpincode.setSelection(adaptersellpincode.getPosition(cust.getPincodeNew()));
			}
		});

		btnclearmobile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				edtsalecustmobile.setText("");
				edtsalecustname.setText("");
			}
		});

		btnaddsellarea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addInformation("Add Area", true);
			}
		});

		btnaddsellpincode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addInformation("Add Pincode", false);
			}
		});
	}

	/**
	 * Asks for a new area (or pincode), stores it and selects it.
	 */
	private void addInformation(String title, final boolean area) {
		View view = layoutInflater.inflate(R.layout.alert_edit_information1, null);
		final EditText editTextInformationName = (EditText) view.findViewById(R.id.editTextInformationName);
		AlertDialog.Builder alert = new AlertDialog.Builder(SellActivity.cont);
		alert.setTitle(title);
		alert.setView(view);
		alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A blank name shows a toast; the dialog still closes, since AlertDialog buttons
				// dismiss it.
				String name = editTextInformationName.getText().toString().trim();
				if (name.length() <= 0) {
					Toast.makeText(SellActivity.cont, "Field can not be blank.", Toast.LENGTH_LONG).show();
					return;
				}
				DaoService daoService = DaoService.getInstance(SellActivity.cont);
				if (area) {
					Area ar = new Area();
					ar.setAreaName(name);
					daoService.executeService("Area", "insert", ar, null);
					// The spinner is reloaded from the table before the new name is selected; with
					// a duplicate name, the first match is selected.
					loadArea();
					spinsellarea.setSelection(adaptersellarea.getPosition(name));
				} else {
					Pincode pin = new Pincode();
					pin.setPincodeName(name);
					daoService.executeService("Pincode", "insert", pin, null);
					loadPincode();
					spinsellpincode.setSelection(adaptersellpincode.getPosition(name));
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Sub total and tax are the sums of the lines; the discount is what the line discounts took
	 * off the original prices, already left out of the line totals; total is sub total plus tax.
	 */
	static void refreshTotal() {
		// For example, one line of quantity 2 with a main price of 50, sold at 45, with a line
		// total of 90 and tax of 4.5, gives sub 90, tax 4.5, discount 2 * (50 - 45) = 10 and total
		// 94.5. A price above the main price makes the discount negative.
		double sub = 0, tax = 0, disc = 0;
		for (int i = 0; i < sbsidlist.size(); i++) {
			StockBeanSellItemDetail line = sbsidlist.get(i);
			sub = sub + line.getSbItemTotalPrice();
			tax = tax + line.getSbItemTaxTotal();
			disc = disc + line.getSbItemQty() * (line.getPricemain() - line.getSbItemPrice());
		}
		subtotal = sub;
		taxtotal = tax;
		discounttotal = disc;
		grandtotal = sub + tax;
		txtsubtotal.setText(formatter.format(subtotal));
		txttax.setText(formatter.format(taxtotal));
		txtdiscount.setText(formatter.format(discounttotal));
		txttotal.setText(formatter.format(grandtotal));
	}

	protected void clearSellItem() {
		// Cleared in place, so the adapters holding this list see it empty.
		sbsidlist.clear();
		loadListview();
		viewQuickKeys();
	}

	/**
	 * Static so that the adapters can refresh the cart view after changing sbsidlist.
	 */
	static void loadListview() {
		// The adapter is bound to the static cart list itself, so a row delete removes the line
		// from the cart.
		adapterprdsell = new PrdSellListAdapter(cont, sbsidlist);
		lvprdcurrentsell.setAdapter(adapterprdsell);
	}

	static void viewQuickKeys() {
		// A new list each time; the old one stays with the previous adapter.
		products = new ArrayList<Product>();
		List<String> quicknames = new ArrayList<String>();
		List<String> quickimages = new ArrayList<String>();

		// With no category yet (a fresh database) the grid stays empty.
		if (spinsellcategory.getSelectedItem() != null) {
			String categoryName = spinsellcategory.getSelectedItem().toString().trim();
			DaoService daoService = DaoService.getInstance(SellActivity.cont);
			long itemcount = (Long) daoService.executeService("Product", "count", new Product(), null);
			ExtraParams countitem = new ExtraParams();
			countitem.setMaxrecord(itemcount);
			Product searchProductBean = new Product();
			// The selected name maps to its Category through categoryMap.
			searchProductBean.setCategoryType(categoryMap.get(categoryName));
			// Keys follow the order set in Product Sequence.
			products = (List<Product>) daoService.executeService("Product", "sequence", searchProductBean, countitem);

			for (Product prl : products) {
				String prdimage = prl.getPrdImage();
				// "No Image" keeps the image list the same length and order as the products and
				// names.
				if (prdimage.length() > 0) {
					quickimages.add(prdimage);
				} else {
					quickimages.add("No Image");
				}
				quicknames.add(prl.getPrdShortName());
			}
		}

		// The three lists line up index by index.
		quickadd = new QuickKeysAdapter(cont, quicknames, quickimages, products);
		gridViewQuickKeys.setAdapter(quickadd);
		// Each rebuild also refreshes the totals.
		refreshTotal();
	}

	private void loadCategory(Spinner categorySpinner) {
		DaoService daoService = DaoService.getInstance(SellActivity.cont);

		long itemcount = (Long) daoService.executeService("Category", "count", new Category(), null);
		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);

		// Fetches all categories, counted first so maxrecord covers every row; the spinner order
		// is the order returned.
		List<Category> cat = (List<Category>) daoService.executeService("Category", "find", new Category(), countitem);
		List<String> catname = new ArrayList<String>();
		for (Category brl : cat) {
			catname.add(brl.getCategoryName());
			// Two categories with the same name both show in the spinner, but the map keeps the
			// later one.
			categoryMap.put(brl.getCategoryName(), brl);
		}

		ArrayAdapter<String> adaptersellcategory = new ArrayAdapter<String>(SellActivity.cont,
				R.layout.custom_spinner_list, catname);
		adaptersellcategory.setDropDownViewResource(R.layout.customer_spinner);
		categorySpinner.setAdapter(adaptersellcategory);
	}

	private void loadArea() {
		DaoService daoService = DaoService.getInstance(SellActivity.cont);
		long itemcount = (Long) daoService.executeService("Area", "count", new Area(), null);
		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);
		// Uses the same count-then-find pattern as loadCategory, for every stored area.
		List<Area> areas = (List<Area>) daoService.executeService("Area", "find", new Area(), countitem);
		List<String> areaname = new ArrayList<String>();
		for (Area ar : areas) {
			areaname.add(ar.getAreaName());
		}
		adaptersellarea = new ArrayAdapter<String>(SellActivity.cont, R.layout.custom_spinner_list, areaname);
		adaptersellarea.setDropDownViewResource(R.layout.customer_spinner);
		spinsellarea.setAdapter(adaptersellarea);
	}

	private void loadPincode() {
		DaoService daoService = DaoService.getInstance(SellActivity.cont);
		long itemcount = (Long) daoService.executeService("Pincode", "count", new Pincode(), null);
		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);
		// Uses the same count-then-find pattern, for every stored pincode.
		List<Pincode> pins = (List<Pincode>) daoService.executeService("Pincode", "find", new Pincode(), countitem);
		List<String> pinname = new ArrayList<String>();
		for (Pincode pin : pins) {
			pinname.add(pin.getPincodeName());
		}
		adaptersellpincode = new ArrayAdapter<String>(SellActivity.cont, R.layout.custom_spinner_list, pinname);
		adaptersellpincode.setDropDownViewResource(R.layout.customer_spinner);
		spinsellpincode.setAdapter(adaptersellpincode);
	}

	private void loadCustomer() {
		DaoService daoService = DaoService.getInstance(SellActivity.cont);
		long itemcount = (Long) daoService.executeService("Customer", "count", new Customer(), null);
		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);
		// Every stored customer is handed to the suggestion adapter.
		List<Customer> custs = (List<Customer>) daoService.executeService("Customer", "find", new Customer(), countitem);
		edtsalecustmobile.setAdapter(new AutoCompleteProfessionalAdapter(SellActivity.cont,
				R.layout.row_ac_professional, custs));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back closes the screen and sends the task to the background rather than returning to an
		// earlier screen.
		finish();
		moveTaskToBack(true);
	}
}
