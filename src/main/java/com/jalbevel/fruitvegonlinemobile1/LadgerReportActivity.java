/*
 * Shows the stock ledger for one product and lets the user export it. onCreate adds the
 * ladgerreport layout to the base activity's dataContainer and reads the product id and name saved
 * in the default SharedPreferences. It then counts ledger rows through DaoService, fetches the
 * matching rows into ladgerList and binds them to a LadgerAdapter. ladgerList is the state
 * everything shares: the ListView, the CSV/text writer and the Excel writer all read it. The
 * export button checks external storage, creates the report folders and offers CSV, Excel or Text;
 * each choice overwrites a fixed file name and then offers to share the file.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.Ladger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class LadgerReportActivity extends PocketClinicalBaseActivity {

	private LinearLayout salesByCat;
	private ListView lvsbcladger;
	private Context cont;
	/**
	 * Replaced in onCreate by the query result. The adapter is given that same list object, and
	 * both export methods read it at the moment they run.
	 */
	private List<Ladger> ladgerList = new ArrayList<Ladger>();
	private LadgerAdapter adaptercategory;
	private LinearLayout btnexportladger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Permits disk and network work on the main thread without StrictMode penalties, because
		// the DAO calls below and the file writes in the export handlers all run on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// layoutInflater and dataContainer are inherited fields; the report layout fills the base
		// activity's container in both directions.
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		salesByCat = (LinearLayout) layoutInflater.inflate(
				R.layout.ladgerreport, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		salesByCat.setLayoutParams(params);
		dataContainer.addView(salesByCat);

		cont = this;
		DaoService.getInstance(this);

		btnexportladger = (LinearLayout) salesByCat.findViewById(R.id.btnexportladger);
		// Only attaches the click listener. Nothing is exported until the button is pressed, and
		// the export reads ladgerList as it is at click time.
		exportLadgerCSV(btnexportladger);
		
		lvsbcladger = (ListView) salesByCat.findViewById(R.id.lvsbcladger);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// When nothing was saved under these keys, the defaults 0 and "-" are still used as the
		// search values.
		int pridpref = sharedPrefs.getInt(Apputil.PREF_PRDID_LADGER, 0);
		String prdnmpref = sharedPrefs.getString(Apputil.PREF_PRDNM_LADGER, "-");

		// The (Long) cast requires the count call, made with an empty Ladger, to return a Long.
		// That total becomes the record cap for the find below, so the cap equals the number of
		// rows counted just before.
		long count = (Long) DaoService.getInstance(cont).executeService(
				"Ladger", "count", new Ladger(), null);
		ExtraParams extraParams = new ExtraParams();
		extraParams.setMaxrecord(count);

		// The search bean carries only the product id and name from preferences; the returned list
		// replaces the empty initial one.
		Ladger searchHistoryBean = new Ladger();
		searchHistoryBean.setLadgerprid(pridpref);
		searchHistoryBean.setLadgerprname(prdnmpref);
		ladgerList = (List<Ladger>) DaoService.getInstance(cont)
				.executeService("Ladger", "find", searchHistoryBean,
						extraParams);

		adaptercategory = new LadgerAdapter(cont, ladgerList);

		lvsbcladger.setAdapter(adaptercategory);
		adaptercategory.notifyDataSetChanged();

	}

	/**
	 * On click, storage must be mounted and ladgerList must be non-empty; only then are the
	 * folders created and the format picker shown. Each failed check shows its own dialog, and
	 * nothing is written.
	 */
	private void exportLadgerCSV(LinearLayout btnexportsalecat) {
		btnexportsalecat
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String state = Environment
								.getExternalStorageState();
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							// We can read and write the media
							int s = ladgerList.size();
							
							if (s > 0) {
								// Item indexes 0, 1 and 2 of this array are the values the switch
								// below handles.
								final CharSequence[] type = { "CSV", "Excel", "Text" };

								String extStorageDirectoryMain = Environment
										.getExternalStorageDirectory()
										.toString();

								File bonrixNewFolder = new File(
										extStorageDirectoryMain + "/FruitVegPOS");
								// mkdir makes one level only and its result is ignored, so an
								// existing folder is no problem. FruitVegPOS must exist before
								// ReportFolder can be made inside it, which is why the two calls
								// come in this order.
								bonrixNewFolder.mkdir();

								// Same base path as above, held in a final variable so the
								// picker's inner listener can capture it.
								final String extStorageDirectory = Environment
										.getExternalStorageDirectory()
										.toString()
										+ "/FruitVegPOS";
								File myNewFolder = new File(
										extStorageDirectory + "/ReportFolder");
								myNewFolder.mkdir();

								AlertDialog.Builder buil = new AlertDialog.Builder(
										LadgerReportActivity.this.cont);
								buil.setTitle("Select File Type");
								buil.setItems(type,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int item) {
												switch (item) {
												case 0:
													// Files go to fixed names under ReportFolder, so
													// each export of a type overwrites the previous file
													// of that type.
													generateCsvFile(extStorageDirectory
															+ "/ReportFolder/ladgercsv.csv");
													break;
												case 1:
													try {
														generateExcelFile(extStorageDirectory
																+ "/ReportFolder/ladgerexcel.xls");
													} catch (HPSFException e) {
														e.printStackTrace();
														new AlertDialog.Builder(cont).setTitle("Sorry!!!")
																.setMessage("File could not be saved.")
																.setPositiveButton("OK", null).show();
													}
													break;
												// "Text" reuses the CSV writer, so the .txt file
												// holds the same comma-separated header and rows.
												case 2:
													generateCsvFile(extStorageDirectory
															+ "/ReportFolder/ladgertxt.txt");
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
							AlertDialog.Builder alert = new AlertDialog.Builder(
									cont);
							alert.setTitle("Sorry!!!");
							alert.setMessage("External Memory card is not available for usage.");
							alert.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										// Empty handler; the AlertDialog button dismisses the
										// dialog on its own.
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
	 * Builds one list of nine column titles and one nine-item list per ledger entry, in the same
	 * column order as the CSV export. It then passes them to exportToExcel with the sheet name
	 * "Test". Each value becomes a String through "" +, so a null field becomes the text "null".
	 * The date column uses the same dd/MM/yyyy HH:mm pattern as the list rows.
	 */
	protected void generateExcelFile(String exportFile)
			throws HPSFException {

		ArrayList arData = new ArrayList();
		ArrayList headers = new ArrayList();
		int s = ladgerList.size();
		File file = new File(exportFile);

		headers.add("Product Name");
		headers.add("Date");
		headers.add("Type");
		headers.add("Doc No");
		headers.add("Qty(+)");
		headers.add("Qty(-)");
		headers.add("Unit");
		headers.add("Opening Balance");
		headers.add("Closing Balance");
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		for (int i = 0; i < s; i++) {
			Ladger sal = ladgerList.get(i);
			ArrayList data = new ArrayList();
			data.add(""+sal.getLadgerprname());
			data.add(""+df.format(sal.getLadgerDate()));
			data.add(""+sal.getLadgertype());
			data.add(""+sal.getDocno());
			data.add(""+sal.getQtyplus());
			data.add(""+sal.getQtyminus());
			data.add(""+sal.getLbaseunitForeign().getBaseUnitName());
			data.add(""+sal.getLdopenbal());
			data.add(""+sal.getLdclosebal());
			

			arData.add(data);

		}

		exportToExcel("Test", headers, arData, file);

	}

	/**
	 * Writes row 0 as a centered header, then one row per body list starting at row 1, filling
	 * cells from column 0. For example, two ledger entries give rows 0, 1 and 2, each with nine
	 * cells. After a successful write it shows a dialog whose Share button sends the file. An
	 * IOException from opening or writing is rethrown as HPSFException with the same message.
	 */
	private void exportToExcel(String shetName, ArrayList headerRow,
			ArrayList bodyRowList, File out) throws HPSFException {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(shetName);
		int iRowCnt = 0;
		short iCellCnt = 0;
		HSSFRow hssfHeader = sheet.createRow(iRowCnt);

		HSSFCellStyle styleHeader = wb.createCellStyle();
		styleHeader.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		// Advanced before the body loop so that the first ledger row lands below the header.
		iRowCnt++;
		Iterator headerRowIter = headerRow.iterator();
		while (headerRowIter.hasNext()) {
			HSSFCell hssfCell = hssfHeader.createCell(iCellCnt++);
			hssfCell.setCellStyle(styleHeader);
			hssfCell.setCellValue((String) headerRowIter.next());
		}

		Iterator bodyRowsListIter = bodyRowList.iterator();
		while (bodyRowsListIter.hasNext()) {
			ArrayList bodyRow = (ArrayList) bodyRowsListIter.next();
			HSSFRow bodyHssfRow = sheet.createRow(iRowCnt++);
			// The column index is reset for each body row; the header loop relies on the initial 0
			// instead.
			iCellCnt = 0;
			Iterator bodyRowIter = bodyRow.iterator();
			while (bodyRowIter.hasNext()) {
				HSSFCell bodyCell = bodyHssfRow.createCell(iCellCnt++);
				Object tempObj = bodyRowIter.next();
				// This cast requires every body value to be a String. generateExcelFile ensures
				// that by prefixing each value with "".
				bodyCell.setCellValue((String) tempObj);
			}

		}
		wb.setSheetName(0, shetName);
		FileOutputStream fileOut;
		try {
			fileOut = new FileOutputStream(out);
			// The inner finally closes the stream even if wb.write throws, and the exception then
			// reaches the outer catch.
			try {
				wb.write(fileOut);
			} finally {
				fileOut.close();
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-" + "\n"+ "/mnt/sdcard/FruitVegPOS/ReportFolder/ladgerexcel.xls");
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
							// The file is checked again at share time; if it is gone, the dialog
							// just closes. Sharing sends a file Uri with the Excel MIME type
							// through a chooser.
							if (out.exists()) {

								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(out));
								intent.setType("application/vnd.ms-excel");
								startActivity(Intent.createChooser(intent,
										"Share Report via"));
							}
							dialog.dismiss();
						}
					});
			alert.show();

		} catch (IOException io) {
			 throw new HPSFException(io.getMessage());
		}
		
	}
	
	protected void generateCsvFile(String exportFile) {

		try {
			int s = ladgerList.size(); 
           final File file = new File(exportFile);
 
            
            // The FileWriter replaces any existing file at this path.
            FileWriter writer = new FileWriter(exportFile);
			try {
			writer.append("Product Name");
			writer.append(',');
			writer.append("Date");
			writer.append(',');
			writer.append("Type");
			writer.append(',');
			writer.append("Doc No");
			writer.append(',');
			writer.append("Qty(+)");
			writer.append(',');
			writer.append("Qty(-)");
			writer.append(',');
			writer.append("Unit");
			writer.append(',');
			writer.append("Opening Balance");
			writer.append(',');
			writer.append("Closing Balance");
			writer.append('\n');
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			// Each line follows the header's column order; "" + turns a null field into "null".
			for (int i = 0; i < s; i++) {
				Ladger sal = ladgerList.get(i);
				
				 
				writer.append(""+sal.getLadgerprname());
				writer.append(',');
				writer.append(""+df.format(sal.getLadgerDate()));
				writer.append(',');
				writer.append(""+sal.getLadgertype());
				writer.append(',');
				writer.append(""+sal.getDocno());
				writer.append(',');
				writer.append(""+sal.getQtyplus());
				writer.append(',');
				writer.append(""+sal.getQtyminus());
				writer.append(',');
				writer.append(""+sal.getLbaseunitForeign().getBaseUnitName());
				writer.append(',');
				writer.append(""+sal.getLdopenbal());
				writer.append(',');
				writer.append(""+sal.getLdclosebal());
				writer.append('\n');
				
				 

			}

			
			// The writer is closed whether or not every append succeeds. On an IOException the
			// trace is printed and a failure dialog is shown.
			writer.flush();
			} finally {
				writer.close();
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-"+"\n"+ exportFile);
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
							// If the file no longer exists when Share is pressed, the dialog just
							// closes.
							if (file.exists()) {

								Intent intent = new Intent(Intent.ACTION_SEND);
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
			alert.show();
		} catch (IOException e) {
			 
			e.printStackTrace();
			new AlertDialog.Builder(cont).setTitle("Sorry!!!")
					.setMessage("File could not be saved.")
					.setPositiveButton("OK", null).show();
		}
	
	}
	
	/**
	 * Finishes this screen and opens OpeningStockActivity in its place, so Back leads there
	 * whatever screen came before.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent openingStockIntent = new Intent(this, OpeningStockActivity.class);
		startActivity(openingStockIntent);
	}

	/**
	 * Turns ledger entries into ListView rows. It keeps the list it was given rather than a copy,
	 * so the count and rows follow ladgerList.
	 */
	class LadgerAdapter extends BaseAdapter {

		Context context;
		List<Ladger> dashboardDetailItems;

		LayoutInflater inflater;

		public LadgerAdapter(Context context, List<Ladger> deviceList) {
			this.context = context;
			this.dashboardDetailItems = deviceList;
			inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dashboardDetailItems.size();
		}

		@Override
		public Object getItem(int position) {

			return dashboardDetailItems.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, and convertView is never reused.
			View v = inflater.inflate(R.layout.ladgerhorizontallist, null);

			// Mapping: 111 date, 222 type, 333 doc no, 444 quantity in, 555 quantity out, 666
			// unit, 777 opening and 888 closing balance. The rows show no product name.
			TextView textView1111 = (TextView) v.findViewById(R.id.textView111);
			TextView textView2222 = (TextView) v.findViewById(R.id.textView222);
			TextView textView3333 = (TextView) v.findViewById(R.id.textView333);
			TextView textView4444 = (TextView) v.findViewById(R.id.textView444);
			TextView textView5555 = (TextView) v.findViewById(R.id.textView555);
			TextView textView6666 = (TextView) v.findViewById(R.id.textView666);
			TextView textView7777 = (TextView) v.findViewById(R.id.textView777);
			TextView textView8888 = (TextView) v.findViewById(R.id.textView888);
			

			final Ladger item = (Ladger) dashboardDetailItems.get(position);
			
			// A quantity appears only when it is positive. For example, a qtyplus of 5.0 prints
			// "5.0", while 0.0 or a negative value leaves the cell blank.
			double qtypl = item.getQtyplus();
			if(qtypl > 0){
			textView4444.setText("" + qtypl);
			}else{
				textView4444.setText("");
			}
			double qtymn = item.getQtyminus();
			if(qtymn > 0){
			textView5555.setText(""+ qtymn);
			}else{
				textView5555.setText("");
			}
			// Same date pattern as both exports.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			textView1111.setText("" + df.format(item.getLadgerDate()));
			textView2222.setText(""+ item.getLadgertype());
			textView3333.setText("" + item.getDocno());
			textView6666.setText("" + item.getLbaseunitForeign().getBaseUnitName());
			textView7777.setText("" + item.getLdopenbal());
			textView8888.setText(""+ item.getLdclosebal());

			return v;
		}
	}
}
