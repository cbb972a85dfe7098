/*
 * Totals sales between two picked dates and breaks them down by product category, then exports
 * those figures to CSV, text or Excel files on external storage. onCreate builds the screen and
 * attaches listeners. The date fields open pickers that write text back into the fields. The
 * refresh button and both checkboxes call refreshSalesByMethod, which parses that text, loads
 * sales through DaoService, and fills catlist, salelist and categoryTotals. The export methods
 * read those three fields, so they show only what the last completed refresh computed. Until a
 * refresh finds a category, export reports that there are no records.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;
import com.jalbevel.fruitvegonlinemobile1.model.SaleProduct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * layoutInflater and dataContainer are not declared here, so they are inherited from
 * PocketClinicalBaseActivity; this screen's layout is placed inside dataContainer.
 */
public class SalesByCategory extends PocketClinicalBaseActivity {

	/**
	 * These views are static, so they outlive the activity; onDestroy clears them when they belong
	 * to the instance being destroyed.
	 */
	static TextView textviewsbcsubttl, textviewsbctaxttl;

	ImageButton reportview;
	/**
	 * Counts taps on reportview: an even count switches to landscape on the next tap, an odd count
	 * switches to portrait.
	 */
	int checkView = 0;

	private Button btnexportsalesbycategory;

	/**
	 * Two fixed decimals with no grouping, so 5 becomes "5.00" and 1234.5 becomes "1234.50".
	 */
	static NumberFormat formatter = new DecimalFormat("#0.00");
	/**
	 * Set in onCreate from the AppSetting record and put before every amount shown or exported.
	 */
	static String currencysymbol = "";

	private EditText edtsbcdatefromday, edtsbcdatetoday;
	private TextView lblsbddate;
	private ListView lvsbccategory, lvsbcsaleslist;
	private Button btnsbcrefresh;
	private CheckBox checkboxsbcsub, checkboxsbctax;

	private LinearLayout salesByCat;
	private Context cont;

	/**
	 * Passed to showDialog and matched in onCreateDialog to choose which picker and listener to
	 * build.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TO_DATE_DIALOG_ID = 1;
	/**
	 * Picker start values. They begin at today and are overwritten by the set listeners, so a
	 * picker built later opens on the last chosen date.
	 */
	private int mYear, mToYear;
	private int mMonth, mToMonth;
	private int mDay, mToDay;

	/**
	 * Indexed by the zero-based month from the picker; these English short names are what the
	 * "MMM" pattern in refreshSalesByMethod parses back.
	 */
	private String[] arrMonth = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	private List<Sale> salesbydatelist;
	/**
	 * sale and saleProduct are fields that refreshSalesByMethod reuses as loop variables.
	 */
	private Sale sale;
	private SaleProduct saleProduct;

	/**
	 * Unique category names in first-seen order; index j here is row j of categoryTotals.
	 */
	private ArrayList<String> catlist;
	/**
	 * Four formatted amounts in the order sub, tax, discount, grand, which the export methods pair
	 * by index with their label arrays.
	 */
	private ArrayList<String> salelist;

	private SBCListAdapter adaptercategory;
	private ArrayAdapter<String> adaptertodaylist;

