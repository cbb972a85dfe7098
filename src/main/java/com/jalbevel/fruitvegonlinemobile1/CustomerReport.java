/*
 * Loads every stored customer record through DaoService, shows the records in a list, and lets the
 * user edit a record, upload one to a remote registration service, export the whole list as a CSV,
 * Excel or text file, and save a prefix value. onCreate first counts the records and passes that
 * count as the maximum for the find call, so the whole table lands in customerList. That list is
 * shared by the adapter, both exporters and the reload that follows an edit. The export button
 * checks storage, creates the report folders and sends the chosen file type to generateCsvFile or
 * generateExcelFile. An edit rebuilds the list and adapter, while an upload changes one row in
 * place.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.Customer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Report screen whose inflated layout is placed inside the base activity's container; the customer
 * list, the export handler and the row dialogs all read and replace the fields below.
 */
public class CustomerReport extends PocketClinicalBaseActivity {
	
	/**
	 * Root of the inflated report layout; the views looked up again after an edit are found
	 * through it.
	 */
	private LinearLayout salesByCat;
	private Context cont;
	private CustomerListAdapter adaptercategory;
	private ListView lvsbccustomer;
	private Button btnexportcustomer;
	private TextView tv_cid;
	ImageButton reportview;
	/**
	 * Tap counter for the orientation button; only its parity matters.
	 */
	int checkView=0;
	private String TAG="CustomerReport";
	/**
	 * Holds the records shown and exported. onCreate and the post-edit reload assign a new list
	 * object here, and the export code reads the field at click time, so it always sees the latest
	 * assignment.
	 */
	private List<Customer> customerList = new ArrayList<>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // Permits all operations on the UI thread, so the DAO queries here and the file writing
		 // in the export handlers do not raise StrictMode violations.
		 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		 StrictMode.setThreadPolicy(policy); 
		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The report layout is inflated without a parent, so it is given fill-parent layout params
		// before being added to dataContainer.
		salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.customerreport, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		salesByCat.setLayoutParams(params);
		dataContainer.addView(salesByCat);
		cont = this;

		DaoService.getInstance(CustomerReport.this);

        btnexportcustomer = (Button) salesByCat.findViewById(R.id.btnexportcustomer);
        // Only attaches the click listener. customerList is read when the button is tapped, so
        // loading the list after this call does not matter.
        exportCustomersCSV(btnexportcustomer);
		
		lvsbccustomer = (ListView) salesByCat.findViewById(R.id.lvsbccustomer);
		tv_cid = (TextView) salesByCat.findViewById(R.id.tv_cid);


