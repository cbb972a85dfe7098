/*
 * Shows every stored purchase in a list, lets the user open any purchase's line items in a
 * full-screen dialog, and exports the purchase list to a CSV, Excel or text file on external
 * storage. onCreate asks DaoService for a count and then for that many purchases, keeps them in
 * purchaseList, and hands that list to PurchaseListAdapter. The export button's listener reads
 * purchaseList when tapped and sends it to generateCsvFile or generateExcelFile, which then offer
 * to share the file. Both writers and the list rows use the same four columns: date, bill ID,
 * total and vendor name.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.Purchase;
import com.jalbevel.fruitvegonlinemobile1.model.PurchaseProduct;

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

public class PurchaseReport extends PocketClinicalBaseActivity{
	private LinearLayout salesByCat;
	private Button btnexportcustomer;
	private ListView lvsbccustomer;
	private PurchaseListAdapter adaptercategory;
	private Context cont;
	private List<Purchase> purchaseList=new ArrayList<Purchase>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permitting everything in StrictMode lets the DAO calls and file writes in this activity
		// run on the main thread without StrictMode flagging them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so it gets no layout params from a container;
		// they are set on the next lines before it is added.
		salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.purchasereport, null);

		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		salesByCat.setLayoutParams(LP);

		// dataContainer comes from the base activity; this report's layout is placed inside it.
		dataContainer.addView(salesByCat);
		cont = this;
		DaoService.getInstance(this);
		
		
        btnexportcustomer = (Button) salesByCat.findViewById(R.id.btnexportvendor);
		// The listener reads purchaseList when it is clicked, not when it is attached, so it sees
		// the list loaded further down.
		exportPurchasesCSV(btnexportcustomer);
		
		lvsbccustomer = (ListView) salesByCat.findViewById(R.id.lvsbcvendor);
				// The count is unboxed from the Long the service returns and passed as the max
				// record for the find call, so the query asks for as many purchases as the count
				// reported, e.g. a count of 37 gives a limit of 37.
				long record=(Long) DaoService.getInstance(cont).executeService("Purchase","count",new Purchase(),null);
				ExtraParams exxp=new ExtraParams();
				exxp.setMaxrecord(record);
				// This replaces the empty list the field started with; the adapter below and the
				// export listener both read this field.
				purchaseList=(List<Purchase>) DaoService.getInstance(cont).executeService("Purchase","find",new Purchase(),exxp);
		adaptercategory = new PurchaseListAdapter(cont, purchaseList);
		lvsbccustomer.setAdapter(adaptercategory);
        adaptercategory.notifyDataSetChanged();
		
	}
	
	/**
	 * Tapping the button runs a chain of checks: external storage must be mounted, then
	 * purchaseList must have at least one entry, and only then does the file-type picker appear.
	 */
	private void exportPurchasesCSV(Button buttonn) {
		buttonn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String state = Environment.getExternalStorageState();
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							
							
							int s = purchaseList.size();
							if (s > 0) {
								// The order of these labels is the index the picker passes as
								// which: 0 is CSV, 1 is Excel, 2 is Text.
								CharSequence colors[] = new CharSequence[] {
										"CSV", "Excel", "Text" };
								String extStorageDirectorymain = Environment
										.getExternalStorageDirectory().toString();
								File oldFolder = new File(
										extStorageDirectorymain + "/FruitVegPOS");
								// mkdir makes only one directory level, so FruitVegPOS is created
								// before ReportFolder inside it; the call just returns false when
								// the folder already exists.
								oldFolder.mkdir();

								final String extStorageDirectory = Environment
										.getExternalStorageDirectory().toString()
										+ "/FruitVegPOS";
								File folder = new File(extStorageDirectory
										+ "/ReportFolder");
								folder.mkdir();
								AlertDialog.Builder builder = new AlertDialog.Builder(
										cont);
								builder.setTitle("Select File Type");
								builder.setItems(colors,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													generateCsvFile(extStorageDirectory
															+ "/ReportFolder/purchasecsv.csv");
													break;
												case 1:
													// generateExcelFile reports write failures as
													// HPSFException, so the toast here is the only sign
													// to the user that the Excel export failed.
													try {
														generateExcelFile(extStorageDirectory
																+ "/ReportFolder/purchaseexcel.xls");
													} catch (HPSFException e) {
														e.printStackTrace();
														Toast.makeText(cont, "Export failed.", Toast.LENGTH_LONG).show();
													}
													break;
												case 2:
													// The Text option uses the CSV writer too; only the
													// file name and extension differ, so the .txt file
													// holds comma-separated lines.
													generateCsvFile(extStorageDirectory
															+ "/ReportFolder/purchasetxt.txt");
													break;

												default:
													break;
												}
											}
										});
								AlertDialog alrt = builder.create();
								alrt.show();

							} else {
								// Shown when the load in onCreate returned no purchases.
								android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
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
							android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
									cont);
							alert.setTitle("Sorry!!!");
							alert.setMessage("External Memory card is not available for usage.");

							// The OK listener does nothing, but clicking an AlertDialog button
							// still closes the dialog.
							alert.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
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
	 * Builds one list of strings for the headings and one per purchase, in the same column order,
	 * then hands them to exportToExcel with the sheet name "Test".
	 */
	protected void generateExcelFile(String fileNamefnl) throws HPSFException {
		ArrayList<Object> allList = new ArrayList<Object>();
		ArrayList<String> rowData = null;
		ArrayList<String> headings = null;

		int s = purchaseList.size();
		File outfil = new File(fileNamefnl);

		headings = new ArrayList<String>();
		headings.add("Purchase Date");
		headings.add("Purchase Bill-ID");
		headings.add("Purchase Total");
		headings.add("Vendor Name");
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		for (int i = 0; i < s; i++) {

			rowData = new ArrayList<String>();
			
			Purchase  sal  = purchaseList.get(i);

			// The date pattern gives day/month/four-digit year and 24-hour time, matching the CSV
			// and the on-screen list.
			rowData.add(df.format(sal.getPaymentDatep()) + "");
			rowData.add(sal.getBillidp() + "");
			rowData.add(sal.getGrandTotalp() + "");
			// Each value goes into its own cell, so unlike the CSV writer no field escaping is
			// applied to the vendor name.
			rowData.add(sal.getVendorForeignp().getVendNamenew() + "");
			allList.add(rowData);
		}
		exportToExcel("Test", headings, allList, outfil);
	}

	/**
	 * Writes the headings as centered cells in row 0 and each inner list as a row from row 1 down,
	 * writes the workbook to outputFile, and then shows a save dialog with a share option. An
	 * IOException is rethrown as HPSFException so the caller has one exception type to catch.
	 */
	private void exportToExcel(String sheetName, ArrayList Headings,
			ArrayList sheetData, File outputFile) throws HPSFException {

		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(sheetName);

		int rowIdx = 0;
		// One column counter serves both the header row and the data rows; it is reset for each
		// data row below.
		short cellIdx = 0;

		HSSFRow hssfHeader = sheet.createRow(rowIdx);
		HSSFCellStyle cellStyle = wb.createCellStyle();
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		for (Iterator<String> cellIterator = Headings.iterator(); cellIterator
				.hasNext();) {
			HSSFCell hssfCell = hssfHeader.createCell(cellIdx++);
			hssfCell.setCellStyle(cellStyle);
			hssfCell.setCellValue((String) cellIterator.next());
		}

		// Data rows start directly below the single header row.
		rowIdx = 1;

		for (Iterator<ArrayList> iterator = sheetData.iterator(); iterator
				.hasNext();) {
			ArrayList<String> aList = (ArrayList<String>) iterator.next();

			HSSFRow hssfRow = sheet.createRow(rowIdx++);
			// Resetting the column makes every data row start again at the first column.
			cellIdx = 0;
			for (Iterator<String> cellIterator = aList.iterator(); cellIterator
					.hasNext();) {
				HSSFCell hssfCell = hssfRow.createCell(cellIdx++);
				hssfCell.setCellValue((String) cellIterator.next());
			}
		}

		wb.setSheetName(0, sheetName);
		try {
			FileOutputStream outs = new FileOutputStream(outputFile);
			try {
				wb.write(outs);
			} finally {
				outs.close();
			}

			android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
					cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n"
					+ "/mnt/sdcard/FruitVegPOS/ReportFolder/purchaseexcel.xls");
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
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Sharing is offered only if the file is on disk; the chooser lets the
							// user pick which app receives it as an Excel attachment.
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

		} catch (IOException e) {
			// Only the message text of the IOException is kept in the new exception.
			throw new HPSFException(e.getMessage());
		}

	}
	
	/**
	 * Writes one header line and one comma-separated line per purchase to the given path, then
	 * shows a dialog with the path and a share button. Only the vendor name is passed through
	 * Utility.csvField; the date, bill ID and total are written as they are.
	 */
	protected void generateCsvFile(String exportFilenm) {
		try {
			int s = purchaseList.size();
			
			// This File is kept only for the existence check in the share button; the writer opens
			// the same path itself.
			File exportedfile = new File(exportFilenm);
			FileWriter writer = new FileWriter(exportFilenm);
			try {
			writer.append("Purchase Date");
			writer.append(',');
			writer.append("Purchase Bill-ID");
			writer.append(',');
			writer.append("Purchase Total");
			writer.append(',');
			writer.append("Vendor Name");
			writer.append('\n');
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			for (int i = 0; i < s; i++) {

				Purchase  sal  = purchaseList.get(i);

				writer.append(df.format(sal.getPaymentDatep()) + "");
				writer.append(',');
				writer.append(sal.getBillidp() + "");
				writer.append(',');
				writer.append(sal.getGrandTotalp() + "");
				writer.append(',');
				writer.append(Utility.csvField(sal.getVendorForeignp().getVendNamenew() + ""));
				writer.append('\n');
			}

			// Flushing before close pushes the buffered text to the file before the success dialog
			// is shown.
			writer.flush();
			} finally {
				writer.close();
			}
			android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
					cont);
			alert.setTitle("File Save...");
			// The message shows the path actually written, so it reads correctly for both the .csv
			// and the .txt export.
			alert.setMessage("File is saved at:-\n" + exportFilenm);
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
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (exportedfile.exists()) {
								Intent intent = new Intent(
										android.content.Intent.ACTION_SEND);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(exportedfile));
								// A text MIME type is used for both the CSV and the text export.
								intent.setType("text/*");
								startActivity(Intent.createChooser(intent,
										"Share Report via"));
							}
							dialog.dismiss();
						}
					});
			alert.show();
		} catch (IOException e) {
			// A write failure prints a stack trace and tells the user in a toast.
			e.printStackTrace();
			Toast.makeText(cont, "Export failed.", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Leaving the report finishes this activity and starts PurchaseActivity in its place.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		Intent intent = new Intent(this, PurchaseActivity.class);
		startActivity(intent);
	}

	/**
	 * List adapter over the purchase list it is given; it holds that list reference rather than a
	 * copy. Each row shows one purchase, and its button turns that purchase's products into
	 * StockBeanPurchaseItemDetail entries and shows them in a dialog through
	 * PurchaseProductListAdapter.
	 */
	class PurchaseListAdapter extends BaseAdapter {

		Context context;
		List<Purchase> dashboardDetailItems;
		LayoutInflater inflater;

		public PurchaseListAdapter(Context ctx,
				List<Purchase> deviceList) {
			this.context = ctx;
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
			return (Object) dashboardDetailItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the item ID.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call; the view passed in by the ListView is not
			// reused.
			view = inflater.inflate(R.layout.purchasehorizontallist, null);
			final TextView textView111 = (TextView) view
					.findViewById(R.id.textView111);
			final TextView textView222 = (TextView) view
					.findViewById(R.id.textView222);
			final TextView textView333 = (TextView) view
					.findViewById(R.id.textView333);
			TextView textView444 = (TextView) view
					.findViewById(R.id.textView444);
			Button btnprevprd=(Button) view
					.findViewById(R.id.btnprevprd);
			//These things are for each row of the List View
			final Purchase  vmpMessage = dashboardDetailItems.get(position);
			// The date shown here uses the same pattern as both export files.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			textView111.setText(df.format(vmpMessage.getPaymentDatep())+ "");
			textView222.setText(vmpMessage.getBillidp() + "");
			textView333.setText(vmpMessage.getGrandTotalp() + "");
			textView444.setText(vmpMessage.getVendorForeignp().getVendNamenew() + "");
			
			
			btnprevprd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						PurchaseProductListAdapter productAdapter; 
					    PurchaseProduct saleProduct;
					    StockBeanPurchaseItemDetail billitem;
					    List<StockBeanPurchaseItemDetail> itemDetailList = new ArrayList<StockBeanPurchaseItemDetail>();
						// Each PurchaseProduct is copied field by field into a
						// StockBeanPurchaseItemDetail, with the category name taken from the
						// product's linked category.
						Iterator<PurchaseProduct> iteprod = vmpMessage.getPurchaseProductCollection().iterator();
						while(iteprod.hasNext()){
							saleProduct = iteprod.next();
							billitem=new StockBeanPurchaseItemDetail();
							billitem.setSbItemId(saleProduct.getPpitmidd());
							billitem.setSbItemshortName(saleProduct.getPitemName());
							billitem.setCategoryName(saleProduct.getPcatForeign().getCategoryName());
							billitem.setSbItemQty(saleProduct.getPitemQty());
							billitem.setSbbaseunit(saleProduct.getPitmbaseunt());
							billitem.setSbItemPrice(saleProduct.getPitemPrice());
							billitem.setSbItemTotalPrice(saleProduct.getPitemTtlPrice());
							itemDetailList.add(billitem);
							
						}//end of while loop
						// A purchase with no products gets a short toast instead of an empty
						// dialog.
						if (itemDetailList.size() > 0) {
							Dialog detailDialog = new Dialog(PurchaseReport.this);
						    detailDialog.getWindow();
						    // Window features must be requested before setContentView, so removing
						    // the title comes first.
						    detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						    detailDialog.setContentView(R.layout.purchasedetailsreport);
						    // Setting the window size after the content is set makes the dialog
						    // fill the screen.
						    detailDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						    TextView textpurchasetitle = (TextView) detailDialog.findViewById(R.id.textpurchasetitle);
							ListView lvsbcpurdetail = (ListView) detailDialog.findViewById(R.id.lvsbcpurdetail);
							detailDialog.setCancelable(true);
							SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
							// The title reads as date, bill ID and vendor name joined by " - ",
							// then the grand total on a second line.
							textpurchasetitle.setText(df.format(vmpMessage.getPaymentDatep())+" - "
			                                          +vmpMessage.getBillidp()+" - "
					                                  +vmpMessage.getVendorForeignp().getVendNamenew()
					                                   +"\nGrand Total = "+vmpMessage.getGrandTotalp());
							
							productAdapter = new PurchaseProductListAdapter(PurchaseReport.this, itemDetailList);
							lvsbcpurdetail.setAdapter(productAdapter);
							productAdapter.notifyDataSetChanged();
							detailDialog.show();
							
						} else {
							Toast.makeText(PurchaseReport .this,
									"There is no any products in this Purchase.",
									Toast.LENGTH_SHORT).show();
						}
						
					}	
					
				});//end of Button
			
			
			return view;
		}
	}
	
	/**
	 * Adapter for the line items in the purchase detail dialog; each row shows seven fields of one
	 * StockBeanPurchaseItemDetail in the order item ID, name, category, quantity, base unit, price
	 * and line total.
	 */
	class PurchaseProductListAdapter extends BaseAdapter {

		Context context;
		List<StockBeanPurchaseItemDetail> dashboardDetailItems;
		LayoutInflater inflater;

		public PurchaseProductListAdapter(Context ctx,
				List<StockBeanPurchaseItemDetail> deviceList) {
			this.context = ctx;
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
			return (Object) dashboardDetailItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// As in the purchase list, a new row view is inflated for every position instead of
			// reusing the one passed in.
			view = inflater.inflate(R.layout.purchasedetailshorizontallist, null);
			final TextView textView111 = (TextView) view
					.findViewById(R.id.textView111);
			final TextView textView222 = (TextView) view
					.findViewById(R.id.textView222);
			final TextView textView333 = (TextView) view
					.findViewById(R.id.textView333);
			TextView textView444 = (TextView) view
					.findViewById(R.id.textView444);
			TextView textView555 = (TextView) view
					.findViewById(R.id.textView555);
			TextView textView666 = (TextView) view
					.findViewById(R.id.textView666);
			TextView textView777 = (TextView) view
					.findViewById(R.id.textView777);
			
			StockBeanPurchaseItemDetail vmpMessage = dashboardDetailItems.get(position);
			textView111.setText(vmpMessage.getSbItemId() + "");
			textView222.setText(vmpMessage.getSbItemshortName() + "");
			textView333.setText(vmpMessage.getCategoryName() + "");
			textView444.setText(vmpMessage.getSbItemQty() + "");
			textView555.setText(vmpMessage.getSbbaseunit()+ "");
			textView666.setText(vmpMessage.getSbItemPrice()+ "");
			textView777.setText(vmpMessage.getSbItemTotalPrice()+ "");
			return view;
		}
	}


}
