/*
 * Shows today's sales broken down by product and lets the user export that breakdown.
 * loadSaleMethod fetches the sales whose payment date falls within the current day. It sums their
 * sub, tax, discount and grand totals into salelist. It also builds prdlist, catlist and the
 * productTotals matrix, with one row per distinct product name. It runs on creation, on refresh
 * and whenever a total checkbox is toggled; the export button then reads those same fields, plus
 * the last sale iterated, to write a CSV, text or Excel file under FruitVegPOS/ReportFolder on
 * external storage and offer to share it, without querying again.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SalesByMonthPrd extends PocketClinicalBaseActivity {

	/**
	 * Static, so they outlive a single instance; onDestroy clears them only while they still
	 * belong to the instance being destroyed.
	 */
	static TextView textviewsubttl,textviewtaxttl;
	private LinearLayout salesByMonth;
	private Button btnrefresh, btnexporttodaysalesbyprd;
	/**
	 * Currency symbol put in front of every money value on screen and in exports; it is filled
	 * from the setting with id 1 in onCreate and is an empty string until then.
	 */
	static String currsymbol = "";
	/**
	 * Two fixed decimals and at least one integer digit, so 7 prints as 7.00 and 0.5 as 0.50.
	 */
	static NumberFormat formatter = new DecimalFormat("#0.00");
	private CheckBox checkboxsub,checkboxtax;
	private TextView lblhistorytodaydate;
	private ListView lvcategory, lvtodaysales;
	private ArrayAdapter<String> adaptertodaylist;
	/**
	 * Four formatted totals for today in the order sub, tax, discount, grand; both exporters pair
	 * them by index with labels in that same order.
	 */
	private ArrayList<String> salelist;
	/**
	 * Distinct product names in first-seen order; catlist holds each one's category name at the
	 * same index and productTotals the matching row.
	 */
	private ArrayList<String> prdlist;
	private ArrayList<String> catlist;
	/**
	 * Today's sales from the last load; the export button reads its size, so a load must have run
	 * before a click, which onCreate ensures.
	 */
	private List<Sale> salestodaylist;
	/**
	 * Left pointing at the last sale iterated by loadSaleMethod; the exporters take the report
	 * date from its payment date.
	 */
	private Sale sale;
	private Context cont;
	private CategoryListAdapter1 adaptercategory;
	private SaleProduct saleProduct;
	/**
	 * One row per prdlist entry, with columns 0 sub total, 1 tax total, 2 sub plus tax, 3 quantity
	 * and 4 item discount.
	 */
	private double productTotals[][];
	ImageButton reportview;
	/**
	 * Counts report-view clicks; its parity picks the orientation to request next.
	 */
	int checkView=0;
	
	/**
	 * Inflates the report layout into the base container, wires the controls, reads the currency
	 * symbol and then runs the first load, so every field the exporters use is set before any
	 * click can happen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permits all thread operations, so the database queries and file writes done directly on
		// the UI thread in this class are not flagged by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		salesByMonth = (LinearLayout) layoutInflater.inflate(
				R.layout.salesbymonthprd, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		salesByMonth.setLayoutParams(layoutParams);
		dataContainer.addView(salesByMonth);
		
		cont = this;
		DaoService.getInstance(this);
		
		btnexporttodaysalesbyprd = (Button) salesByMonth
				.findViewById(R.id.btnexporttodaysalesbyprd);
		// Only attaches the click listener; nothing is exported until the button is pressed.
		exportTdyPrdCSV(btnexporttodaysalesbyprd);
		
		lvcategory = (ListView) salesByMonth.findViewById(R.id.lvcategory);
		lvtodaysales = (ListView) salesByMonth.findViewById(R.id.lvtodaysales);
		lblhistorytodaydate = (TextView) salesByMonth
				.findViewById(R.id.lblhistorytodaydate);
		btnrefresh = (Button) salesByMonth.findViewById(R.id.btnrefresh);
		checkboxsub = (CheckBox) salesByMonth.findViewById(R.id.checkboxsub);
		checkboxtax = (CheckBox) salesByMonth.findViewById(R.id.checkboxtax);
		textviewsubttl = (TextView)salesByMonth.findViewById(R.id.textviewsubttl);
		textviewtaxttl = (TextView)salesByMonth.findViewById(R.id.textviewtaxttl);
		
		// Both totals start checked and visible; the checkbox states are read on each load and
		// passed to the product list adapter.
		checkboxtax.setChecked(true);
		checkboxsub.setChecked(true);

		// Reads the setting row with id 1; its currency becomes the prefix for all amounts shown
		// and exported.
		AppSetting appSett = (AppSetting) DaoService
				.getInstance(cont)
				.executeService(AppSetting.class.getSimpleName(), "get", new BaseEntity(Long.valueOf("1")), null);
		currsymbol = "" + appSett.getCurrency();

		loadSaleMethod();
	
		btnrefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadSaleMethod();
			}
		});
		// Each total checkbox hides or shows its own total view and then reloads, so the adapter
		// gets the new flag; the tax checkbox below works the same way.
		checkboxsub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!checkboxsub.isChecked()) {
					textviewsubttl.setVisibility(View.INVISIBLE);

				} else {

					textviewsubttl.setVisibility(View.VISIBLE);

				}
				loadSaleMethod();
			}
		});
		
		checkboxtax.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!checkboxtax.isChecked()) {
					textviewtaxttl.setVisibility(View.INVISIBLE);
				} else {

					
					textviewtaxttl.setVisibility(View.VISIBLE);

				}
				loadSaleMethod();
			}
		});

		
		reportview = (ImageButton) salesByMonth.findViewById(R.id.reportview);

		reportview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Even counts request landscape and odd counts portrait: the first click (count 0)
				// goes landscape, the second (count 1) goes back to portrait, and the icon is
				// swapped each time.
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
	 * Sets up the export flow: it checks that external storage is mounted, refuses when today has
	 * no sales, makes sure the report folder exists, then asks for a file type.
	 */
	private void exportTdyPrdCSV(Button exportButton) {
		exportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {

					int ind = salestodaylist.size();
					if (ind > 0) {

						// Choice positions map to the switch below as 0 CSV, 1 Excel, 2 Text; the
						// text option reuses the CSV writer with a .txt name, so its content is
						// identical.
						final CharSequence[] type = { "CSV", "Excel",
								"Text" };

						String extStorageDirectory = Environment
								.getExternalStorageDirectory().toString();
						File appFolder = new File(extStorageDirectory
								+ "/FruitVegPOS");
						// mkdir creates one level only, so the app folder is made before
						// ReportFolder; a false result, as when the folder already exists, is
						// ignored.
						appFolder.mkdir();

						final String appFolderPath = Environment
								.getExternalStorageDirectory().toString()
								+ "/FruitVegPOS";
						File folder = new File(appFolderPath
								+ "/ReportFolder");
						folder.mkdir();

						AlertDialog.Builder builder = new AlertDialog.Builder(
								cont);
						builder.setTitle("Select File Type");
						builder.setItems(type,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {
										switch (item) {
										case 0:
											generateCsvFile(appFolderPath
													+ "/ReportFolder/todaysalesbyproductscsv.csv");
											break;

										// Excel write failures arrive as HPSFException, because
										// exportToExcel wraps IO errors, and end in the shared
										// error dialog.
										case 1:
											try {
												generateExcelFile(appFolderPath
														+ "/ReportFolder/todaysalesbyproductsexcel.xls");

											} catch (HPSFException e) {
												e.printStackTrace();
												showExportError();
											}
											break;

										case 2:
											generateCsvFile(appFolderPath
													+ "/ReportFolder/todaysalesbyproductstxt.txt");
											break;

										default:
											break;
										}
									}
								});

						AlertDialog alertDialog = builder.create();
						alertDialog.show();

					}

					else {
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
					AlertDialog.Builder builder = new AlertDialog.Builder(cont);
					builder.setTitle("Sorry!!!");
					builder.setMessage("External Memory card is not available for usage.");
					builder.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});

					builder.show();

				}

			}
		});
	}

	/**
	 * Builds the sheet as rows of strings: a date row, four label and amount rows, a column header
	 * row, then one row per product. These go to exportToExcel with an empty header list, so row 0
	 * of the sheet stays blank and the content starts at row 1.
	 */
	protected void generateExcelFile(String fileName) throws HPSFException {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		ArrayList data = new ArrayList();
		ArrayList headers = new ArrayList();

		String[] sal = new String[] { "Sub Total", "Tax Total",
				"Discount Total", "Grand Total" };

		File file = new File(fileName);

		// key records data

		for (int i = 0; i < 1; i++) {
			ArrayList r = new ArrayList();
			r.add("Date");
			r.add("" + df.format(sale.getPaymentDate()));

			data.add(r);
		}

		// Index i labels salelist entry i; loadSaleMethod fills exactly four entries, one for each
		// label in sal.
		for (int i = 0; i < salelist.size(); i++) {
			ArrayList r = new ArrayList();
			r.add("" + sal[i]);
			r.add("" + salelist.get(i));

			data.add(r);
		}

		for (int j = 0; j < 1; j++) {
			ArrayList headerRow = new ArrayList();
			headerRow.add("Product");
			headerRow.add("Qty");
			headerRow.add("Category");
			headerRow.add("Grand Total");
			headerRow.add("Sub Total");
			headerRow.add("Tax Total");
			headerRow.add("Item Discount Total");
			data.add(headerRow);
		}

		// Column order differs from productTotals: sheet columns use quantity from index 3, grand
		// from 2, sub from 0, tax from 1 and discount from 4, and only quantity carries no
		// currency symbol.
		for (int j = 0; j < prdlist.size(); j++) {

			ArrayList productRow = new ArrayList();

			productRow.add("" + prdlist.get(j));
			productRow.add("" + formatter.format(productTotals[j][3]));
			productRow.add("" + catlist.get(j));
			productRow.add(currsymbol + formatter.format(productTotals[j][2]));
			productRow.add(currsymbol + formatter.format(productTotals[j][0]));
			productRow.add(currsymbol + formatter.format(productTotals[j][1]));
			productRow.add(currsymbol + formatter.format(productTotals[j][4]));

			data.add(productRow);
		}

		this.exportToExcel("Test", headers, data, file);

	}

	/**
	 * Writes each headers entry into row 0 with a centred style, then each inner list of data as
	 * the next row of string cells, one cell per element; every data element must be an ArrayList
	 * of Strings or the casts throw.
	 */
	private void exportToExcel(String sheetName, ArrayList headers,
			ArrayList data, File outputFile) throws HPSFException {
		final HSSFWorkbook wb = new HSSFWorkbook();
		final HSSFSheet sheet = wb.createSheet(sheetName);
		int rowIdx = 0;
		short cellIdx = 0;

		final HSSFRow header = sheet.createRow(rowIdx);

		rowIdx++;

		final HSSFCellStyle cellStyle = wb.createCellStyle();
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		for (final Iterator it = headers.iterator(); it.hasNext();) {
			final HSSFCell hssfCell = header.createCell(cellIdx++);
			hssfCell.setCellStyle(cellStyle);
			hssfCell.setCellValue((String) it.next());
		}

		for (final Iterator itr = data.iterator(); itr.hasNext();) {
			final ArrayList row = (ArrayList) itr.next();
			final HSSFRow hssfRow = sheet.createRow(rowIdx++);
			cellIdx = 0;

			for (final Iterator it = row.iterator(); it.hasNext();) {
				final HSSFCell hssfCell = hssfRow.createCell(cellIdx++);
				hssfCell.setCellValue((String) it.next());
			}
		}

		wb.setSheetName(0, sheetName);
		try {
			// The stream is closed in finally, so it is released even if the workbook write
			// throws; the success dialog is built only after the write has returned.
			FileOutputStream outStream = new FileOutputStream(outputFile);
			try {
				wb.write(outStream);
			} finally {
				outStream.close();
			}

			AlertDialog.Builder alt = new AlertDialog.Builder(cont);

			alt.setTitle("File Save...");
			alt.setMessage("File is saved at:-"
					+ "\n/mnt/sdcard/FruitVegPOS/ReportFolder/todaysalesbyproductsexcel.xls");
			alt.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});

			// Share is offered as the negative button; it sends the file only if it still exists,
			// and the dialog closes either way.
			alt.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							if (outputFile.exists()) {
								Intent intent = new Intent(
										android.content.Intent.ACTION_SEND);

								// The chooser is started with a new-task flag and the Excel MIME
								// type for the binary file.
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
			alt.show();
		} catch (IOException e) {
			// IO failures are rethrown as HPSFException so the single catch in the file-type
			// dialog handles them.
			throw new HPSFException(e.getMessage());
		}
	}

	/**
	 * Writes a plain text report: a date line, a blank line, "label = amount" lines, another blank
	 * line, then comma-separated header and product rows in the same column order as the Excel
	 * export. Any IOException deletes the partial file and shows the error dialog. On success a
	 * dialog shows the path written and can share it as text.
	 */
	protected void generateCsvFile(String exportFile) {
		try {

			String[] sal = new String[] { "Sub Total", "Tax Total",
					"Discount Total", "Grand Total" };

			File file = new File(exportFile);

			FileWriter writer = new FileWriter(
					exportFile);
			try {

			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

			// key records data

			writer.append("Date ");
			// Uses the date of the last sale loaded; this method is only reached when today's list
			// is non-empty, so that sale was set by the last load.
			writer.append("" + df.format(sale.getPaymentDate()));
			writer.append('\n');
			writer.append('\n');

			for (int i = 0; i < salelist.size(); i++) {

				writer.append("" + sal[i]);
				writer.append(" = ");
				writer.append("" + salelist.get(i));
				writer.append('\n');

			}
			writer.append('\n');

			writer.append("Product");
			writer.append(',');
			writer.append("Qty");
			writer.append(',');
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

			for (int j = 0; j < prdlist.size(); j++) {

				writer.append("" + prdlist.get(j));
				writer.append(',');
				writer.append("" + formatter.format(productTotals[j][3]));
				writer.append(',');
				writer.append("" + catlist.get(j));
				writer.append(',');
				writer.append(currsymbol + formatter.format(productTotals[j][2]));
				writer.append(',');
				writer.append(currsymbol + formatter.format(productTotals[j][0]));
				writer.append(',');
				writer.append(currsymbol + formatter.format(productTotals[j][1]));
				writer.append(',');
				writer.append(currsymbol + formatter.format(productTotals[j][4]));
				writer.append('\n');
			}
			writer.flush();
			} finally {
				// Closing in finally releases the file even when an append fails; the exception
				// then reaches the outer catch.
				writer.close();
			}

			AlertDialog.Builder alt = new AlertDialog.Builder(cont);

			alt.setTitle("File Save...");
			alt.setMessage("File is saved at:-" + "\n" + exportFile);
			alt.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});

			alt.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							if (file.exists()) {
								Intent intent = new Intent(
										android.content.Intent.ACTION_SEND);

								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(file));
								intent.setType("text/*");
								startActivity(Intent.createChooser(intent,
										"Share Report via"));
							}

							dialog.dismiss();

						}
					});

			alt.show();

		} catch (IOException e) {
			e.printStackTrace();
			new File(exportFile).delete();
			showExportError();
		}

	}
		/**
		 * Rebuilds every list and the product totals from scratch on each call, so repeated
		 * refreshes never double-count. It makes two passes over today's sales: the first sums the
		 * sale-level totals and records each distinct product once, and the second adds each sale
		 * product's figures into the row for its name.
		 */
		private void loadSaleMethod() {

		boolean subcheck = checkboxsub.isChecked();
		boolean checktax = checkboxtax.isChecked();
		double grndtl = 0.0, subtl = 0.0, taxtl = 0.0, disctl = 0.0;
		catlist = new ArrayList<String>();
		prdlist = new ArrayList<String>();
		salelist = new ArrayList<String>();

		Date startDate = null, endDate = null;
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

		String formattedDate = df.format(calendar.getTime());

		// The bounds span today from 00:00:00 to 23:59:59 in local time. If parsing fails both stay null
		// and are still passed to the query.
		formattedDate = formattedDate + " 00:00:00";

		String endDateText = df.format(calendar.getTime()) + " 23:59:59";

		try {
			SimpleDateFormat dateformate = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm:ss");
			startDate = dateformate.parse(formattedDate);
			endDate = dateformate.parse(endDateText);

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Counts all stored sales and passes that number as the maximum record count for the date
		// query.
		long itemcount = (Long) DaoService.getInstance(cont).executeService(
				Sale.class.getSimpleName(), "count", new Sale(), null);
		ExtraParams params = new ExtraParams();
		params.setMaxrecord(itemcount);
		
		Sale searchHistoryBean = new Sale();
		params.setStdt(startDate);
		params.setEddt(endDate);

		// The search bean carries the start date as its payment date, while both day bounds travel
		// in params.
		searchHistoryBean.setPaymentDate(startDate);

		salestodaylist = (List<Sale>) DaoService
				.getInstance(cont)
				.executeService(
						Sale.class.getSimpleName(),
						"salebydate",
						(BaseEntity) searchHistoryBean,
						(ExtraParams) params);

		for (int ata = 0; ata < salestodaylist.size(); ata++) {
			sale = (Sale) salestodaylist.get(ata);
			grndtl = grndtl + sale.getGrandTotal();
			subtl = subtl + sale.getSubTotal();
			taxtl = taxtl + sale.getTaxTotal();
			disctl = disctl + sale.getDiscountTotal();

			for (Iterator<SaleProduct> iterator = sale.getSaleProductCollection()
					.iterator(); iterator.hasNext();) {
				saleProduct = iterator.next();
				// The contains check keeps names unique, so prdlist and catlist grow together and
				// stay index-aligned; a product without a category gets an empty string to
				// preserve that alignment.
				if (!prdlist.contains(saleProduct.getItemName())) {
					prdlist.add(saleProduct.getItemName());
					if (saleProduct.getCatForeign() != null)
						catlist.add(saleProduct.getCatForeign().getCategoryName());
					else
						catlist.add("");
					
				}

			}
		}

		// Sized by catlist, which matches prdlist in length; a new double array starts at zero,
		// which the running sums below rely on.
		productTotals = new double[catlist.size()][5];

		for (int ata = 0; ata < salestodaylist.size(); ata++) {
			sale = (Sale) salestodaylist.get(ata);

			for (Iterator<SaleProduct> iterator = sale.getSaleProductCollection()
					.iterator(); iterator.hasNext();) {
				saleProduct = iterator.next();
				// Matching is case-sensitive like the first pass's contains(), so a sale product
				// adds only into the prdlist entry with exactly its name.
				for (int ati = 0; ati < prdlist.size(); ati++) {
					String catname = (String) prdlist.get(ati);

					if (catname.equals(saleProduct.getItemName())) {
						double qty = saleProduct.getItemQty();
						double price = saleProduct.getItemPrice();
						double prdmainprice = saleProduct.getItemmainprice();
						double priceTotal = qty * price;
						double mainttl = qty * prdmainprice;

						// Discount is list value minus charged value: quantity 2 at main price
						// 5.00 and price 4.50 gives 10.00 - 9.00 = 1.00.
						double itmdisctl = (mainttl) - (priceTotal);

						productTotals[ati][0] = productTotals[ati][0] + saleProduct.getItemTtlPrice();// subttl
						productTotals[ati][1] = productTotals[ati][1] + saleProduct.getItemTaxTtl();// taxttl
						// Grand is recomputed from the running sub and tax sums rather than added
						// to, so after the last match it equals the final sub plus tax, e.g. 8.00
						// + 0.80 = 8.80.
						productTotals[ati][2] = productTotals[ati][0]
								+ productTotals[ati][1];// grndttl
						productTotals[ati][3] = productTotals[ati][3]
								+ saleProduct.getItemQty();// product qty total
						productTotals[ati][4] = productTotals[ati][4] + itmdisctl;

					}

				}

			}

		}

		// The adapter receives the index-aligned product lists, the totals matrix and both
		// checkbox flags.
		adaptercategory = new CategoryListAdapter1(cont, prdlist, catlist,
				productTotals, subcheck,checktax);

		lvcategory.setAdapter(adaptercategory);
		adaptercategory.notifyDataSetChanged();

		// this is done for list view adjusting in scrollview
		Utility.setListViewHeightBasedOnChildren(lvcategory);

		// ///////////////sale records view
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		// Shows today's date; startDate is null here if the earlier parse failed.
		lblhistorytodaydate.setText("" + sdf.format(startDate));

		// This order fixes the label pairing in both exporters: sub, tax, discount, grand.
		salelist.add(currsymbol + formatter.format(subtl));
		salelist.add(currsymbol + formatter.format(taxtl));
		salelist.add(currsymbol + formatter.format(disctl));
		salelist.add(currsymbol + formatter.format(grndtl));

		adaptertodaylist = new ArrayAdapter<String>(cont, R.layout.list,
				salelist);
		lvtodaysales.setAdapter(adaptertodaylist);
		adaptertodaylist.notifyDataSetChanged();

	}
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
		// Back finishes this screen and then starts SellActivity.
		Intent history = new Intent(SalesByMonthPrd.this, SellActivity.class);
		startActivity(history);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static views only when they still belong to this instance, so views already
		// assigned by a newer instance are left in place and the destroyed activity is no longer
		// referenced through them.
		if (textviewsubttl != null && textviewsubttl.getContext() == this)
			textviewsubttl = null;
		if (textviewtaxttl != null && textviewtaxttl.getContext() == this)
			textviewtaxttl = null;
	}

	/**
	 * A null listener still closes the dialog when Ok is tapped, since Android dialog buttons
	 * dismiss by default.
	 */
	private void showExportError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(cont);
		alert.setTitle("Sorry!!!");
		alert.setMessage("The report file could not be saved.");
		alert.setPositiveButton("Ok", null);
		alert.show();
	}

}