	/**
	 * One row per category: column 0 sums item total price, 1 sums item tax, 2 is column 0 plus
	 * column 1, 3 sums discount. It starts with zero rows, so export finds nothing until a refresh
	 * fills it.
	 */
	private double categoryTotals[][] = new double[0][4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// permitAll lets the database queries and file writes run on the main thread, where every
		// handler in this class runs.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		salesByCat = (LinearLayout) layoutInflater.inflate(
				R.layout.salesbycategory, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		salesByCat.setLayoutParams(params);
		dataContainer.addView(salesByCat);

		cont = this;

		DaoService.getInstance(this);

		btnexportsalesbycategory = (Button) salesByCat
				.findViewById(R.id.btnexportsalesbycategory);

		// Only attaches the click listener; nothing is exported here. updateByDate below works the
		// same way for refresh.
		exportSaleByCatCSV(btnexportsalesbycategory);

		edtsbcdatefromday = (EditText) salesByCat
				.findViewById(R.id.edtsbcdatefromday);
		edtsbcdatetoday = (EditText) salesByCat
				.findViewById(R.id.edtsbcdatetoday);
		btnsbcrefresh = (Button) salesByCat.findViewById(R.id.btnsbcrefresh);

		updateByDate(btnsbcrefresh);

		lvsbccategory = (ListView) salesByCat.findViewById(R.id.lvsbccategory);
		lvsbcsaleslist = (ListView) salesByCat.findViewById(R.id.lvsbcsaleslist);

		lblsbddate = (TextView) salesByCat.findViewById(R.id.lblsbddate);

		checkboxsbcsub = (CheckBox) salesByCat.findViewById(R.id.checkboxsbcsub);
		checkboxsbctax = (CheckBox) salesByCat.findViewById(R.id.checkboxsbctax);

		textviewsbcsubttl = (TextView) salesByCat	.findViewById(R.id.textviewsbcsubttl);
		textviewsbctaxttl = (TextView) salesByCat	.findViewById(R.id.textviewsbctaxttl);

		// Both boxes start checked, so the first refresh passes true for both flags to the
		// adapter.
		checkboxsbctax.setChecked(true);
		checkboxsbcsub.setChecked(true);

		// get the current date
		final Calendar c = Calendar.getInstance();
		// From and to both default to today, but the text fields stay empty until a date is
		// picked.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mToYear = c.get(Calendar.YEAR);
		mToMonth = c.get(Calendar.MONTH);
		mToDay = c.get(Calendar.DAY_OF_MONTH);
		// This process is used for from date

		edtsbcdatefromday.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_DIALOG_ID);

				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});
		edtsbcdatetoday.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(TO_DATE_DIALOG_ID);
				return false;
			}
		});

		checkboxsbcsub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows or hides the matching total view, then refreshes so the adapter is rebuilt
				// with the new flag.
				if (checkboxsbcsub.isChecked()) {
					textviewsbcsubttl.setVisibility(View.VISIBLE);

				} else {
					textviewsbcsubttl.setVisibility(View.INVISIBLE);

				}
				refreshSalesByMethod();
			}
		});
		checkboxsbctax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkboxsbctax.isChecked()) {
					textviewsbctaxttl.setVisibility(View.VISIBLE);

				} else {
					textviewsbctaxttl.setVisibility(View.INVISIBLE);

				}
				refreshSalesByMethod();
			}
		});

		// Reads the settings record with id 1; concatenating with "" turns the currency value into
		// a string.
		AppSetting appSett = (AppSetting) DaoService.getInstance(cont).executeService("AppSetting",
				"get", new BaseEntity(1L), null);

		currencysymbol = appSett.getCurrency() + "";

		reportview = (ImageButton) salesByCat.findViewById(R.id.reportview);
		reportview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkView % 2 == 0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					reportview.setImageResource(R.drawable.reportm);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					reportview.setImageResource(R.drawable.reportt);
				}
				checkView++;
			}
		});
	}

	/**
	 * The click handler checks that external storage is mounted, then that categoryTotals has
	 * rows, then offers three file types; otherwise it shows one of two message dialogs.
	 */
	private void exportSaleByCatCSV(Button exportButton) {
		exportButton.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							int count = categoryTotals.length;
							if (count > 0) {
								final String[] type = { "CSV", "Excel", "Text" };
								final String extStorageDirectoryMain = Environment
										.getExternalStorageDirectory().toString();
								// mkdir creates one level, so FruitVegPOS must be made before
								// ReportFolder inside it.
								File bonrixNewFolder = new File(
										extStorageDirectoryMain + "/FruitVegPOS");
								bonrixNewFolder.mkdir();

								final String extStorageDirectory = Environment
										.getExternalStorageDirectory().toString()
										+ "/FruitVegPOS";
								File myNewFolder = new File(extStorageDirectory
										+ "/ReportFolder");
								myNewFolder.mkdir();
								AlertDialog.Builder buil = new AlertDialog.Builder(
										cont);
								buil.setTitle("Select File Type");
								buil.setItems(type,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int item) {
												// The item index follows the type array: 0 CSV, 1
												// Excel, 2 Text. Text reuses generateCsvFile, so it
												// has the same content under a .txt name.
												switch (item) {
												case 0:
													generateCsvFile(extStorageDirectory
															+ "/ReportFolder/salesbycategoriescsv.csv");
													break;
												case 1:
													try {
														generateExcelFile(extStorageDirectory
																+ "/ReportFolder/salesbycategoriesexcel.xls");
													} catch (HPSFException e) {
														e.printStackTrace();
														AlertDialog.Builder err = new AlertDialog.Builder(cont);
														err.setTitle("Sorry!!!");
														err.setMessage("The file could not be saved.");
														err.setPositiveButton("OK", null);
														err.show();
													}
													break;
												case 2:
													generateCsvFile(extStorageDirectory
															+ "/ReportFolder/salesbycategoriestxt.txt");
													break;
												}
											}
										});
								AlertDialog alrt = buil.create();

								alrt.show();
							}
							else
							{
								AlertDialog.Builder alert = new AlertDialog.Builder(cont);
								   alert.setTitle("Sorry!!!"); 
								   alert.setMessage("There is no any records to export!!!");
								      alert.setPositiveButton("Ok",
								      new DialogInterface.OnClickListener() {
								         public void onClick(DialogInterface dialog, 
								            int whichButton) {
								            dialog.dismiss();
								             
								         }
								      });
								      
								      alert.show();
							}

						} else {
							AlertDialog.Builder alert = new AlertDialog.Builder(
									cont);
							alert.setTitle("Sorry!!!");
							alert.setMessage("External Memory card is not available for usage.");
							alert.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									});
							alert.show();
						}
					}

				});
	}

	/**
	 * Builds rows as lists of strings: a date row, one row per overall total, a column-title row,
	 * then one row per category. headers stays empty, so the sheet's first row has no cells.
	 */
	protected void generateExcelFile(String filePath ) throws HPSFException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		ArrayList data = new ArrayList();
		ArrayList headers = new ArrayList();
		String[] sal = { "Sub Total", "Tax Total", "Bill Discount Total", "Grand Total" };
		File outputFile = new File(filePath);
		
		// Runs once; it adds the single date row.
		for (int ji = 0; ji < 1; ji++) {
			ArrayList collist = new ArrayList();
			collist.add("Date");
			collist.add(lblsbddate.getText() + "");
			data.add(collist);
		}

		// After a refresh salelist has four entries, matching the four labels in sal.
		for (int i = 0; i < salelist.size(); i++) {
			ArrayList collist = new ArrayList();
			collist.add(sal[i] + "");
			collist.add(salelist.get(i) + "");
			data.add(collist);

		}
		
		for (int ij = 0; ij < 1; ij++) {
			ArrayList collist = new ArrayList();
			 
			collist.add("Category");
			collist.add("Grand Total");
			collist.add("Sub Total");
			collist.add("Tax Total");
			collist.add("Item Discount Total");
			data.add(collist);
		}
		for (int ii = 0; ii < catlist.size(); ii++) {
			ArrayList collist = new ArrayList();
			 
			collist.add(catlist.get(ii) + "");
			// Cell order is grand, sub, tax, discount, which reads categoryTotals columns 2, 0, 1, 3.
			collist.add(currencysymbol + formatter.format(categoryTotals[ii][2]));
			collist.add(currencysymbol + formatter.format(categoryTotals[ii][0]));
			collist.add(currencysymbol + formatter.format(categoryTotals[ii][1]));
			collist.add(currencysymbol + formatter.format(categoryTotals[ii][3]));
			data.add(collist);

		}
 
		exportToExcel("Test", headers, data, outputFile);

	}
 
	/**
	 * Writes headers to sheet row 0 and each data row to rows 1 onward, then saves the workbook
	 * and offers a share dialog. Every cell value is cast to String, so each data element must be
	 * a String; generateExcelFile appends "" to every value for this reason.
	 */
	private void exportToExcel(String sheetName, ArrayList headers,
			ArrayList data, File outputFile)
			throws HPSFException {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(sheetName);
		int rowIdx = 0;
		short cellIdx = 0;
		HSSFRow hssfHeader = sheet.createRow(rowIdx);
		HSSFCellStyle cellStyle = wb.createCellStyle();
		// The centered style is applied to header cells only; data cells use the default style.
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		for (Iterator cells = headers.iterator(); cells.hasNext();) {
			HSSFCell hssfCell = hssfHeader.createCell(cellIdx++);
			hssfCell.setCellStyle(cellStyle);
			hssfCell.setCellValue((String) cells.next());
		}

		for (Iterator rows = data.iterator(); rows.hasNext();) {
			rowIdx++;
			ArrayList row = (ArrayList) rows.next();
			HSSFRow hssfRow = sheet.createRow(rowIdx);
			cellIdx = 0;
			for (Iterator cells = row.iterator(); cells.hasNext();) {
				HSSFCell hssfCell = hssfRow.createCell(cellIdx++);
				hssfCell.setCellValue((String) cells.next());
			}
		}
		wb.setSheetName(0, sheetName);
		try {
			FileOutputStream outs = new FileOutputStream(outputFile);
			// The finally block closes the stream even when the write throws.
			try {
				wb.write(outs);
			} finally {
				outs.close();
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n/mnt/sdcard/FruitVegPOS/ReportFolder/salesbycategoriesexcel.xls");
			alert.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});

			// Share sends the saved file through a chooser. It checks that the file exists first.
			alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (outputFile.exists()) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
						intent.setType("application/vnd.ms-excel");
						startActivity(Intent.createChooser(intent, "Share Report via"));
					}
					dialog.dismiss();
				}

			});
			alert.show();

		} catch (IOException e) {
			// A write failure is rethrown as HPSFException. The caller prints it and shows a
			// message dialog.
			throw new HPSFException(e.getMessage());
		}
	}
 

	/**
	 * Writes the date line, then one "label = value" line per overall total, then a
	 * comma-separated header and one row per category. Only the category section is
	 * comma-separated. An IOException from opening or writing leads to the error dialog and no
	 * share option.
	 */
	protected void generateCsvFile(String exportFile) {
		try {
			String[] sal = { "Sub Total", "Tax Total", "Discount Total", "Grand Total" };
			
			final File gpxfile = new File(exportFile);
			// FileWriter without an append flag replaces any existing file with this name.
			FileWriter writer = new FileWriter(exportFile);
			try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			writer.append("Date ");
			writer.append(lblsbddate.getText() + "");
			writer.append('\n');
			writer.append('\n');
			for (int i = 0; i < salelist.size(); i++) {
				writer.append(sal[i] + "");
				writer.append(" = ");
				writer.append(salelist.get(i) + "");
				writer.append('\n');

			}
			writer.append('\n');

			writer.append("Category");
			writer.append(',');
			writer.append("Grand Total");
			writer.append(',');
			writer.append("Sub Total");
			writer.append(',');
			writer.append("Tax Total");
			writer.append(',');
			writer.append("Item Discount Total");
			writer.append('\n');

			for (int ii = 0; ii < catlist.size(); ii++) {

				writer.append(catlist.get(ii) + "");
				writer.append(',');
				// Column order is grand, sub, tax, discount, taken from categoryTotals columns 2,
				// 0, 1, 3, the same as the Excel rows.
				writer.append(currencysymbol + formatter.format(categoryTotals[ii][2]));
				writer.append(',');
				writer.append(currencysymbol + formatter.format(categoryTotals[ii][0]));
				writer.append(',');

				writer.append(currencysymbol + formatter.format(categoryTotals[ii][1]));
				writer.append(',');
				writer.append(currencysymbol + formatter.format(categoryTotals[ii][3]));
				writer.append('\n');

			}

			writer.flush();
			} finally {
				// Closing in finally releases the file even when a write fails, before the
				// IOException reaches the catch below.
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

			// Offers the written file through a chooser with a text MIME type, checking first that
			// it exists.
			alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (gpxfile.exists()) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gpxfile));
						intent.setType("text/*");
						startActivity(Intent.createChooser(intent, "Share Report via"));
					}
					dialog.dismiss();
				}

			});
			alert.show();

		} catch (IOException e) {
			e.printStackTrace();
			AlertDialog.Builder err = new AlertDialog.Builder(cont);
			err.setTitle("Sorry!!!");
			err.setMessage("The file could not be saved.");
			err.setPositiveButton("OK", null);
			err.show();
		}
	}

	/**
	 * Runs two passes over the sales in range. The first sums the overall totals and collects
	 * category names. The second sizes categoryTotals to those names and adds each categorized
	 * product to its row. It then rebuilds both lists and the date label.
	 */
	private void refreshSalesByMethod() {

		Date startDate = null;
		Date endDate = null;
		
		// The checkbox states are read once and handed to the adapter, which receives them as
		// showSub and showTax.
		boolean showSub = checkboxsbcsub.isChecked();
		boolean showTax = checkboxsbctax.isChecked();

		double grndtl = 0;
		double subtl = 0;
		double disctl = 0;
		double taxtl = 0;
		// Both lists are replaced at the start of every call, before the date check.
		catlist = new ArrayList<String>();

		salelist = new ArrayList<String>();

		// Matches the picker text (day, English short month, comma, year) plus the time appended
		// below.
		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"dd MMM, yyyy HH:mm:ss", Locale.ENGLISH);

		// Midnight start means the whole first day is included.
		String fromdate = edtsbcdatefromday.getText().toString().trim() + " 00:00:00";
		// The end time is 23:59:59, so sales up to the last second of the day fall inside the range.
		String todate = edtsbcdatetoday.getText().toString().trim() + " 23:59:59";

		// An empty field trims to "" and becomes " 00:00:00", which is 9 characters, so nothing is
		// queried until both dates are picked.
		if (fromdate.length() > 10 && todate.length() > 10) {

			// The count of all sales is used as the record limit, so the date query can return
			// every sale.
			long itemcount = (Long) DaoService.getInstance(cont)
					.executeService("Sale", "count", new Sale(), null);

			ExtraParams countParams = new ExtraParams();
			countParams.setMaxrecord(itemcount);
			try {
				// If either date fails to parse, the start and end bounds are never set on
				// countParams, and startDate and endDate stay null.
				Date frmdt = inputFormat.parse(fromdate);
				Date tomdt = inputFormat.parse(todate);
				// Formatting to yyyy-MM-dd and parsing back gives the same instant, now held in
				// startDate and endDate.
				SimpleDateFormat sdfTo = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String convertedFromDate = sdfTo.format(frmdt);
				String convertedToDate = sdfTo.format(tomdt);

				startDate = sdfTo.parse(convertedFromDate);
				endDate = sdfTo.parse(convertedToDate);

				countParams.setStdt(startDate);
				countParams.setEddt(endDate);
			} catch (ParseException e) {
				e.printStackTrace();
				AlertDialog.Builder err = new AlertDialog.Builder(cont);
				err.setTitle("Sorry!!!");
				err.setMessage("Please choose valid dates.");
				err.setPositiveButton("OK", null);
				err.show();
				// Returning leaves categoryTotals, the list views and the date label as they were.
				return;
			}

			// The query gets the start date twice: as the bean's payment date and through
			// countParams together with the end date.
			Sale searchHistoryBean = new Sale();
			searchHistoryBean.setPaymentDate(startDate);

			salesbydatelist = (List<Sale>) DaoService.getInstance(cont)
					.executeService("Sale", "salebydate", searchHistoryBean,
							countParams);

			for (int i = 0; i < salesbydatelist.size(); i++) {

				sale = salesbydatelist.get(i);

				// Overall totals come from each sale's own fields, not from its products.
				grndtl = grndtl + sale.getGrandTotal();

				subtl = subtl + sale.getSubTotal();

				taxtl = taxtl + sale.getTaxTotal();
				disctl = disctl + sale.getDiscountTotal();

				for (Iterator<SaleProduct> iterator = sale
						.getSaleProductCollection().iterator(); iterator
						.hasNext();) {

					saleProduct = (SaleProduct) iterator.next();
					// Products without a category add nothing to catlist or categoryTotals. Their sale
					// still counts in the overall totals above.
					if (saleProduct.getCatForeign()!= null) {
						if (!catlist.contains(saleProduct.getCatForeign()
								.getCategoryName())) {
							catlist.add(saleProduct.getCatForeign()
									.getCategoryName());
						}
					}
				}

			}

			// A new zero-filled array replaces the old one, with one row per collected category.
			categoryTotals = new double[catlist.size()][4];

			for (int i = 0; i < salesbydatelist.size(); i++) {
				
				sale = salesbydatelist.get(i);

				for (Iterator<SaleProduct> iterator = sale
						.getSaleProductCollection().iterator(); iterator
						.hasNext();) {

					saleProduct = (SaleProduct) iterator.next();

					// Each product is matched by name against every category, so the work grows
					// with products times categories.
					for (int j = 0; j < catlist.size(); j++) {
						if (saleProduct.getCatForeign()!= null) {
							if (catlist.get(j).equals(
									saleProduct.getCatForeign()
											.getCategoryName())) {
								double qty=saleProduct.getItemQty();
								double price=saleProduct.getItemPrice();
								double mainPrice=saleProduct.getItemmainprice();
								double priceTotal=(qty*price);
								double mainPriceTotal=(qty*mainPrice);
								// The discount is quantity times (main price minus sold price).
								// Example: qty 2, main price 50, price 45 gives mainPriceTotal 100,
								// priceTotal 90, discount 10.
								double discount=(mainPriceTotal-priceTotal);
								// Column 0 adds the product's total price field, not qty times
								// price.
								categoryTotals[j][0] = categoryTotals[j][0] + saleProduct.getItemTtlPrice();

								categoryTotals[j][1] = categoryTotals[j][1] + saleProduct.getItemTaxTtl();
								// Column 2 is recomputed from the running columns 0 and 1 each
								// time, so after the last product it equals sub plus tax.
								categoryTotals[j][2] = categoryTotals[j][0]+ categoryTotals[j][1];
								categoryTotals[j][3] = categoryTotals[j][3]+ discount;

							}
						}
					}
				}
			}

			adaptercategory = new SBCListAdapter(cont, catlist, categoryTotals,showSub,showTax);
			lvsbccategory.setAdapter(adaptercategory);
			adaptercategory.notifyDataSetChanged();
			// Sets the list's height from its rows.
			Utility.setListViewHeightBasedOnChildren(lvsbccategory);

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			// Both dates were set by the parse above, since a parse failure returns earlier.
			lblsbddate.setText(sdf.format(startDate) + " To " + sdf.format(endDate));

			// The order sub, tax, discount, grand must match the sal label arrays in the export
			// methods.
			salelist.add(currencysymbol + formatter.format(subtl));
			salelist.add(currencysymbol + formatter.format(taxtl));
			salelist.add(currencysymbol + formatter.format(disctl));
			salelist.add(currencysymbol + formatter.format(grndtl));

			adaptertodaylist = new ArrayAdapter<String>(cont, R.layout.list,
					salelist);
			lvsbcsaleslist.setAdapter(adaptertodaylist);
			adaptertodaylist.notifyDataSetChanged();
		}

	}

	private void updateByDate(Button refreshButton) {
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshSalesByMethod();
			}
		});
		
	}

	/**
	 * Writes text such as day 5 with monthOfYear 2 as "5 Mar, " followed by the year. There is no
	 * zero padding, which the "dd" pattern still parses.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			edtsbcdatefromday

			.setText(new StringBuilder().append(mDay).append(" ")
					.append(arrMonth[mMonth]).append(", ").append(mYear));
		}
	};

	private DatePickerDialog.OnDateSetListener mToDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mToYear = year;
			mToMonth = monthOfYear;
			mToDay = dayOfMonth;

			edtsbcdatetoday

			.setText(new StringBuilder().append(mToDay).append(" ")
					.append(arrMonth[mToMonth]).append(", ").append(mToYear));
		}
	};

	/**
	 * Called through showDialog with the two IDs above; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(cont, mDateSetListener, mYear, mMonth,
					mDay);
		case TO_DATE_DIALOG_ID:
			return new DatePickerDialog(cont, mToDateSetListener, mToYear,
					mToMonth, mToDay);

		}
		return null;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent sellIntent = new Intent(SalesByCategory.this, SellActivity.class);
		startActivity(sellIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static views only when they belong to this instance, so a newer instance's
		// views are not cleared.
		if (textviewsbcsubttl != null && textviewsbcsubttl.getContext() == this)
			textviewsbcsubttl = null;
		if (textviewsbctaxttl != null && textviewsbctaxttl.getContext() == this)
			textviewsbctaxttl = null;
	}
}
