/*
 * Builds a per-product stock ledger summary for one day the user picks, shows it in a list, and
 * exports it as CSV, text or Excel files. onCreate inflates the screen into dataContainer, fills
 * the date field with today's date, and opens a DatePickerDialog through showDialog and
 * onCreateDialog when the field is touched. The refresh button loads ledger records through
 * DaoService, keeps those whose formatted date equals the field text, and folds them per product
 * id into LadgerProductBeanDate rows in productSummaryList. That one list backs both the list
 * adapter and the export dialog, so an export always writes what the last successful refresh
 * produced, and nothing before a refresh.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.Ladger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class LadgerAllProductReport extends PocketClinicalBaseActivity{
	/**
	 * Root view inflated from the report layout; every findViewById in onCreate searches inside
	 * it.
	 */
	private LinearLayout salesByCat;

	private Context cont;

	private LinearLayout btnexportladger;

	private EditText edtladgerprddate;

	private Button btnladrefreshdate;

	private ListView lvsbcladger;
	/**
	 * Id passed to showDialog from the date field and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Currently chosen date. The month is zero-based, as Calendar and DatePicker give it, and it
	 * indexes arrMonth and seeds the picker dialog.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * One summary row per product for the last refreshed date. This same list instance is handed
	 * to every adapter, and the export methods read it at click time; refresh clears and refills
	 * it.
	 */
	private List<LadgerProductBeanDate> productSummaryList = new ArrayList<LadgerProductBeanDate>();

	private LadgerListAdapter adaptercategory;
	
	/**
	 * Maps the zero-based month to two-digit text, e.g. index 0 gives "01" and index 11 gives
	 * "12", so the field matches the dd/MM/yyyy pattern used in refresh.
	 */
	private String[] arrMonth = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifts the thread policy so the database reads and file writes done in the click handlers
		// below, all on the main thread, are not flagged by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		salesByCat = (LinearLayout) layoutInflater.inflate(
				R.layout.ladgerprddatereport, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		salesByCat.setLayoutParams(params);
		dataContainer.addView(salesByCat);
		cont = this;
		// The returned instance is not kept here; the refresh handler asks for it again.
		DaoService.getInstance(this);

		btnexportladger = (LinearLayout) salesByCat
				.findViewById(R.id.btnexportladgerdate);
		// Only attaches a click handler; the list is read when the user clicks, so it does not
		// matter that the list is set up after this call.
		exportLadgerCSV(btnexportladger);
		
		btnladrefreshdate = (Button) salesByCat
				.findViewById(R.id.btnladrefreshdate);
		edtladgerprddate =(EditText) salesByCat
				.findViewById(R.id.edtladgerprddate);
		
		/*********
		 * list view
		 */
		lvsbcladger = (ListView) salesByCat
				.findViewById(R.id.lvsbcladger);
		// The adapter wraps the same list object, so it starts empty and the list view shows no
		// rows until a refresh.
		productSummaryList.clear();
		adaptercategory = new LadgerListAdapter(cont, productSummaryList);
		lvsbcladger.setAdapter(adaptercategory);
		adaptercategory.notifyDataSetChanged();
		
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Pads the day to two digits so the text is always ten characters, e.g. day 5 with month
		// index 2 gives "05/03/" plus the four-digit year.
		String mdaystr="";
		if(mDay<=9){
			mdaystr="0"+mDay;	
		}else{
			mdaystr=""+mDay;
		}
		edtladgerprddate.setText(new StringBuilder()
				.append(mdaystr).append("/").append(arrMonth[mMonth])
				.append("/").append(mYear));
		
		// The dialog is requested on each touch event; returning false lets the EditText handle
		// the touch as well.
		edtladgerprddate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});
		
		btnladrefreshdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The text is compared as a string, not parsed, so only its length is checked; an
				// unpadded entry such as "5/3/" plus a year is rejected here.
				String dtt=edtladgerprddate.getText().toString().trim();
				if(dtt.length()!=10){
					Toast.makeText(LadgerAllProductReport.this, "Invalid Date.", Toast.LENGTH_LONG).show();
					return;
				}
				
				 // Each ledger date is formatted with the same pattern as the field, so matching a
				 // day is plain string equality.
				 SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
				 
				 DaoService service = DaoService.getInstance(cont);
					
					// The row count is fetched first and passed as the maximum record count, so
					// the find call is asked for up to that many ledger rows.
					long itemcount = (Long) service.executeService("Ladger", "count", new Ladger(), null);
					ExtraParams countParams = new ExtraParams();
					countParams.setMaxrecord(itemcount);
					@SuppressWarnings("unchecked")
					List<Ladger> ladgerList = (List<Ladger>) service.executeService("Ladger", "find", new Ladger(), countParams);
					
					List<Ladger> dayLadgerList = new ArrayList<Ladger>();
					List<Integer> pridlist=new ArrayList<Integer>();
					
					// keep only entries of the chosen date and collect their distinct product ids
					for (int i = 0; i < ladgerList.size(); i++) {
						Ladger ld=ladgerList.get(i);
						
						String entryDate = df.format(ld.getLadgerDate());
						
						if(entryDate.equalsIgnoreCase(dtt)){
							
							dayLadgerList.add(ld);
							
							int pridd=ld.getLadgerprid();
							if(!pridlist.contains(pridd)){
								pridlist.add(pridd);
							}
						}
					}
					
					// Returning here leaves productSummaryList and the list view showing the
					// previous result.
					if(dayLadgerList.size()<=0){
						Toast.makeText(LadgerAllProductReport.this, "Data not available for this Date.", Toast.LENGTH_LONG).show();
						return;
					}
					
					productSummaryList.clear();
					
					// For each product id the whole day list is scanned again, so work grows with
					// products times entries.
					for (int i = 0; i < pridlist.size(); i++) {
						
						int pid=pridlist.get(i);
						LadgerProductBeanDate lpbd=new LadgerProductBeanDate();
						
						// op marks the first matching entry. The opening balance comes from the
						// first entry, while the closing balance is overwritten by each later one.
						// For example, entries with balances 10→12 and then 12→7 give opening 10
						// and closing 7.
						int op=0; double opening=0.0;
						double adjplus=0; double adjminus=0;
						double wastage=0; double purchase=0;
						double salee=0;
						
						for (int j = 0; j < dayLadgerList.size(); j++) {
							
							Ladger ldt=dayLadgerList.get(j);
							int pidt=ldt.getLadgerprid();
							
							if(pidt==pid){
								
								lpbd.setLadger_date1(df.format(ldt.getLadgerDate()));
								lpbd.setLadgerpr_id1(ldt.getLadgerprid());
								lpbd.setLadgerpr_name1(ldt.getLadgerprname());
								if(op==0){
									lpbd.setPropen_bal1(ldt.getLdopenbal());
									op=1;
								}
								lpbd.setPrclose_bal1(ldt.getLdclosebal());
								
								// Opening and Purchase add the plus quantity, Wastage and Sale add
								// the minus quantity, and Adjust adds both to separate totals; the
								// type match ignores case. Any other type still updates name, date
								// and balances but adds to no total.
								if(ldt.getLadgertype().equalsIgnoreCase("Opening")){
									opening+=ldt.getQtyplus();
								}else if(ldt.getLadgertype().equalsIgnoreCase("Wastage")){
									wastage+=ldt.getQtyminus();
								}else if(ldt.getLadgertype().equalsIgnoreCase("Purchase")){
									purchase+=ldt.getQtyplus();
								}else if(ldt.getLadgertype().equalsIgnoreCase("Sale")){
									salee+=ldt.getQtyminus();
								}else if(ldt.getLadgertype().equalsIgnoreCase("Adjust")){
									adjplus+=ldt.getQtyplus();
									adjminus+=ldt.getQtyminus();
								}
							}
						}
						
						lpbd.setAdjustcreditlad1(adjplus);
						lpbd.setAdjustdebitlad1(adjminus);
						
						lpbd.setOpeninglad1(opening);
						lpbd.setPurchaselad1(purchase);
						lpbd.setSalelad1(salee);
						lpbd.setWastagelad1(wastage);
						
						productSummaryList.add(lpbd);
					}
					
					if(productSummaryList.size()<=0){
						Toast.makeText(LadgerAllProductReport.this, "Data not available for this Date.", Toast.LENGTH_LONG).show();
						return;
					}
					
					// A new adapter over the same list replaces the old one so the list view
					// redraws with the refilled rows.
					adaptercategory = new LadgerListAdapter(cont, productSummaryList);
					lvsbcladger.setAdapter(adaptercategory);
					adaptercategory.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(cont, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}
	
	/**
	 * Stores the picked date and writes it in the same padded dd/MM/yyyy form as onCreate, so
	 * refresh compares against matching text.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = (monthOfYear);
			mDay = dayOfMonth;
			
			String mdaystr="";
			if(mDay<=9){
				mdaystr="0"+mDay;	
			}else{
				mdaystr=""+mDay;
			}
			
			edtladgerprddate.setText(new StringBuilder()
					.append(mdaystr).append("/").append(arrMonth[mMonth])
					.append("/").append(mYear));
		}
	};
	
	/**
	 * Offers CSV, Excel and Text. The Text choice also goes through generateCsvFile, so the .txt
	 * file has the same comma-separated content.
	 */
	private void exportLadgerCSV(LinearLayout exportButton) {
		exportButton.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				
				String state = Environment.getExternalStorageState();
				
				// Files are written only when external storage reports MEDIA_MOUNTED; otherwise an
				// info dialog is shown.
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					
					int s = productSummaryList.size();
					
					if (s > 0) {
						
						final CharSequence[] type = { "CSV", "Excel", "Text" };
						final String extStorageDirectoryMain = Environment
								.getExternalStorageDirectory().toString();
						// The folders are created one level at a time because the parent must
						// exist before the child; the mkdir results are ignored, so existing
						// folders are left as they are.
						File bonrixNewFolder = new File(
								extStorageDirectoryMain + "/FruitVegPOS");
						bonrixNewFolder.mkdir();
						
						final String extStorageDirectory = Environment
								.getExternalStorageDirectory().toString()
								+ "/FruitVegPOS";
						File myNewFolder = new File(extStorageDirectory+ "/ReportFolder");
						myNewFolder.mkdir();

						AlertDialog.Builder buil = new AlertDialog.Builder(cont);
						buil.setTitle("Select File Type");
						buil.setItems(type,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										// item is the index into type: 0 CSV, 1 Excel, 2 Text. The
										// file names are fixed, so each export replaces the
										// previous file of that kind.
										switch (item) {
										case 0:
											generateCsvFile(extStorageDirectory
													+ "/ReportFolder/ladgercsv.csv");
											break;

										case 1:
											try {
												generateExcelFile(extStorageDirectory
														+ "/ReportFolder/ladgerexcel.xls");
											} catch (HPSFException e) {
												e.printStackTrace();
												Toast.makeText(cont, "Export failed.", Toast.LENGTH_LONG).show();
											}
											break;

										case 2:
											generateCsvFile(extStorageDirectory
													+ "/ReportFolder/ladgertxt.txt");
											break;
										default:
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
									@Override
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

								@Override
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
	 * Turns each summary row into a list of strings with the same column order as the CSV export,
	 * then hands headers and rows to exportToExcel.
	 */
	protected void generateExcelFile(String fileName)
			throws HPSFException {
		
		// Every row is a list of Strings in the same column order as headers, because
		// exportToExcel casts each cell to String.
		ArrayList data = new ArrayList();
		ArrayList headers = new ArrayList();

		int s = productSummaryList.size();
		File file = new File(fileName);

		headers.add("Product ID");
		headers.add("Product Name");
		
		headers.add("Opening");
		headers.add("Adjust(+)");
		headers.add("Adjust(-)");
		headers.add("Wastage");
		headers.add("Purchase");
		headers.add("Sale");
		
		headers.add("Opening Balance");
		headers.add("Closing Balance");
		
		for (int i = 0; i < s; i++) {
			
			LadgerProductBeanDate sal = productSummaryList.get(i);

			ArrayList cells = new ArrayList();
			cells.add(""+sal.getLadgerpr_id1());
			cells.add(""+sal.getLadgerpr_name1());
			
			cells.add(""+sal.getOpeninglad1());
			cells.add(""+sal.getAdjustcreditlad1());
			cells.add(""+sal.getAdjustdebitlad1());
			cells.add(""+sal.getWastagelad1());
			cells.add(""+sal.getPurchaselad1());
			cells.add(""+sal.getSalelad1());
			
			cells.add(""+sal.getPropen_bal1());
			cells.add(""+sal.getPrclose_bal1());
			
			data.add(cells);
		}
		
		// The sheet is named "Test".
		exportToExcel("Test", headers, data, file);
		
	}
	
	/**
	 * Writes the headers into row 0 with centered cells, then writes each data list into the
	 * following rows starting at row 1, column by column from 0.
	 */
	private void exportToExcel(String sheetName, ArrayList headers,
			ArrayList data, final File outputFile) throws HPSFException {

		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(sheetName);

		int rowIdx = 0;
		short cellIdx = 0;
		HSSFRow hssfHeader = sheet.createRow(rowIdx);

		HSSFCellStyle cellStyle = wb.createCellStyle();
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		for (Iterator cells = headers.iterator(); cells.hasNext();) {
			HSSFCell hssfCell = hssfHeader.createCell(cellIdx++);
			hssfCell.setCellStyle(cellStyle);
			hssfCell.setCellValue((String) cells.next());
		}

		for (Iterator rows = data.iterator(); rows.hasNext();) {
			rowIdx++;
			ArrayList arrayRow = (ArrayList) rows.next();
			HSSFRow hssfRow = sheet.createRow(rowIdx);
			short rowCellIdx = 0;
			for (Iterator cells = arrayRow.iterator(); cells.hasNext();) {
				HSSFCell hssfCell = hssfRow.createCell(rowCellIdx++);
				hssfCell.setCellValue((String) cells.next());
			}
		}

		wb.setSheetName(0, sheetName);

		// The stream is closed in finally even if writing fails; the save dialog appears only
		// after a successful write.
		try {
			FileOutputStream outs = new FileOutputStream(outputFile);
			try {
				wb.write(outs);
			} finally {
				outs.close();
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n" + outputFile.getPath());
			alert.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			alert.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Sharing goes ahead only if the file exists; it sends a file Uri
							// through a chooser with the Excel MIME type.
							if (outputFile.exists()) {
								Intent intent = new Intent(
										Intent.ACTION_SEND);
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
		} catch (IOException e) {
			// A write failure is rethrown as HPSFException. The caller reports it, and no save
			// dialog appears in that case.
			throw new HPSFException(e.getMessage());
		}
	}
	
	/**
	 * Writes a header line and then one line per summary row, with fields joined by commas and
	 * lines ended by '\n', and then offers Close or Share.
	 */
	protected void generateCsvFile(final String exportFile) {
		
		try {

			int s = productSummaryList.size();

			final File gpxfile = new File(exportFile);
			// FileWriter replaces any file already at this path; it is closed in finally even if
			// an append fails.
			FileWriter writer = new FileWriter(exportFile);
			try {

			writer.append("Product ID");
			writer.append(',');
			writer.append("Product Name");
			writer.append(',');
			
			writer.append("Opening");
			writer.append(',');
			writer.append("Adjust(+)");
			writer.append(',');
			writer.append("Adjust(-)");
			writer.append(',');
			writer.append("Wastage");
			writer.append(',');
			writer.append("Purchase");
			writer.append(',');
			writer.append("Sale");
			writer.append(',');
			
			writer.append("Opening Balance");
			writer.append(',');
			writer.append("Closing Balance");
			writer.append('\n');
			
			for (int i = 0; i < s; i++) {
				
				LadgerProductBeanDate sal = productSummaryList.get(i);

				writer.append(""+sal.getLadgerpr_id1());
				writer.append(',');
				writer.append(""+sal.getLadgerpr_name1());
				writer.append(',');
				
				writer.append(""+sal.getOpeninglad1());
				writer.append(',');
				writer.append(""+sal.getAdjustcreditlad1());
				writer.append(',');
				writer.append(""+sal.getAdjustdebitlad1());
				writer.append(',');
				writer.append(""+sal.getWastagelad1());
				writer.append(',');
				writer.append(""+sal.getPurchaselad1());
				writer.append(',');
				writer.append(""+sal.getSalelad1());
				writer.append(',');
				
				writer.append(""+sal.getPropen_bal1());
				writer.append(',');
				writer.append(""+sal.getPrclose_bal1());
				
				writer.append('\n');
				
			}

			writer.flush();
			} finally {
				writer.close();
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n" + exportFile);
			alert.setPositiveButton("Close",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			alert.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Shares the written file as text through a chooser, but only if it
							// still exists.
							if (gpxfile.exists()) {
								Intent intent = new Intent(
										Intent.ACTION_SEND);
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
			// Any IOException, including failure to open the file, ends in a toast and no save
			// dialog.
			e.printStackTrace();
			Toast.makeText(cont, "Export failed.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Keeps a reference to the caller's list, not a copy, so getCount and getView always see its
	 * current contents.
	 */
	class LadgerListAdapter extends BaseAdapter {
		Context context;
		List<LadgerProductBeanDate> dashboardDetailItems;
		LayoutInflater inflater;

		public LadgerListAdapter(Context context,
				List<LadgerProductBeanDate> deviceList) {

			this.context = context;
			this.dashboardDetailItems = deviceList;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is not reused; the ten text
			// views follow the same column order as the exports.
			View view = inflater.inflate(R.layout.ladgerprddatehorizontallist, null);

			TextView textView111 = (TextView) view
					.findViewById(R.id.textView111);
			TextView textView222 = (TextView) view
					.findViewById(R.id.textView222);
			
			TextView textView333 = (TextView) view
					.findViewById(R.id.textView333);
			
			TextView textView444 = (TextView) view
					.findViewById(R.id.textView444);

			TextView textView555 = (TextView) view
					.findViewById(R.id.textView555);
			TextView textView666 = (TextView) view
					.findViewById(R.id.textView666);
			
			TextView textView777 = (TextView) view
					.findViewById(R.id.textView777);
			TextView textView888 = (TextView) view
					.findViewById(R.id.textView888);
			
			TextView textView999 = (TextView) view
					.findViewById(R.id.textView999);
			
			TextView textView1010 = (TextView) view
					.findViewById(R.id.textView1010);
			
			LadgerProductBeanDate vmpMessage = (LadgerProductBeanDate) dashboardDetailItems
					.get(position);

			textView111.setText(""+vmpMessage.getLadgerpr_id1());
			textView222.setText(""+vmpMessage.getLadgerpr_name1());
			
			textView333.setText(""+vmpMessage.getOpeninglad1());
			textView444.setText(""+vmpMessage.getAdjustcreditlad1());
			textView555.setText(""+vmpMessage.getAdjustdebitlad1());
			textView666.setText(""+vmpMessage.getWastagelad1());
			textView777.setText(""+vmpMessage.getPurchaselad1());
			textView888.setText(""+vmpMessage.getSalelad1());
			
			textView999.setText(""+vmpMessage.getPropen_bal1());
			textView1010.setText(""+vmpMessage.getPrclose_bal1());
			
			return view;
		}
	}
	
	/**
	 * Going back finishes this screen and starts OpeningStockActivity.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		Intent intent = new Intent(this, OpeningStockActivity.class);
		startActivity(intent);
	}
}
