/*
 * Shows all stored products in a paged list and exports them to external storage as a CSV, text or
 * Excel file. The page can be changed with a page-size spinner, a jump-to-page spinner,
 * next/previous buttons or an exact-name search. onStart loads every product through DaoService
 * into the static allProducts, and paging() then copies the current page into listOfProduct and
 * binds it to the list view. The paging state and views are static and shared by paging() and
 * every listener, so onCreate must bind the views before onStart calls paging(). Two buttons can
 * require the stored app PIN before they open the price screen or a dialog that sets a weight mode
 * on the listed products and in shared preferences.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ProductMain extends PocketClinicalBaseActivity {

	private Button btnaddprdmain, btnexportprdmain;

	private static ListView lvprddisplist;

	/**
	 * Products on the visible page. Paging and the jump spinner replace this list, the search
	 * clears and refills it, and the weight dialog updates exactly these products.
	 */
	protected static ArrayList<Product> listOfProduct;

	private static Spinner spinjumptopage, pageSizeSpinner;

	private static TextView textviewpage;
	private Button btnnextpage;
	private Button btnprevpage;

	private LinearLayout btnchangeprice, btnchangeweighttype;
	/**
	 * Shared paging state: pagenumber is zero-based, itemperlist is the page size, rowlength is
	 * the product count and pagelength is the page count. paging() recomputes every value except
	 * pagenumber from the spinner and allProducts.
	 */
	protected static int pagenumber = 0, itemperlist = 5, rowlength = 0,
			pagelength = 0;

	protected static Category catgry;

	/**
	 * Set in onCreate. The static paging() and all listeners use it as their Context, so it must
	 * be assigned before onStart runs.
	 */
	static Context cont;
	private String TAG = "ProductMain";
	/**
	 * Every product, loaded in onStart. Pages, search and all three exports read from this list.
	 */
	protected static List<Product> allProducts;
	private LinearLayout prdMain;
	protected static BaseUnit bsunit;
	protected static Product prdList;
	protected static int columnIndex;
	protected static Cursor cursor;
	/**
	 * Rebuilt on each page change and each search. The weight dialog calls notifyDataSetChanged on
	 * whichever adapter is current.
	 */
	protected static PrdDisplayListAdapter adapterprdsell;

	/**
	 * Two decimals with at least one integer digit: 3.5 gives "3.50" and 12 gives "12.00". Used
	 * for prices and tax rates in both exports.
	 */
	protected static NumberFormat formatter = new DecimalFormat("#0.00");

	/**
	 * Currency read from app setting 1 in onCreate and placed in front of each exported price.
	 */
	static String currsymbllll = "";

	static AutoCompleteTextView searchproduct;
	Button btnsearching;
	/**
	 * Short names of the current page's products, used as autocomplete suggestions. paging()
	 * clears and refills it.
	 */
	private static ArrayList<String> searching_pro = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// permitAll turns off the StrictMode thread checks, so the DAO queries and file writes
		// below can run on the main thread without policy violations.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The product screen is inflated once and added to dataContainer, so every view lookup
		// below goes through prdMain.
		prdMain = (LinearLayout) layoutInflater.inflate(
				R.layout.productsmain, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		prdMain.setLayoutParams(params);

		dataContainer.addView(prdMain);
		cont = ProductMain.this;
		DaoService service = DaoService.getInstance(cont);

		btnaddprdmain = (Button) prdMain.findViewById(R.id.btnaddprdmain);

		btnchangeweighttype = (LinearLayout) prdMain
				.findViewById(R.id.btnchangeweighttype);

		btnchangeprice = (LinearLayout) prdMain
				.findViewById(R.id.btnchangeprice);

		lvprddisplist = (ListView) prdMain.findViewById(R.id.lvprddisplist);
		searchproduct = (AutoCompleteTextView) prdMain
				.findViewById(R.id.searchproduct);

		btnsearching = (Button) prdMain.findViewById(R.id.btnsearching);

		pageSizeSpinner = (Spinner) prdMain
				.findViewById(R.id.spinpageperrecord);

		spinjumptopage = (Spinner) prdMain.findViewById(R.id.spinjumptopage);

		btnnextpage = (Button) prdMain.findViewById(R.id.btnnextpage);
		// These helpers only attach click listeners. No paging happens until onStart has loaded
		// the products.
		nextPageMethod(btnnextpage);

		btnprevpage = (Button) prdMain.findViewById(R.id.btnprevpage);
		prevPageMethod(btnprevpage);

		textviewpage = (TextView) prdMain.findViewById(R.id.textviewpage);

		btnexportprdmain = (Button) prdMain.findViewById(R.id.btnexportprdmain);
		exportProductsCSV(btnexportprdmain);

		// Setting row 1 is read once here. The export code uses its currency.
		AppSetting appSett = (AppSetting) service.executeService("AppSetting",
				"get", new BaseEntity(1L), null);
		currsymbllll = "" + appSett.getCurrency();

		pageSizeSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
											   int arg2, long arg3) {
						// A new page size makes the old page number meaningless, so paging
						// restarts at the first page before the list is rebuilt.
						pagenumber = 0;

						paging();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// Repeats paging()'s page-size and page-count arithmetic but takes pagenumber from the
		// selected position. Unlike paging(), it rebuilds neither the jump list nor the search
		// suggestions.
		spinjumptopage.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {

				listOfProduct = new ArrayList<Product>();

				// "All" makes a single page that holds every product.
				String rec = pageSizeSpinner.getSelectedItem().toString()
						.trim();
				if (rec.equalsIgnoreCase("All")) {
					itemperlist = allProducts.size();
				} else {

					itemperlist = Integer.parseInt(rec);

				}
				rowlength = allProducts.size();
				// A page size of 0 comes from "All" with no products. Falling back to 5 avoids a
				// division by zero below.
				if (itemperlist <= 0) {
					itemperlist = 5;
				}
				pagelength = rowlength / itemperlist;
				if (rowlength % itemperlist > 0) {
					pagelength++;
				}
				if (pagelength == 0) {
					pagelength = 1;
				}

				pagenumber = (int) (spinjumptopage.getSelectedItemPosition());

				spinjumptopage.setSelection(pagenumber);
				// Example with 23 products at 5 per page: position 2 gives offset 10 and len 15.
				// Position 4 gives offset 20 and len 25, which is clamped to 23, so the page shows
				// 3 products.
				int offset = pagenumber * itemperlist;
				int len = offset + itemperlist;
				if (len > rowlength) {
					len = rowlength;
				}
				textviewpage.setText((pagenumber + 1) + "/" + pagelength);

				for (int i = offset; i < len; i++) {
					Product cl = (Product) allProducts.get(i);

					listOfProduct.add(cl);
				}

				adapterprdsell = new PrdDisplayListAdapter(cont,
						listOfProduct);
				lvprddisplist.setAdapter(adapterprdsell);

				adapterprdsell.notifyDataSetChanged();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// This screen is finished first, so it does not stay below the product form in the back
		// stack.
		btnaddprdmain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				Intent productSettingIntent = new Intent(cont, ProductSetting.class);
				startActivity(productSettingIntent);

			}
		});

		btnchangeprice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// When the saveapppin preference is "yes", the price screen opens only after the
				// PIN dialog accepts the PIN. Otherwise it opens at once.
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ProductMain.this);

				String savepin =sharedPrefs. getString("saveapppin", "no");

				final String appin = sharedPrefs.getString("apppin", "");

				if(savepin.equals("yes")){

					final Dialog pinDialog = new Dialog(cont);

					pinDialog.getWindow().setFlags(2, 2);

					pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LayoutInflater inflater = (LayoutInflater) cont

					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View pinDialogView = inflater.inflate(R.layout.apppinopen, null);

					pinDialog.setContentView(pinDialogView);

					pinDialog.setCancelable(true);

					pinDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					pinDialog.show();

					final EditText enterpin = (EditText) pinDialogView

					.findViewById(R.id.enterpin);

					final Button openpin = (Button) pinDialogView

					.findViewById(R.id.openpin);

					openpin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String ui= enterpin.getText().toString().trim();
							// The typed PIN is trimmed and compared with the stored one ignoring
							// case. On a mismatch the dialog stays open for another try.
							if(!appin.equalsIgnoreCase(ui)){

								Toast.makeText(ProductMain.this,"PIN not match. Please enter correct Old PIN.", Toast.LENGTH_LONG).show();
								return;
							}

							pinDialog.dismiss();

							// The PIN dialog is dismissed before this activity finishes, and then
							// the price screen is started.
							finish( );
							Intent priceChangeIntent = new Intent(ProductMain.this,ProductMainPriceChanging.class);
							startActivity(priceChangeIntent);
						}
					});
				}else{
					finish( );
					Intent priceChangeIntent = new Intent(ProductMain.this,ProductMainPriceChanging.class);
					startActivity(priceChangeIntent);
				}
			}

		});
		// Same PIN gate as the price button, but a correct PIN opens the weight dialog and this
		// screen stays open.
		btnchangeweighttype.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ProductMain.this);

				String savepin =sharedPrefs. getString("saveapppin", "no");

				final String appin = sharedPrefs.getString("apppin", "");

				if(savepin.equals("yes")){

					final Dialog pinDialog = new Dialog(cont);

					pinDialog.getWindow().setFlags(2, 2);

					pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LayoutInflater inflater = (LayoutInflater) cont

					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View pinDialogView = inflater.inflate(R.layout.apppinopen, null);

					pinDialog.setContentView(pinDialogView);

					pinDialog.setCancelable(true);

					pinDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					pinDialog.show();

					final EditText enterpin = (EditText) pinDialogView

					.findViewById(R.id.enterpin);

					final Button openpin = (Button) pinDialogView

					.findViewById(R.id.openpin);

					openpin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String ui= enterpin.getText().toString().trim();
							if(!appin.equalsIgnoreCase(ui)){

								Toast.makeText(ProductMain.this,"PIN not match. Please enter correct Old PIN.", Toast.LENGTH_LONG).show();
								return;
							}

							pinDialog.dismiss();

							methodChangeweight();
						}
					});
				}else{
					methodChangeweight();
				}

			}

			// Opens a three-choice dialog preselected from the stored WEIGHT value. OK writes the
			// choice to preferences and to each product in the visible list.
			private void methodChangeweight() {

				final Dialog weightTypeDialog = new Dialog(cont);

				weightTypeDialog.getWindow().setFlags(2, 2);

				weightTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflater = (LayoutInflater) cont
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View weightTypeDialogView = inflater.inflate(R.layout.changeweighttypedialog, null);

				weightTypeDialog.setContentView(weightTypeDialogView);

				weightTypeDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				weightTypeDialog.show();

				final RadioButton radioButtonServer11 = (RadioButton) weightTypeDialogView
						.findViewById(R.id.radioButtonServer11);

				final RadioButton radioButtonServer22 = (RadioButton) weightTypeDialogView
						.findViewById(R.id.radioButtonServer22);

				final RadioButton radioButtonServer33 = (RadioButton) weightTypeDialogView
						.findViewById(R.id.radioButtonServer33);
				
				final Button btnok = (Button) weightTypeDialogView
						.findViewById(R.id.btnok);
				
				final Button btncancel = (Button) weightTypeDialogView
						.findViewById(R.id.btncancel);
				
				// Stored values other than "1", "2" and "3" leave every button unchecked. Any
				// exception while reading the value is ignored, so the dialog still opens.
				try {
					
					
					if (SharedPrefrenceManager.getString(ProductMain.this, SharedPrefrenceManager.WEIGHT).equalsIgnoreCase("1")) {
						radioButtonServer11.setChecked(true);

						
					} else if (SharedPrefrenceManager.getString(ProductMain.this, SharedPrefrenceManager.WEIGHT).equalsIgnoreCase("2")) {
						radioButtonServer22.setChecked(true);

					

					} else if (SharedPrefrenceManager.getString(ProductMain.this, SharedPrefrenceManager.WEIGHT).equalsIgnoreCase("3")) {
						radioButtonServer33.setChecked(true);

					
					}
						
				
				} catch (Exception ef) {

				}
				
				// Logs the ONOFF preference. The logged value does not affect the dialog.
				Log.e(TAG, "Valllll   " + SharedPrefrenceManager.getString(ProductMain.this, SharedPrefrenceManager.ONOFF));
				
                btncancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 weightTypeDialog.dismiss();
						
					}
				});
				
				btnok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Holds the value written to each product's weightAuto field.
						String reqURL = null;

						// The choices map as follows. First: weightAuto "1", ONOFF "OFF", WEIGHT
						// "1". Second: "0", "ON", "2". Third: "2", "1", "3". With no button
						// checked, products get "1" and ONOFF gets "OFF", while WEIGHT keeps its
						// old value.
						if (radioButtonServer11.isChecked()) {

							reqURL = "1";
							
							SharedPrefrenceManager.setString(ProductMain.this, SharedPrefrenceManager.ONOFF, "OFF");
							SharedPrefrenceManager.setString(ProductMain.this, SharedPrefrenceManager.WEIGHT, "1");

						} else if (radioButtonServer22.isChecked()) {

							reqURL = "0";
							

							SharedPrefrenceManager.setString(ProductMain.this, SharedPrefrenceManager.ONOFF, "ON");
							SharedPrefrenceManager.setString(ProductMain.this, SharedPrefrenceManager.WEIGHT, "2");


						} else if (radioButtonServer33.isChecked()) {

							reqURL = "2";
							
							SharedPrefrenceManager.setString(ProductMain.this, SharedPrefrenceManager.ONOFF, "1");
							SharedPrefrenceManager.setString(ProductMain.this, SharedPrefrenceManager.WEIGHT, "3");

						} else {

							reqURL = "1";
							
							SharedPrefrenceManager.setString(ProductMain.this, SharedPrefrenceManager.ONOFF, "OFF");

						}
						


						// Only listOfProduct is updated, so after a search only the matched
						// products change. Each product is saved through DaoService in turn.
						for(int i=0;i<listOfProduct.size();i++){
							Product pd = listOfProduct.get(i);
							pd.setWeightAuto(reqURL);
							DaoService.getInstance(cont).executeService("Product", "update", pd, null);
						}
					
						weightTypeDialog.dismiss();
						
						// The list is not reloaded from the database; the current adapter is only
						// told to redraw.
						adapterprdsell.notifyDataSetChanged(); 
						Toast.makeText(cont, "Product Successful Edited.", Toast.LENGTH_LONG).show();
					}
				});

			}
		});

		btnsearching.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text restores the full current page through paging().
				String dpdid = searchproduct.getText().toString().trim();

				if (dpdid.length() <= 0) {

					paging();

					return;
				}
				// Only products on the current page are searched. A product is kept when its long
				// or short name equals the text, ignoring case.
				listOfProduct.clear();
				int offset = pagenumber * itemperlist;
				int len = offset + itemperlist;
				if (len > rowlength) {
					len = rowlength;
				}
				textviewpage.setText((pagenumber + 1) + "/" + pagelength);

				for (int i = offset; i < len; i++) {
					Product cl = (Product) allProducts.get(i);
					String check = cl.getPrdLongName();
					if (check.equalsIgnoreCase(dpdid) || dpdid.equalsIgnoreCase(cl.getPrdShortName())) {
						listOfProduct.add(cl);
					}
				}

				adapterprdsell = new PrdDisplayListAdapter(cont,
						listOfProduct);
				lvprddisplist.setAdapter(adapterprdsell);

				adapterprdsell.notifyDataSetChanged();

				// The box is cleared after each search, so pressing the button again with it empty
				// brings the full page back.
				searchproduct.setText("");

			}
		});

		
	}

	/**
	 * Handles all three formats. The listener checks storage and the product count, then asks
	 * which file type to write.
	 */
	private void exportProductsCSV(Button exportButton) {

		exportButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String state = android.os.Environment.getExternalStorageState();

				// Export needs mounted external storage and at least one product. Otherwise an
				// alert says which one is missing.
				if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {

					int s = allProducts.size();

					if (s > 0) {

						final CharSequence[] type = { "CSV", "Excel", "Text" };
						String extStorageDirectoryMain = Environment
								.getExternalStorageDirectory().toString();
						File bonrixNewFolder = new File(
								extStorageDirectoryMain + "/FruitVegPOS");
						// mkdir creates only one level, so the parent folder is made before
						// ReportFolder. Both calls return false without error when the folder
						// already exists.
						bonrixNewFolder.mkdir();

						final String extStorageDirectory = Environment
								.getExternalStorageDirectory().toString()
								+ "/FruitVegPOS";
						File myNewFolder = new File(extStorageDirectory
								+ "/ReportFolder");
						myNewFolder.mkdir();

						AlertDialog.Builder buil = new AlertDialog.Builder(cont);
						buil.setTitle("Select File Type");
						buil.setItems(type,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {

										// The index follows the type array: 0 is CSV, 1 is Excel,
										// 2 is Text. Text uses the same comma-separated writer,
										// and only the file name differs.
										switch (item) {
										case 0:
											generateCsvFile(extStorageDirectory
													+ "/ReportFolder/productcsv.csv");

											break;
										case 1:
											try {
												generateExcelFile(extStorageDirectory
														+ "/ReportFolder/productexcel.xls");
											} catch (HPSFException e) {
												e.printStackTrace();
												Toast.makeText(cont, "Export failed.", Toast.LENGTH_LONG).show();
											}
											break;
										case 2:
											generateCsvFile(extStorageDirectory
													+ "/ReportFolder/producttxt.txt");
											break;
										}

									}
								});

						AlertDialog alrt = buil.create();
						alrt.show();

					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								cont);
						alert.setTitle("Sorry!!!");
						alert.setMessage("There is no any records to export!!!");
						alert.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								});
						alert.show();
					}

				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(cont);
					alert.setTitle("Sorry!!!");
					alert.setMessage("External Memory card is not available for usage.");
					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					alert.show();
				}

			}
		});
	}

	/**
	 * Builds a header list of seven titles and one seven-cell row per product, then passes them to
	 * exportToExcel with the sheet name "Test".
	 */
	protected void generateExcelFile(String exportFile) throws HPSFException {

		ArrayList data = new ArrayList();
		ArrayList headers = new ArrayList();

		int s = allProducts.size();


		File excelFile = new File(exportFile);

		headers.add("Short Name");
		headers.add("Long Name");
		headers.add("Price");
		headers.add("Tax");
		headers.add("Base");
		headers.add("Base Unit");
		headers.add("Category");




		for (int i = 0; i < s; i++) {
			Product sal = allProducts.get(i);

			ArrayList cells = new ArrayList();


			cells.add("" + sal.getPrdShortName());
			cells.add("" + sal.getPrdLongName());
			// The price gets the currency in front and the tax gets a percent sign: a price of 12
			// and a tax rate of 5 become the currency followed by "12.00", and "5.00%".
			cells.add(currsymbllll+""+formatter.format(sal.getPrdRetailPrice()));
			cells.add(formatter.format(sal.getPrdTaxRate())+"%");
			cells.add(""+ sal.getBase());

			// A missing base unit or category becomes an empty cell, so each row keeps seven
			// columns aligned with the headers.
			if(sal.getBaseUnitType() != null){

				cells.add(""+ sal.getBaseUnitType().getBaseUnitName());

			}else{
				cells.add("");
			}
			if(sal.getCategoryType() != null){

				cells.add(""+ sal.getCategoryType().getCategoryName());

			}else{
				cells.add("");
			}

			data.add(cells);
		}

		exportToExcel("Test", headers, data, excelFile);

	}

	/**
	 * Writes the headers to row 0 as centered cells, then each data list to the next row, one
	 * string cell per element in order. Every element must be a String, or the cast throws.
	 */
	private void exportToExcel(final String sheetName,
			final ArrayList headers, final ArrayList data,
			final File outputFile) throws HPSFException {
		final HSSFWorkbook wb = new HSSFWorkbook();
		final HSSFSheet sheet = wb.createSheet(sheetName);

		int rowIdx = 0;
		// Column indexes are kept in a short because createCell is called with a short index.
		short cellIdx = 0;
		final HSSFRow hssfHeader = sheet.createRow(rowIdx);
		final HSSFCellStyle cellStyle = wb.createCellStyle();
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		for (final Iterator cells = headers.iterator(); cells.hasNext();) {
			final HSSFCell hssfCell = hssfHeader.createCell(cellIdx++);
			hssfCell.setCellStyle(cellStyle);
			hssfCell.setCellValue((String) cells.next());
		}
		rowIdx = 1;
		for (final Iterator rows = data.iterator(); rows.hasNext();) {
			final ArrayList row = (ArrayList) rows.next();
			final HSSFRow hssfRow = sheet.createRow(rowIdx++);

			cellIdx = 0;

			for (final Iterator cells = row.iterator(); cells.hasNext();) {
				final HSSFCell hssfCell = hssfRow.createCell(cellIdx++);
				hssfCell.setCellValue((String) cells.next());
			}
		}
		wb.setSheetName(0, sheetName);
		// The stream is closed in finally even if the write fails. The success dialog appears only
		// after the write has completed.
		try {
			final FileOutputStream outs = new FileOutputStream(outputFile);
			try {
				wb.write(outs);
			} finally {
				outs.close();
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n/mnt/sdcard/FruitVegPOS/ReportFolder/productexcel.xls");
			alert.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			alert.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Shares the file through ACTION_SEND only if it still exists, passing
							// a file Uri with the Excel MIME type.
							if (outputFile.exists()) {

								Intent intent = new Intent(
										android.content.Intent.ACTION_SEND);

								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(outputFile));

								intent.setType("application/vnd.ms-excel");

								startActivity(Intent.createChooser(intent,
										"Share Report via"));
							}
							dialog.dismiss();
						}
					});
			alert.show();
		} catch (final IOException e) {
			// An IOException is rethrown as HPSFException. The export dialog catches it, prints
			// the stack trace and tells the user.
			throw new HPSFException(e.getMessage());
		}
	}

	/**
	 * Writes a seven-column header line, then one comma-joined line per product in allProducts. It
	 * uses the same formatting and empty-value rules as the Excel export.
	 */
	protected void generateCsvFile(String exportFile) {

		try {

			int s = allProducts.size();

			File gpxfile = new File(exportFile);



			// FileWriter replaces any earlier file at this path, so each export starts with an
			// empty file.
			FileWriter writer = new FileWriter(exportFile);
			try {

			writer.append("Short Name");
			writer.append(',');
			writer.append("Long Name");
			writer.append(',');
			writer.append("Price");
			writer.append(',');
			writer.append("Tax");
			writer.append(',');
			writer.append("Base");
			writer.append(',');
			writer.append("Base Unit");
			writer.append(',');
			writer.append("Category");
			writer.append('\n');

			for (int i = 0; i < s; i++) {
				Product sal = allProducts.get(i);

				writer.append(""+ sal.getPrdShortName());
				writer.append(',');
				writer.append(""+sal.getPrdLongName());
				writer.append(',');
				writer.append(currsymbllll+""+formatter.format(sal.getPrdRetailPrice()));
				writer.append(',');
				writer.append(formatter.format(sal.getPrdTaxRate())+"%");
				writer.append(',');
				writer.append(""+sal.getBase());
				writer.append(',');

				// A missing base unit or category writes an empty field, which keeps seven fields
				// on every line.
				if(sal.getBaseUnitType() != null){
					writer.append(""+sal.getBaseUnitType().getBaseUnitName());
					writer.append(',');
				}else{
					writer.append("");
					writer.append(',');
				}
				if(sal.getCategoryType() != null){
					writer.append(""+sal.getCategoryType().getCategoryName());
					writer.append('\n');
				}else{
					writer.append("");
					writer.append('\n');
				}
			}

			// The writer is closed in finally. The dialog below is reached only when no
			// IOException escaped; an IOException shows the failure toast instead.
			writer.flush();
			} finally {
				writer.close();
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n" + exportFile);
			alert.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			alert.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (gpxfile.exists()) {

								Intent intent = new Intent(
										android.content.Intent.ACTION_SEND);

								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(gpxfile));

								intent.setType("text/*");

								startActivity(Intent.createChooser(intent,
										"Share Report via"));
							}
							dialog.dismiss();
						}
					});
			alert.show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(cont, "Export failed.", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, this screen is finished and the sell screen is started,
		// so back leads there.
		super.onBackPressed();

		finish();
		Intent sellIntent = new Intent(ProductMain.this, SellActivity.class);
		startActivity(sellIntent);
	}

	

	@Override
	protected void onStart() {
		super.onStart();

		// The page-size adapter must be set first, because paging(), called from loadlistproducts,
		// reads the selected page size.
		loadPageRecord(pageSizeSpinner);

		loadlistproducts(lvprddisplist);

	}

	/**
	 * Page sizes come from the pageperrecords_array resource. paging() parses each entry as an
	 * integer unless the entry is "All".
	 */
	private void loadPageRecord(Spinner spinner) {

		ArrayAdapter<CharSequence> adapterpagerecord = ArrayAdapter
				.createFromResource(cont, R.array.pageperrecords_array,
						R.layout.custom_spinner_list);
		adapterpagerecord
				.setDropDownViewResource(R.layout.customer_spinner);
		spinner.setAdapter(adapterpagerecord);
		adapterpagerecord.notifyDataSetChanged();
	}

	private void loadlistproducts(ListView productListView) {

		DaoService service = DaoService.getInstance(cont);

		// The row count is passed as the maximum record count, so find is asked for as many
		// records as exist.
		long itemcount = (Long) service.executeService("Product", "count", new Product(), null);
		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);
		allProducts = (List<Product>) service.executeService("Product", "find", new Product(), countitem);

		paging();
	}

	// Page Next

	private void nextPageMethod(Button nextButton) {

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// On the last page the toast repeats the current position and the page does not
				// change.
				if ((pagenumber + 1) == pagelength) {
					Toast.makeText(cont,
							"Page- " + (pagenumber + 1) + " / " + pagelength,
							Toast.LENGTH_SHORT).show();
				} else {
					pagenumber++;
					Toast.makeText(cont,
							"Page- " + (pagenumber + 1) + " / " + pagelength,
							Toast.LENGTH_SHORT).show();
					paging();
				}
			}
		});
	}

	// Page Previous
	private void prevPageMethod(Button prevButton) {
		prevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// On the first page the toast repeats the current position, and pagenumber is not
				// decremented below 0.
				if (pagenumber == 0) {
					Toast.makeText(cont,
							"Page- " + (pagenumber + 1) + " / " + pagelength,
							Toast.LENGTH_SHORT).show();

				} else {
					pagenumber--;
					Toast.makeText(cont,
							"Page- " + (pagenumber + 1) + " / " + pagelength,
							Toast.LENGTH_SHORT).show();
					paging();
				}

			}
		});

	}

	/**
	 * Rebuilds the visible page from allProducts using the page-size spinner and pagenumber. Page
	 * count is the ceiling of rowlength / itemperlist and is at least 1: 23 products at 5 per page
	 * give 4 full pages plus 1 partial page, so 5. With "All" and no products, itemperlist is 0
	 * and falls back to 5, which keeps the division by zero away.
	 */
	protected static void paging() {

		listOfProduct = new ArrayList<Product>();
		searching_pro.clear();

		String rec = pageSizeSpinner.getSelectedItem().toString().trim();
		if (rec.equalsIgnoreCase("All")) {
			itemperlist = allProducts.size();
		} else {

			itemperlist = Integer.parseInt(rec);

		}
		rowlength = allProducts.size();
		if (itemperlist <= 0) {
			itemperlist = 5;
		}
		pagelength = rowlength / itemperlist;
		if (rowlength % itemperlist > 0) {
			pagelength++;
		}
		if (pagelength == 0) {
			pagelength = 1;
		}
		// The jump spinner gets the labels "1" to pagelength and is then set to the current page.
		String[] jump = new String[pagelength];
		for (int i = 0; i < pagelength; i++) {
			jump[i] = String.valueOf(i + 1);
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String>(cont,
				R.layout.custom_spinner_list, jump);
		aa.setDropDownViewResource(R.layout.customer_spinner);
		spinjumptopage.setAdapter(aa);
		aa.notifyDataSetChanged();
		spinjumptopage.setSelection(pagenumber);

		// The offset and end index are clamped as in the jump listener, so the last page may hold
		// fewer items than the page size.
		int offset = pagenumber * itemperlist;
		int len = offset + itemperlist;
		if (len > rowlength) {
			len = rowlength;
		}
		textviewpage.setText((pagenumber + 1) + "/" + pagelength);
		for (int i = offset; i < len; i++) {
			Product cl = (Product) allProducts.get(i);

			listOfProduct.add(cl);
			// Only the current page's short names become suggestions. At least two characters must
			// be typed before any suggestion appears.
			searching_pro.add(cl.getPrdShortName());
		}

		adapterprdsell = new PrdDisplayListAdapter(
				cont, listOfProduct);
		lvprddisplist.setAdapter(adapterprdsell);


		ArrayAdapter<String> dadapter = new ArrayAdapter<String>(cont,
				android.R.layout.select_dialog_item, searching_pro);
		searchproduct.setThreshold(2);
		searchproduct.setAdapter(dadapter);

		adapterprdsell.notifyDataSetChanged();

	}

}