		// The record count is fetched first and used as the find limit. With 25 stored customers,
		// maxrecord becomes 25 and find can return all 25 rows.
		long itemcount = (Long) DaoService.getInstance(cont).executeService(
				"Customer", "count", new Customer(), null);

		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);
		
		
		// Replaces the field with the list returned by find. The adapter built below wraps this
		// same list object.
		customerList = (List<Customer>) DaoService.getInstance(cont).executeService(
				"Customer", "find", new Customer(), countitem);
		
		
		
		

		adaptercategory = new CustomerListAdapter(cont, customerList);
		lvsbccustomer.setAdapter(adaptercategory);
		adaptercategory.notifyDataSetChanged();


		reportview = (ImageButton) salesByCat.findViewById(R.id.reportview);
		// Even counts give free rotation and the reportm icon; odd counts lock portrait and show
		// reportt. Trace: the first tap sees 0 and frees rotation, then the count becomes 1; the
		// second tap sees 1 and locks portrait.
		reportview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggle between unrestricted and portrait orientation
				if(checkView%2==0){
					setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					reportview.setImageResource(R.drawable.reportm);
				}else{
					setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					reportview.setImageResource(R.drawable.reportt);
				}
				checkView++;
				}
		});

		tv_cid.setOnClickListener(new View.OnClickListener() {
			// A new dialog is built on every tap, and this field lets the OK and Cancel listeners
			// below dismiss the one currently shown.
			Dialog dialogcid;
			@Override
			public void onClick(View arg0) {



				dialogcid = new Dialog(CustomerReport.this);
				dialogcid.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialogcid.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View cidDialogView = inflater.inflate(R.layout.ciddialog, null);
				dialogcid.setContentView(cidDialogView);
				dialogcid.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				dialogcid.show();

				final EditText editTextdisc = (EditText) dialogcid.findViewById(R.id.editTextdisc);
				final Button btnok = (Button) dialogcid.findViewById(R.id.btnok);
				Button btncancel = (Button) dialogcid
						.findViewById(R.id.btncancel);
				// Pre-fills the stored PREFIX. If reading it throws, the fixed literal below is
				// shown instead.
				try {
					editTextdisc.setText(SharedPrefrenceManager.getString(CustomerReport.this, SharedPrefrenceManager.PREFIX));
				}catch (Exception e)
				{
					editTextdisc.setText("BNRX00");
				}
				btncancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogcid.dismiss();
					}
				});

				btnok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The length is checked on the raw text, while the saved value is trimmed.
						// Input made only of spaces therefore passes this check and is saved as an
						// empty string.
						if (editTextdisc.getText().length() <= 0) {
							Toast.makeText(CustomerReport.this, "Enter Valid Prefix...",
									Toast.LENGTH_SHORT).show();
							return;
						} else {

							SharedPrefrenceManager.setString(CustomerReport.this, SharedPrefrenceManager.PREFIX, editTextdisc.getText().toString().trim());

							dialogcid.dismiss();
						}
					}
				});

			}
		});

	}






	/**
	 * Wires the export button. On each tap it checks external storage, checks that the list is not
	 * empty, creates the output folders and then asks for a file type. Each type writes a fixed
	 * file name, so a later export of the same type overwrites the earlier file.
	 */
	private void exportCustomersCSV(Button exportButton) {
		exportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String state = Environment.getExternalStorageState();
				// Writing needs mounted external storage; in any other state only the explanatory
				// alert is shown.
				if (Environment.MEDIA_MOUNTED.equals(state)) {

					int s = customerList.size();

					// An empty list produces the "no records" alert instead of an empty file.
					if (s > 0) {

						final CharSequence[] type = { "CSV", "Excel", "Text" };

						final String extStorageDirectoryMain = Environment
								.getExternalStorageDirectory().toString();
						File bonrixNewFolder = new File(extStorageDirectoryMain
								+ "/FruitVegPOS");
						// mkdir creates only one level, so the parent folder must be made before
						// ReportFolder inside it. A false return, for example when the folder
						// already exists, is ignored.
						bonrixNewFolder.mkdir();

						final String extStorageDirectory = Environment
								.getExternalStorageDirectory().toString()
								+ "/FruitVegPOS";
						File myNewFolder = new File(extStorageDirectory
								+ "/ReportFolder");
						myNewFolder.mkdir();

						AlertDialog.Builder buil = new AlertDialog.Builder(cont);
						buil.setTitle("Select File Type");

						buil.setItems(type, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int item) {

								// The item index follows the type array: 0 is CSV, 1 is Excel and
								// 2 is Text. Text reuses the CSV writer with a .txt name, so its
								// content is comma-separated too.
								switch (item) {
									case 0:
										
										generateCsvFile(extStorageDirectory
												+ "/ReportFolder/customercsv.csv");

										break;

									case 1:
										
										try {
											generateExcelFile(extStorageDirectory
													+ "/ReportFolder/customerexcel.xls");
										} catch (HPSFException e) {
											e.printStackTrace();
											Toast.makeText(cont, "Excel export failed", Toast.LENGTH_LONG).show();
										}

										break;

									case 2:
										
										generateCsvFile(extStorageDirectory
												+ "/ReportFolder/customertxt.txt");

										break;

								}
							}
						});
						AlertDialog alrt = buil.create();
						alrt.show();

					} else {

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
					AlertDialog.Builder alert = new AlertDialog.Builder(cont);

					alert.setTitle("Sorry!!!");
					alert.setMessage("External Memory card is not available for usage.");

					// The listener is empty; the AlertDialog still closes itself when its button
					// is pressed.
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
	 * Turns each customer into a row of five strings matching the five headers, then hands both
	 * lists to exportToExcel. Values are joined with "" before being stored, so a null field is
	 * written as the text "null".
	 */
	protected void generateExcelFile(String exportFile) throws HPSFException {

		ArrayList data = new ArrayList();

		ArrayList headers = new ArrayList();

		int s = customerList.size();

		final File excelFile = new File(exportFile);

		headers.add("Customer ID");
		headers.add("Customer Name");
		headers.add("Customer Mobile No");
		headers.add("Area");
		headers.add("Pincode");
		
		

		for (int i = 0; i < s; i++) {
			Customer sal = customerList.get(i);

			ArrayList cells = new ArrayList();

			cells.add("" + sal.getId());
			cells.add("" + sal.getCustNamenew());
			cells.add("" + sal.getCustMobilenew());
			cells.add("" + sal.getAreaNew());
			cells.add("" + sal.getPincodeNew());
			
			

			data.add(cells);
		}
		// The sheet is named "Test", and exportToExcel writes it to the given file.
		exportToExcel("Test", headers, data, excelFile);

	}

	/**
	 * Writes the headers into row 0 with a centered style, then writes one row per data list
	 * starting at row 1, with the cells placed left to right. Every header and cell must be a
	 * String, or the casts below throw. After saving, it shows an alert whose Share button sends
	 * the file.
	 */
	private void exportToExcel(String sheetName, ArrayList headers,
								 ArrayList data, final File outputFile) throws HPSFException {
		final HSSFWorkbook wb = new HSSFWorkbook();
		
		
		final HSSFSheet sheet = wb.createSheet(sheetName);
		int rowIdx = 0;// ROW INDEX
		// The cell index is a short because createCell is called with it here; it restarts at 0
		// for each data row.
		short cellIdx = 0;// CELL INDEX
		
		final HSSFRow hssfHeader;
		hssfHeader = sheet.createRow(rowIdx);
		HSSFCellStyle cellStyle = wb.createCellStyle();
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);// ALIGN_CENTER

		for (Iterator iterator = headers.iterator(); iterator.hasNext();) {

			String header = (String) iterator.next();

			HSSFCell hssfCell = hssfHeader.createCell(cellIdx++);
			hssfCell.setCellStyle(cellStyle);
			hssfCell.setCellValue(header);
		}
		rowIdx = 1;
		HSSFRow hssfRow;
		
	
		for (Iterator iterator = data.iterator(); iterator.hasNext();) {
			
			ArrayList list = (ArrayList) iterator.next();
			hssfRow = sheet.createRow(rowIdx++);
			// Resetting here keeps every data row aligned under the header columns.
			cellIdx = 0;
			
			for (Iterator cellIterator = list.iterator(); cellIterator
					.hasNext();) {
				
				String tvChar = (String) cellIterator.next();
				HSSFCell hssfCell = hssfRow.createCell(cellIdx++);
				hssfCell.setCellValue(tvChar);
			}
			
		}
		wb.setSheetName(0, sheetName);

		try {
			FileOutputStream outs;

			// Opening the stream truncates any existing file, and the finally block closes it even
			// if the write fails.
			outs = new FileOutputStream(outputFile);

			try {
				wb.write(outs);
			} finally {
				outs.close();
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n/mnt/sdcard/FruitVegPOS/ReportFolder/customerexcel.xls");
			alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();

				}
			});

			// /// sharing the report/////

			alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// Sharing is offered only when the file exists; it sends a file Uri as a
					// stream with the Excel MIME type through a chooser.
					if (outputFile.exists()) {

						Intent intent = new Intent(Intent.ACTION_SEND);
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

			// Converts the IOException into the checked HPSFException this method declares,
			// keeping only its message.
			throw new HPSFException(e.getMessage());
		}

	}

	/**
	 * Writes a header line and then one comma-separated line per customer to the given path. The
	 * name and area go through Utility.csvField; the ID, mobile and pincode are written as they
	 * are. On success it shows the saved path with a Share option. On an IOException it shows a
	 * toast instead of the alert.
	 */
	protected void generateCsvFile(String exportFile) {
		try {
			int s = customerList.size();

			final File gpxfile = new File(exportFile);

			// FileWriter truncates an existing file at this path, so each export starts fresh.
			final FileWriter writer = new FileWriter(exportFile);
			try {

			writer.append("Customer ID");
			writer.append(',');
			writer.append("Customer Name");
			writer.append(',');
			writer.append("Customer Mobile No");
			writer.append(',');
			writer.append("Area");
			writer.append(',');
			writer.append("Pincode");
			writer.append('\n');

			for (int i = 0; i < s; i++) {
				Customer sal = customerList.get(i);

				writer.append("" + sal.getId());
				writer.append(',');
				writer.append(Utility.csvField("" + sal.getCustNamenew()));
				writer.append(',');
				writer.append("" + sal.getCustMobilenew());
				writer.append(',');
				writer.append(Utility.csvField("" + sal.getAreaNew()));
				writer.append(',');
				writer.append("" + sal.getPincodeNew());
				writer.append('\n');

			}

			// Flushes inside the try so the data is written before the close in finally. If a
			// write fails, the finally still closes the writer and the exception reaches the catch
			// below.
			writer.flush();
			} finally {
				writer.close();
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n" + exportFile);
			alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();

				}
			});

			// /// sharing the report/////

			alert.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							if (gpxfile.exists()) {

								Intent intent = new Intent(Intent.ACTION_SEND);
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
			// A failure in opening, writing or closing lands here, so no "File Save" alert appears
			// for a failed export.
			e.printStackTrace();
			Toast.makeText(cont, "Export failed", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Back closes this screen and opens SellActivity as a new activity start.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent sellIntent = new Intent(CustomerReport.this,
				SellActivity.class);
		startActivity(sellIntent);
	}

	/**
	 * Adapter over the list reference passed in; it keeps no copy, so changes to that list object
	 * show up after notifyDataSetChanged.
	 */
	class CustomerListAdapter extends BaseAdapter {
		Context context;
		List<Customer> dashboardDetailItems;
		LayoutInflater inflater;

		public CustomerListAdapter(Context ctx, List<Customer> deviceList) {
			context = ctx;
			dashboardDetailItems = deviceList;
			inflater = (LayoutInflater) ctx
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
			// The position is used as the ID because the rows carry no separate stable key.
			return position;
		}

		/**
		 * Recycles row views through the ViewHolder tag and binds one customer's fields. Both
		 * branches of each conditional set their views, so a recycled row never keeps the previous
		 * customer's state. It also attaches fresh edit and upload listeners that capture this
		 * row's position and customer.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.customerhorizontallist, null);
				holder = new ViewHolder();

				holder.textView111 = (TextView) convertView.findViewById(R.id.textView111);
				holder.textView222 = (TextView) convertView.findViewById(R.id.textView222);
				holder.textView333 = (TextView) convertView.findViewById(R.id.textView333);
				holder.textView444 = (TextView) convertView.findViewById(R.id.textView444);
				holder.textView555 = (TextView) convertView.findViewById(R.id.textView555);
				holder.textView666 = (TextView) convertView.findViewById(R.id.textView666);
				holder.textView777 = (TextView) convertView.findViewById(R.id.textView777);
				holder.textView888 = (TextView) convertView.findViewById(R.id.textView888);
				holder.btnuploadcust = (Button) convertView.findViewById(R.id.btnuploadcust1);
				holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
				holder.rltvmain = (LinearLayout) convertView.findViewById(R.id.rltvmain);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Customer vmpMessage = dashboardDetailItems.get(position);

			Log.e(TAG, "vmpMessage disocunt  " +vmpMessage.getCUSTOMERDiscountnew() );

			
			holder.textView111.setText(""+vmpMessage.getId());
			holder.textView222.setText(""+vmpMessage.getCustNamenew());
			holder.textView333.setText(""+vmpMessage.getCustMobilenew());
			holder.textView444.setText(""+vmpMessage.getAreaNew());
			holder.textView555.setText(""+vmpMessage.getPincodeNew());
			
			// The discount is shown with a " %" suffix; the other fields are joined with "" so a
			// null value appears as "null".
			holder.textView666.setText(vmpMessage.getCUSTOMERDiscountnew()+" %");
			holder.textView777.setText(""+vmpMessage.getCUSTOMERIdnew());
			
			// The upload flag is compared case-insensitively. Only "Yes" hides the upload button,
			// and any other value shows it.
			if (vmpMessage.getCustupldNew().equalsIgnoreCase("Yes")) {
				holder.textView888.setText("Yes");
				holder.btnuploadcust.setVisibility(View.GONE);
			} else {
				holder.textView888.setText("No");
				holder.btnuploadcust.setVisibility(View.VISIBLE);
			}

			// Opens a cancelable dialog pre-filled with this customer's values.
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

							Dialog viewdialogEdit = new Dialog(cont);
							viewdialogEdit.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							viewdialogEdit.requestWindowFeature(Window.FEATURE_NO_TITLE);
							LayoutInflater dialogInflater = (LayoutInflater) cont.getSystemService(LAYOUT_INFLATER_SERVICE);
							View editDialogView = dialogInflater.inflate(R.layout.dialog_edit, null);
							viewdialogEdit.setContentView(editDialogView);
							viewdialogEdit.setCancelable(true);
							viewdialogEdit.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							viewdialogEdit.show();

							final EditText edtusername = (EditText) viewdialogEdit.findViewById(R.id.edtusername);
							final EditText edtusernumber = (EditText) viewdialogEdit.findViewById(R.id.edtusernumber);
							final EditText edtuserArea = (EditText) viewdialogEdit.findViewById(R.id.edtuserArea);
							final EditText edtuserPincode = (EditText) viewdialogEdit.findViewById(R.id.edtuserPincode);
							final EditText edtuserDiscount = (EditText) viewdialogEdit.findViewById(R.id.edtuserDiscount);
							final EditText edtusercustID = (EditText) viewdialogEdit.findViewById(R.id.edtusercustID);
							Button btnloginok = (Button) viewdialogEdit.findViewById(R.id.btnloginok);
							Button btnlogincancel = (Button) viewdialogEdit.findViewById(R.id.btnlogincancel);

							edtusername.setText(vmpMessage.getCustNamenew());
							edtusernumber.setText(vmpMessage.getCustMobilenew());
							edtuserArea.setText(vmpMessage.getAreaNew());
							edtuserPincode.setText(vmpMessage.getPincodeNew());
							edtuserDiscount.setText(vmpMessage.getCUSTOMERDiscountnew());
							edtusercustID.setText(vmpMessage.getCUSTOMERIdnew());



					// Builds a new Customer with the same ID and the trimmed edited values, and
					// copies the upload flag unchanged. That record is then passed to the DAO
					// "update" call.
					btnloginok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Customer customer = new Customer();
							customer.setId(vmpMessage.getId());
							customer.setCustNamenew(edtusername.getText().toString().trim());
							customer.setCustMobilenew(edtusernumber.getText().toString().trim());
							customer.setAreaNew(edtuserArea.getText().toString().trim());
							customer.setPincodeNew(edtuserPincode.getText().toString().trim());
							customer.setCUSTOMERDiscountnew(edtuserDiscount.getText().toString().trim());
							customer.setCUSTOMERIdnew(edtusercustID.getText().toString().trim());
							customer.setCustupldNew(vmpMessage.getCustupldNew());

							try {
								// On failure the dialog closes and the method returns early, so
								// the list reload below does not run.
								DaoService.getInstance(ProductMain.cont).executeService(
										"Customer", "update", customer, null);
								Toast.makeText(CustomerReport.this, "Customer Information Updated Successfully...!!!", Toast.LENGTH_SHORT).show();
								viewdialogEdit.dismiss();
							} catch (Exception e) {
								Toast.makeText(CustomerReport.this, "Customer Information  Not Updated, Please try again..!!!", Toast.LENGTH_SHORT).show();
								viewdialogEdit.dismiss();
								Log.e(TAG, "Exception  Update "+e);
								return;
							}

								// Reload the customer list after the update
								try {
									DaoService.getInstance(cont);

									// The current adapter wraps this same list object, so clearing
									// it also empties the rows on screen until the new adapter is
									// set below.
									customerList.clear();

									btnexportcustomer = (Button) salesByCat.findViewById(R.id.btnexportcustomer);
									// Re-attaches the export listener. Because that listener reads
									// customerList at click time, it sees the reloaded list.
									exportCustomersCSV(btnexportcustomer);

									lvsbccustomer = (ListView) salesByCat.findViewById(R.id.lvsbccustomer);

									// The reload repeats the count-then-find sequence from
									// onCreate. Any exception in this block is swallowed, leaving
									// whatever list state was reached.
									long itemcount = (Long) DaoService.getInstance(cont).executeService(
											"Customer", "count", new Customer(), null);

									ExtraParams countitem = new ExtraParams();
									countitem.setMaxrecord(itemcount);


									customerList = (List<Customer>) DaoService.getInstance(cont).executeService(
											"Customer", "find", new Customer(), countitem);



									adaptercategory = new CustomerListAdapter(cont, customerList);
									lvsbccustomer.setAdapter(adaptercategory);
									adaptercategory.notifyDataSetChanged();
								}catch (Exception e)
								{

								}

						}
					});

					btnlogincancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							viewdialogEdit.dismiss();
						}
					});

				}
			});

			holder.btnuploadcust.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// An empty company ID from the default preferences is treated as not logged
					// in, and the upload is refused with a toast.
					final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
					final String custid = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");

					if (custid.length() > 0) {


						final Customer vmpMessage = dashboardDetailItems.get(position);

						// Each angle-bracket placeholder in this template is replaced in turn.
						// <cmob> appears twice and replaceAll fills both, so the mobile number is
						// sent as both mobileno and password. <carea> fills both the address and
						// city fields.
						final String parameters = new String("http://pos.example:8082/registercustomer?customer_name=<cname>&mobileno=<cmob>&email=NA&password=<cmob>&shipping_address=<carea>&city=<carea>&zipcode=<cpincode>&company_id=<cid>");

						// URLEncoder.encode with one argument uses the platform default charset.
						// The company ID below is inserted without encoding.
						String urlWithName = parameters.replaceAll("<cname>",
								URLEncoder.encode(vmpMessage.getCustNamenew()));

						String urlWithMobile = urlWithName.replaceAll("<cmob>",
								URLEncoder.encode(vmpMessage.getCustMobilenew()));

						String urlWithArea = urlWithMobile.replaceAll("<carea>",
								URLEncoder.encode(vmpMessage.getAreaNew()));
						String urlWithPincode = urlWithArea.replaceAll("<cpincode>",
								URLEncoder.encode(vmpMessage.getPincodeNew()));

						String urlWithCompanyId = urlWithPincode.replaceAll("<cid>",
								custid);


						final String fnlurl = urlWithCompanyId;

						final ProgressDialog progressDialog = new ProgressDialog(cont);
						progressDialog.setMessage("Please Wait...");
						progressDialog.show();

						// / GETTING RESPONSE FROM SERVER/////

						new Thread() {
							// Written by run on the worker thread and read by the handler after
							// the message arrives.
							String resp = "";

							@Override
							public void run() {

								try {
									// The GET runs off the UI thread. Any exception replaces the
									// response with an error text, so the toast below always has
									// something to show.
									resp = CustomHttpClient.executeHttpGet(fnlurl);
									System.out.println("Response----" + resp);

								} catch (Exception e) {
									resp = "Error to Upload Customer. Please try later.";
									e.printStackTrace();
								}

								Message grpresp = Message.obtain();
								grpresp.what = 2;
								String grptext = "done";
								Bundle b = new Bundle();
								b.putString("text", grptext);
								grpresp.setData(b);
								// Only the what code of 2 selects the handling branch.
								responseHandler.sendMessage(grpresp);

							}

							// This field is initialised when the thread object is constructed in
							// the click handler on the UI thread. The handler therefore binds to
							// the main looper, and handleMessage can safely touch dialogs and the
							// adapter.
							private Handler responseHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);

									switch (msg.what) {
										case 2:
											progressDialog.dismiss();
											// The upload counts as successful when the response
											// contains "success" in any letter case. Only then is
											// the record marked "Yes" and saved through the DAO.
											if (resp.toLowerCase().contains(
													"success")) {

												try {

													vmpMessage.setCustupldNew("Yes");
													DaoService.getInstance(cont).executeService("Customer", "update", vmpMessage, null);

													vmpMessage.setCustupldNew("Yes");
													// Rebinding hides this row's upload button, because
													// the flag on the shared record object now reads
													// "Yes".
													notifyDataSetChanged();

												} catch (Exception e) {

												}

											}

											// The raw response or error text is shown whether or
											// not the upload succeeded.
											Toast.makeText(cont, resp, Toast.LENGTH_LONG).show();

											break;

										default:
											break;
									}
								}
							};

						}.start();

					} else {
						Toast.makeText(cont, "You do not Login. Please Login first then Customer will be Upload.",
								Toast.LENGTH_LONG).show();
					}


				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views so a recycled row skips the findViewById lookups.
		 */
		public class ViewHolder {

			public TextView textView111, textView222, textView333, textView444, textView555, textView666, textView777,textView888;

			public Button btnuploadcust,btn_edit;
			public LinearLayout rltvmain;
		}
	}

}
