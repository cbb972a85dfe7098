/*
 * Shows the stored opening-stock records in a list and lets the user add an opening entry for a
 * product, adjust or write off stock on a row, open a row's ledger, and export the list as CSV,
 * Excel or text. onCreate loads every product and every OpenStock row through DaoService, binds
 * the stock rows to StockListAdapter and wires the add and export buttons. Each add, adjust or
 * wastage save writes through DaoService and a Ladger entry, then reloads openStocks and sets a
 * new adapter, because the field is reassigned rather than refilled. The export handlers and the
 * row buttons read openStocks when clicked, so they work on the latest reload.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Ladger;
import com.jalbevel.fruitvegonlinemobile1.model.OpenStock;
import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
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

/**
 * Static fields cont and listOfProductstk are set in onCreate and then read from the add dialog,
 * the export alerts and the row adapter.
 */
public class OpeningStockActivity extends PocketClinicalBaseActivity {

	/**
	 * Root view inflated from the stockreport layout; the list and the Add and Export text views
	 * are looked up inside it.
	 */
	private LinearLayout salesByCat;
	/**
	 * Set to this activity in onCreate; DAO calls, row dialogs and alert builders use it as their
	 * context.
	 */
	static Context cont;
	
	/**
	 * Clickable text views that act as the Add and Export buttons.
	 */
	private TextView txtaddstockopening,txtexportstockopening;
	
    private ListView lvstockopening;
    /**
     * Replaced after each reload, so it wraps the list that openStocks currently refers to.
     */
    private StockListAdapter adapterstockopen;
    /**
     * All products, loaded in onCreate; the add dialog's spinner shows this list and its positions
     * index straight into it, so both must keep the same order.
     */
    protected static  List<Product> listOfProductstk = new ArrayList<Product>();
    
   /**
    * Current OpenStock rows; on each reload it is cleared and then reassigned to the list returned
    * by find, while adjust and wastage change closing balances on its elements in place.
    */
   private List<OpenStock> openStocks=new ArrayList<OpenStock>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// permitAll lifts StrictMode thread checks, so the database reads below and the later file
		// writes run on the main thread without policy violations.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
				permitAll().build();
				StrictMode.setThreadPolicy(policy);

		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so layout params are set by hand before it is added to
		// dataContainer.
		salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.stockreport, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		salesByCat.setLayoutParams(params);
		dataContainer.addView(salesByCat);
		cont=this;
		DaoService.getInstance(this);
		
		txtaddstockopening=(TextView)salesByCat.findViewById(R.id.txtaddstockopening);

		txtexportstockopening=(TextView)salesByCat.findViewById(R.id.txtexportstockopening);
		
		// The export handler reads openStocks at click time. Installing it before the list is
		// loaded is therefore fine, and it sees later reloads.
		exportStockCSV(txtexportstockopening);
		lvstockopening=(ListView)salesByCat.findViewById(R.id.lvstockopening);
		
		///////////  List of Product

		 	listOfProductstk.clear();

			// Count first, then find with that count as the max-record limit, so the find is asked
			// for every product row; the same count-then-find pair loads the OpenStock rows here
			// and after every change.
			long productCount = (Long) DaoService.getInstance(cont).executeService("Product", "count", new Product(), null);

			ExtraParams productParams = new ExtraParams();
			productParams.setMaxrecord(productCount);
			listOfProductstk = (List<Product>) DaoService.getInstance(cont).executeService("Product", "find", new Product(), productParams);

			 //  List Of Opening Stock 
			openStocks.clear();

			long itemcount = (Long) DaoService.getInstance(cont).executeService("OpenStock", "count", new OpenStock(), null);

			ExtraParams countitem = new ExtraParams();
			countitem.setMaxrecord(itemcount);
			openStocks = (List<OpenStock>) DaoService.getInstance(cont).executeService("OpenStock", "find", new OpenStock(), countitem);
			
		
		   // The adapter keeps a reference to the list it was given. Whenever openStocks is
		   // reassigned, a new adapter must be created and set.
		   adapterstockopen=new StockListAdapter(cont, openStocks);

	       lvstockopening.setAdapter(adapterstockopen);
	       adapterstockopen.notifyDataSetChanged();
		 
/////////////  String Print
	       SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
	       
		 	// A missing preference yields an empty string, and the JSON below then carries an
		 	// empty value for that field.
		 	String custid = sharedPrefs.getString(Apputil.CUSTID_PREF, "");
	        String compnm = sharedPrefs.getString(Apputil.COMPANYNAME_PREF, "");
	        String compid = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");
	        
	        // Top-level JSON template; replace() fills each angle-bracket placeholder, and
	        // <listitem> is left unquoted because it receives an already built array.
	        String qqq="{\"counter_id\":\"<cid>\"," +
	        		"\"company_id\":\"<comid>\"," +
						"\"company_name\":\"<comname>\"," +
						"\"items\":<listitem>}";
	        
	        // Item JSON strings; List.toString joins them as "[a, b]", which serves directly as
	        // the JSON array for items.
	        List<String> sysprt=new ArrayList<String>();
	        
	        for(int i=0;i<openStocks.size();i++)
	        {
	        	
	    // Per-item template, filled from the stock row and its linked product, category and base
	    // unit.
	    String lll="{\"itemcategory\":\"<itmcat>\"," +
	    		"\"itemunit\":\"<itmbunt>\",\"itemcurrentstock\":\"<itmcurrstock>\"," +
						"\"itemname\":\"<itmnm>\",\"itemcode\":\"<itmcd>\",\"itemlongname\":\"<itmlngnm>\"}";
	    
	    	OpenStock os=openStocks.get(i);
	    	
	    	// Needs each row's product, category and base unit to be set; itemcode takes the
	    	// product's getIdprd value and itemcurrentstock the row's closing balance.
	    	String itemJson=lll.replace("<itmcat>",os.getOsproductForeign().getCategoryType().getCategoryName()).replace("<itmbunt>",""+os.getOsproductForeign().getBaseUnitType().getBaseUnitName())
	    			
	    			.replace("<itmcurrstock>",""+os.getOsclosebal())
	    			.replace("<itmnm>",""+os.getOsprname())
	    			.replace("<itmcd>",""+os.getOsproductForeign().getIdprd())
	    			.replace("<itmlngnm>",""+os.getOsproductForeign().getPrdLongName())
	    			;
	    	
	    	sysprt.add(itemJson);
	        }
	        
	        // Example: with two stock rows items reads [{...}, {...}]; counter_id is filled from
	        // the customer id preference.
	        String stockJson=qqq.replace("<cid>",""+custid).replace("<comid>",""+compid)
	        		.replace("<comname>",""+compnm).replace("<listitem>",""+sysprt.toString());
	        
	   String 	qqqfnl=stockJson;
	   
       // The assembled JSON is only printed to standard output; nothing else in this class reads
       // it.
       System.out.println("stock="+qqqfnl);
		 	
		////////////////   Add Opening Stock to Process
			
			txtaddstockopening.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Dialog dialog;
					// A new dialog per click, so the unit label and quantity field start empty
					// each time it opens.
					dialog = new Dialog(OpeningStockActivity.this);
					dialog.getWindow();
					// Must come before setContentView, because Android rejects window feature
					// requests once content is set.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.addopeningstockdialog);
					dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					
					final Spinner spinstockproduct=(Spinner)dialog.findViewById(R.id.spinstockproduct);
					
					final TextView txtstockproductunit=(TextView)dialog.findViewById(R.id.txtstockproductunit);
					
					final EditText edtstockproductquantity=(EditText)dialog.findViewById(R.id.edtstockproductquantity);
					
					// Not cancelable, so only the Add and Cancel buttons close it.
					dialog.setCancelable(false);
					Button btnstockprdadd = (Button)dialog.findViewById(R.id.btnstockprdadd);
					Button btnstockprdcancel = (Button)dialog.findViewById(R.id.btnstockprdcancel);
					
					
					// Spinner adapter over the static product list; a spinner position equals an
					// index in listOfProductstk.
					CustomAdapter adapter=new CustomAdapter(OpeningStockActivity.this,R.layout.spinnertitle, listOfProductstk);
					spinstockproduct.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					
					
					spinstockproduct.setOnItemSelectedListener(
				              new OnItemSelectedListener() {

				                @Override
				                public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				                	
				                	// Guards get(position) when no products are loaded; otherwise
				                	// shows the chosen product's base unit name beside the
				                	// quantity.
				                	if(listOfProductstk.size()>0)
				                	{
				                	String bsunit=listOfProductstk.get(position).getBaseUnitType().getBaseUnitName();
				                	txtstockproductunit.setText(bsunit);
				                	}                					                	
				                
				                }

				                @Override
				                public void onNothingSelected(AdapterView<?> arg0) {
				                	
				                }

				            });
					
					
					btnstockprdadd.setOnClickListener(new OnClickListener(){
		        		public void onClick(View v){
		        			
							// Used below as the index into listOfProductstk for id, name and
							// product link.
							int spinpos= spinstockproduct.getSelectedItemPosition();
							
							
							///////////  Product
							int prid=-1;
							
							String prnm="";
							
							// prid starts at -1 as the "no product" marker; an empty product list
							// and a failed lookup both end in the same toast.
							if(listOfProductstk.size()>0)
						    {
						    	try
						    	{
						    		// getId is narrowed to int so it can be compared with the int
						    		// osprid of stock rows.
						    		prid=(int) listOfProductstk.get(spinpos).getId();
						    		prnm=listOfProductstk.get(spinpos).getPrdShortName();
						    	}
						    	catch(Exception e)
						    	{
						    		prid=-1;
						    	}
						    }
						    else
						    {
						    	// Returning here, and in each later validation check, leaves the
						    	// dialog open so the user can correct the input.
						    	Toast.makeText(OpeningStockActivity.this, "Please Select Product!!!", Toast.LENGTH_LONG).show();
		        				return;
						    }
							
							if(prid==-1)
							{
								Toast.makeText(OpeningStockActivity.this, "Please Select Product!!!", Toast.LENGTH_LONG).show();
		        				return;
							}
							
							
							///////////  Quantity
							  String qtystr=edtstockproductquantity.getText().toString().trim();
				     			    // A blank quantity is rejected before parsing.
				     			    if(qtystr.length()<=0)
				     			    {
				     			    	Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
				             	        return;
				     			    }
				     			    
				             	     // -1 also marks a parse failure, so any text
				             	     // Double.parseDouble rejects fails the qtydbl<0 check; zero
				             	     // passes, so an opening quantity of 0 is accepted.
				             	     double qtydbl=-1;
				             	     
				             	     try
				             	     {
				             	       qtydbl=Double.parseDouble(qtystr);
				             	     }
				             	     catch(Exception e)
				             	     {
				             	       qtydbl=-1;
				             	     }
				             	     
				             	     if(qtydbl<0)
				             	     {
				             	       Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
				             	       return;
				             	     }
						    
				             	    // Set to 1 when any stored row already has this product id; a
				             	    // product may have only one opening entry.
				             	    int alreadyget=0;
				             	   if(openStocks.size()>0)
					        		{
					        			for(int i=0;i<openStocks.size();i++)
					        			{
					        				OpenStock os=openStocks.get(i);
					        				int osidpr=os.getOsprid();
					        				if(osidpr==prid)
					        				{
					        					alreadyget=1;
					        				}
					        			}
					        		}
				             	   
				             	   
				             	  if(alreadyget==1)
				             	  {
				             		 Toast.makeText(OpeningStockActivity.this, "You already entered "+prnm+" in Opening Stock.", Toast.LENGTH_LONG).show();
						        		return;
				             	  }
				             	  
				             	 // Add Opening
				             	   
				             	  try
									{
										
										// Same spinner index as prid and prnm, so the stored
										// product link matches the id and name.
										Product prddd=listOfProductstk.get(spinpos);
										
											OpenStock oddd=new OpenStock();
											oddd.setOsprid(prid);
											oddd.setOsprname(prnm);
											oddd.setOsclosebal(qtydbl);
											oddd.setOsproductForeign(prddd);
											
											// Inserted before the reload below, so the reloaded
											// list contains the new row.
											DaoService.getInstance(cont).executeService("OpenStock", "insert", oddd, null);
											
											Toast.makeText(OpeningStockActivity.this, "Opening Stock added successfully!!!",
													Toast.LENGTH_LONG).show();
											
											
											openStocks.clear();

											long itemcount = (Long) DaoService.getInstance(cont).executeService("OpenStock", "count", new OpenStock(), null);

											ExtraParams countitem = new ExtraParams();
											   countitem.setMaxrecord(itemcount);
											   openStocks = (List<OpenStock>) DaoService.getInstance(cont).executeService("OpenStock", "find", new OpenStock(), countitem);

											   // openStocks now refers to a new list, so a new
											   // adapter is created and set.
											   adapterstockopen=new StockListAdapter(cont, openStocks);

										       lvstockopening.setAdapter(adapterstockopen);
										       adapterstockopen.notifyDataSetChanged();

										
										
	///////// Ladger
										    
										    Calendar c = Calendar.getInstance();
										    
									    	 // Formatting to minutes and parsing back drops
									    	 // seconds and milliseconds, e.g. 14:05:37.120 becomes
									    	 // 14:05:00.000 on the same day; if parsing failed,
									    	 // billdate would stay null.
									    	 SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
										      
										      String formattedDate = df.format(c.getTime());
										      
										      Date billdate = null;
										    	try {
										    		
										    		billdate = df.parse(formattedDate);
										    	
										    	} catch (ParseException e) {
										    		e.printStackTrace();
										    	}
										    	
									// Find Finel Stock
											       double finlstck=0;
											    	 
											    	 // Reads this product's closing balance from the
											    	 // reloaded list; with the duplicate check above
											    	 // there is one match, holding the quantity just
											    	 // saved.
											    	 for(int j=0;j<openStocks.size();j++)
											    	 {
											    		 OpenStock osss=openStocks.get(j);
											    			int prii=osss.getOsprid();
											    			if(prii==prid)
											    			{
											    			  finlstck=osss.getOsclosebal();
											    			}
											    	 }
													
											    	 BaseUnit baseUnit=listOfProductstk.get(spinpos).getBaseUnitType();
											    	 
											    // Opening ledger entry: opening balance 0, plus the
											    // entered quantity, closing balance from the saved
											    // row; an opening of 25 gives plus 25, minus 0, open
											    // 0, close 25.
											    Ladger ldgr=new Ladger();
											    ldgr.setLadgerDate(billdate);
											    ldgr.setLadgertype("Opening");
											    ldgr.setLadgerprid(prid);
											    ldgr.setLadgerprname(prnm);
											    // Opening entries carry no document numbers, so both
											    // are set empty.
											    ldgr.setDocautono("");
											    ldgr.setDocno("");
											    ldgr.setQtyplus(qtydbl);
											    ldgr.setQtyminus(0);
											    ldgr.setLdopenbal(0);
											    ldgr.setLdclosebal(finlstck);
											    ldgr.setLbaseunitForeign(baseUnit);
											    
											    DaoService.getInstance(cont).executeService("Ladger", "insert", ldgr, null);
										    
											    
										    	
										}
									catch(Exception e)
									{
										// Any exception from the insert, reload or ledger write
										// lands here; the dialog is still dismissed below.
										Toast.makeText(OpeningStockActivity.this, "Error to Add Opening Stock!!!",
												Toast.LENGTH_LONG).show();
									}
				             	   
				             	  // Reached after success or error; only the validation returns
				             	  // above keep the dialog open.
				             	  dialog.dismiss();
							
							
		        		}
		        		
			     }
		      );
					
					
			btnstockprdcancel.setOnClickListener(new OnClickListener()
		      {
		      public void onClick(View v)
		      {
		    	  dialog.dismiss();
		      }

		    });
			
			dialog.show();					
					
				}
			});
			
			
			
	}// End On Create Method
	
	
	@SuppressWarnings("deprecation")
	private void exportStockCSV(TextView exportButton) {

		// The handler checks storage state and list size on each click, not once at setup.
		exportButton.setOnClickListener(new OnClickListener() {

			@SuppressWarnings({ "deprecation", "deprecation" })
			public void onClick(View v) {

				final String state = Environment.getExternalStorageState();

				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// An empty list shows the no-records alert instead of the file type chooser.
					int s = openStocks.size();
					
					if(s>0)
					{
					// The chosen index, 0, 1 or 2, selects the branch in the switch below.
					CharSequence[] type = { "CSV",  "Excel","Text" };
					String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();

					// mkdir creates one level and its result is ignored, so FruitVegPOS is made
					// before ReportFolder; both calls do nothing when the folders already exist.
					File bonrixNewFolder = new File(extStorageDirectoryMain + "/FruitVegPOS");
					bonrixNewFolder.mkdir();

					String extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/FruitVegPOS";

					File myNewFolder = new File(extStorageDirectory + "/ReportFolder");
					myNewFolder.mkdir();
					
					AlertDialog.Builder buil = new AlertDialog.Builder(cont);
					buil.setTitle("Select File Type");
					buil.setItems(type, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							switch (item) 
							{
							case 0:
								// Fixed file names, so each export replaces the earlier file of
								// the same type.
								generateCsvFile(extStorageDirectory+ "/ReportFolder/openingstockcsv.csv");
								break;
							
							case 1:
								try 
								{
									generateExcelFile(extStorageDirectory+ "/ReportFolder/openingstockexcel.xls");
								} 
								catch (HPSFException e) 
								{
									e.printStackTrace();
									Toast.makeText(OpeningStockActivity.this, "Error to Export Excel File!!!", Toast.LENGTH_LONG).show();
								}
								break;
								
								case 2:
									// Text export reuses the CSV writer, giving the same
									// comma-separated content under a .txt name.
									generateCsvFile(extStorageDirectory+ "/ReportFolder/openingstocktxt.txt");
									break;

							}
						}
					});
					AlertDialog alrt = buil.create();
					alrt.show();

				}
				else
				{
					  android.app.AlertDialog.Builder alert=
								new android.app.AlertDialog.Builder(cont);
				    	  alert.setTitle("Sorry!!!");
				    	  alert.setMessage("There is no any records to export!!!");
				    	  alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				    	  public void onClick(DialogInterface dialog, int whichButton) {
				    		    dialog.dismiss();
				    	  } });
				    	  alert.show();
				}

				} else {

					android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
							cont);
					alert.setTitle("Sorry!!!");
					alert.setMessage("External Memory card is not available for usage.");
					// Empty handler; an AlertDialog button press closes the alert by itself.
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
	 * Builds one list of string cells per stock row under three headers, then hands them to
	 * exportToExcel with the sheet name Test.
	 */
	protected void generateExcelFile(String fileName) throws HPSFException {
		ArrayList<String> cells;
		ArrayList<ArrayList> data = new ArrayList<ArrayList>();
		ArrayList<String> headers = new ArrayList<String>();
		int s = openStocks.size();

		// Create file
		File file = new File(fileName);

		headers.add("Product ID");
		headers.add("Product Name");
		headers.add("Product Current Stock");

		for (int i = 0; i < s; i++) {

			OpenStock sal =openStocks.get(i);
			
			cells = new ArrayList<String>();
			// The Product ID column holds the osprid shown on screen.
			cells.add("" + sal.getOsprid());
			cells.add("" + sal.getOsprname());
			// The balance is written through string concatenation, e.g. 12.5 becomes "12.5", so
			// the cells hold text rather than numbers.
			cells.add("" + sal.getOsclosebal());
	
			data.add(cells);
		}

		exportToExcel("Test", headers, data, file);
	}
	
	/**
	 * Writes an HSSF (.xls) workbook: row 0 holds centred headers, the following rows hold the
	 * data, and every cell is set as a string; after a successful write it shows a save alert with
	 * a share option.
	 */
	private void exportToExcel(String sheetName, ArrayList headers, ArrayList data, File outputFile)
			throws HPSFException {

		HSSFWorkbook wb = new HSSFWorkbook();

		HSSFSheet sheet = wb.createSheet(sheetName);
		int rowIdx = 0;
		short cellIdx = 0;

		// First row is the header row
		HSSFRow hssfHeader = sheet.createRow(rowIdx);

		// Take each string in headers and make it a column
		HSSFCellStyle cellStyle = wb.createCellStyle();
		// Center align text cells
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

		// One style object is shared by all header cells; each header element is cast to String as
		// it is written.
		for (Iterator cells = headers.iterator(); cells.hasNext();) {
			HSSFCell hssfCell = hssfHeader.createCell(cellIdx);
			cellIdx++;
			hssfCell.setCellStyle(cellStyle);
			hssfCell.setCellValue((String) cells.next());
		}
		// Rest of the rows are data rows
		rowIdx = 1;
		// Data rows start at index 1, directly under the header row.
		for (Iterator rows = data.iterator(); rows.hasNext();) {
			ArrayList row = (ArrayList) rows.next();
			HSSFRow hssfRow = sheet.createRow(rowIdx++);
			// Column index restarts at 0 for each data row.
			cellIdx = 0;
			for (Iterator cells = row.iterator(); cells.hasNext();) {
				HSSFCell hssfCell = hssfRow.createCell(cellIdx);
				cellIdx++;
				hssfCell.setCellValue((String) cells.next());
			}
		}
		// Sets sheet 0 to the name it was created with.
		wb.setSheetName(0, sheetName);
		FileOutputStream outs = null;
		try {
			outs = new FileOutputStream(outputFile);

			// The inner finally closes the stream even when write throws; that IOException then
			// reaches the outer catch.
			try {
				wb.write(outs);
			} finally {
				outs.close();
			}

			android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n"
					+ "/mnt/sdcard/FruitVegPOS/ReportFolder/openingstockexcel.xls");
			alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alert.setNegativeButton("Share",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Shares only when the file exists, passing its file Uri as
							// EXTRA_STREAM to a chooser with the Excel MIME type.
							if (outputFile.exists()) {

								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(Intent.EXTRA_STREAM, Uri
										.fromFile(outputFile));
								intent.setType("application/vnd.ms-excel");
								startActivity(Intent.createChooser(intent,
										"Share Report via"));

							}
							dialog.dismiss();

						}

					});

			alert.show();
		} catch (IOException e) {
			// An IOException is rethrown as HPSFException, which the export dialog catches,
			// prints and reports to the user.
			throw new HPSFException(e.getMessage());
		}
	}
	
	/**
	 * Writes the opening stock list as comma-separated values to the
	 * specified file.
	 * @param exportFile
	 *            location of the export file
	 */
	@SuppressWarnings("null")
	protected void generateCsvFile(String exportFile) {
		try {

			// Row count is read once before writing starts.
			int s=openStocks.size();
			File gpxfile = new File(exportFile);
			// FileWriter creates or truncates the file; gpxfile names the same path and is used
			// for the share check.
			FileWriter writer = new FileWriter(exportFile);
			try {
            
			// header
     writer.append("Product ID");
			writer.append(',');
			
			writer.append("Product Name");
			writer.append(',');
			
			writer.append("Product Current Stock");
			writer.append('\n');
	
			// After the header line, each row becomes one line of id, name and closing balance
			// separated by commas, e.g. "7,Tomato,12.5".
			for(int i=0;i<s;i++)
            {
            	OpenStock sal=openStocks.get(i);
            	
                // The Product ID column holds the osprid shown in the list.
                writer.append(""+sal.getOsprid());
                writer.append(',');
                
                writer.append(""+sal.getOsprname());
                writer.append(',');
           	
                writer.append(""+sal.getOsclosebal());
    			writer.append('\n');
            }
			
			// Flushed before close in the finally block, so all buffered rows reach the file.
			writer.flush();
			} finally {
				writer.close();
			}

			// The alert appears only after the file is written and closed; an IOException skips it
			// and shows a toast instead.
			android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n"
					+ exportFile);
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

								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(Intent.EXTRA_STREAM, Uri
										.fromFile(gpxfile));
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
			Toast.makeText(OpeningStockActivity.this, "Error to Export File!!!", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// After the default back handling this screen finishes and SellActivity is started, so
		// back from here opens the sell screen.
		super.onBackPressed();
		finish();
		Intent sellIntent = new Intent(OpeningStockActivity.this, SellActivity.class);
		startActivity(sellIntent);
	}
		
	
	//////////  Adapter
	
	class StockListAdapter extends BaseAdapter 
	   {

       Context context;
       LayoutInflater inflater;
       /**
        * The list given at construction; reloads set a new adapter instead of changing this
        * reference.
        */
       List<OpenStock> dashboardDetailItems;

       public StockListAdapter(Context ctx, List<OpenStock> deviceList) 
       {
           context = ctx;
           dashboardDetailItems = deviceList;
         inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       }

       
       @Override
       public int getCount() 
       {
           return dashboardDetailItems.size();
       }

       @Override
       public Object getItem(int position) 
       {
           return dashboardDetailItems.get(position);
       }

       @Override
       public long getItemId(int position) 
       {
           // The row position doubles as the item id.
           return position;
       }

       @SuppressWarnings({ "deprecation", "deprecation" })
		@SuppressLint("SimpleDateFormat")
       @Override
       public View getView(int position, View convertView, ViewGroup parent) 
       {

           View view;
             // A new row is inflated on every call instead of reusing convertView, so each row's
             // listeners are bound to its own OpenStock.
             view = inflater.inflate(R.layout.openstockhorizontallist, null);

           TextView textView111 = (TextView) view.findViewById(R.id.textView111);
           TextView textView222 = (TextView) view.findViewById(R.id.textView222);
           
           TextView textView333 = (TextView) view.findViewById(R.id.textView333);
          
           Button btnadjust = (Button) view.findViewById(R.id.btnadjust);
           Button btnwastage = (Button) view.findViewById(R.id.btnwastage);
           Button btnladger = (Button) view.findViewById(R.id.btnladger);
           
           
                  
         // Final so the three click handlers below can capture this row's record.
         final  OpenStock vmpMessage = (OpenStock) dashboardDetailItems.get(position);
         
         // Columns show product id, product name and closing balance.
         textView111.setText(""+vmpMessage.getOsprid());
         textView222.setText(""+vmpMessage.getOsprname());
         
         textView333.setText(""+vmpMessage.getOsclosebal());
       
         /////  Adjust
         btnadjust.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {

				final Dialog adjustDialog;
				adjustDialog = new Dialog(OpeningStockActivity.cont);
				adjustDialog.getWindow();
				adjustDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				adjustDialog.setContentView(R.layout.addadjustdialog);
				// The adjust dialog fills the width and wraps its content in height.
				adjustDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				
				
				final TextView txtproductnameadj=(TextView)adjustDialog.findViewById(R.id.txtproductnameadj);
				
				final TextView txtstockproductunitadj=(TextView)adjustDialog.findViewById(R.id.txtstockproductunitadj);
				
				final EditText textquantityadj=(EditText)adjustDialog.findViewById(R.id.textquantityadj);
				
				final RadioButton radioButtoncredit=(RadioButton)adjustDialog.findViewById(R.id.radioButtoncredit);
				
				final RadioButton radioButtondebit=(RadioButton)adjustDialog.findViewById(R.id.radioButtondebit);
				
				
				adjustDialog.setCancelable(false);
				Button btnadjustsave = (Button)adjustDialog.findViewById(R.id.btnadjustsave);
				Button btnadjustcancel = (Button)adjustDialog.findViewById(R.id.btnadjustcancel);
				
				final String prnmmm=vmpMessage.getOsprname();
				 final int priddd=vmpMessage.getOsprid();
				 txtproductnameadj.setText("Adjust - "+prnmmm);

				 // Needs the row's product and base unit to be set; the base unit is also stored
				 // on the ledger entry.
				 BaseUnit bsunt=vmpMessage.getOsproductForeign().getBaseUnitType();
				 final String bsunit=bsunt.getBaseUnitName();
				 txtstockproductunitadj.setText(bsunit);
				 
				 // Balance captured when the dialog opens; the save handler computes from this
				 // value, not from a fresh read.
				 final double clsbal=vmpMessage.getOsclosebal();
				 System.out.println("clsbal=="+clsbal);
				 // Credit is pre-checked, so a direction is selected by default.
				 radioButtoncredit.setChecked(true);

				  btnadjustsave.setOnClickListener(new OnClickListener(){
			        		public void onClick(View v){
			     			    
					
					String qtystr=textquantityadj.getText().toString().trim();
		     			    if(qtystr.length()<=0)
		     			    {
		     			    	Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
		             	        return;
		     			    }
		     			    
		             	     // 0 marks a parse failure, and with the <=0 check blank, unparseable,
		             	     // zero and negative quantities are all rejected.
		             	     double qtydbl=0;
		             	     
		             	     try
		             	     {
		             	       qtydbl=Double.parseDouble(qtystr);
		             	     }
		             	     catch(Exception e)
		             	     {
		             	       qtydbl=0;
		             	     }
		             	     
		             	     if(qtydbl<=0)
		             	     {
		             	       Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
		             	       return;
		             	     }
		             	     
		             	     double fnlclsbal=0;
		             	     
		             	     double plsqty=0;
		             	     
		             	     double mnsqty=0;
		             	     		             	     
       	    // Credit adds and debit subtracts: with balance 10 and quantity 3, credit gives 13
       	    // with plus 3, debit gives 7 with minus 3; the last branch treats no selection as
       	    // credit.
       	    if(radioButtoncredit.isChecked())
       	    {
       	    	 fnlclsbal=clsbal+qtydbl;
       	    	 plsqty=qtydbl;
       	    }
       	    else if(radioButtondebit.isChecked())
       	    {
       	    	fnlclsbal=clsbal-qtydbl;
       	    	mnsqty=qtydbl;
       	    }
       	    else
       	    {
       	    	fnlclsbal=clsbal+qtydbl;
       	    	plsqty=qtydbl;
       	    }
			
       	    
       	// Ladger
		    
 
       	 Calendar c = Calendar.getInstance();
	    
   	 SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	      
	      String formattedDate = df.format(c.getTime());
	      
	      Date billdate = null;
	    	try {
	    		
	    		billdate = df.parse(formattedDate);
	    	
	    	} catch (ParseException e) {
	    		e.printStackTrace();
	    	}
	    	
         
	  
       	    // The ledger insert and the stock update share one try, so an error in either shows
       	    // the single error toast.
       	    try
    		{
			    // Adjust entry records the balance before as opening and the computed balance as
			    // closing.
			    Ladger ldgr=new Ladger();
			    ldgr.setLadgerDate(billdate);
			    ldgr.setLadgertype("Adjust");
			    ldgr.setLadgerprid(priddd);
			    ldgr.setLadgerprname(prnmmm);
			    ldgr.setDocautono("");
			    ldgr.setDocno("");
			    ldgr.setQtyplus(plsqty);
			    ldgr.setQtyminus(mnsqty);
			    ldgr.setLdopenbal(clsbal);
			    ldgr.setLdclosebal(fnlclsbal);
			    ldgr.setLbaseunitForeign(bsunt);
			    
			    DaoService.getInstance(cont).executeService("Ladger", "insert", ldgr, null);
			    
			// Update OpeningStock
			    
			    for(int i=0;i<openStocks.size();i++)
    			{
    				// Each loaded row with this product id gets the new balance and is saved
    				// through the update service.
    				OpenStock os=openStocks.get(i);
    				int osidpr=os.getOsprid();
    				if(osidpr==priddd)
    				{
    					os.setOsclosebal(fnlclsbal);
    					 DaoService.getInstance(ProductMain.cont).executeService("OpenStock", "update", os, null);
    				}
    			}
			
			    Toast.makeText(OpeningStockActivity.this, "Success Adjust Opening Stock!!!", Toast.LENGTH_LONG).show();
    		}
    		catch(Exception e)
    		{
    			Toast.makeText(OpeningStockActivity.this, "Error to Adjust Opening Stock!!!", Toast.LENGTH_LONG).show();
    		}
       	 
	    // The dialog closes and the list reloads after success or error, so the list shows what
	    // was stored.
	    adjustDialog.dismiss();
	    
	    	
        ////    List Open Stock Refresh
		        
			   openStocks.clear();

			// Same count-then-find reload as in onCreate, followed by a new adapter on the new
			// list.
			long itemcount = (Long) DaoService.getInstance(cont).executeService("OpenStock", "count", new OpenStock(), null);

			ExtraParams countitem = new ExtraParams();
			   countitem.setMaxrecord(itemcount);
			   openStocks = (List<OpenStock>) DaoService.getInstance(cont).executeService("OpenStock", "find", new OpenStock(), countitem);

			   adapterstockopen=new StockListAdapter(cont, openStocks);

		       lvstockopening.setAdapter(adapterstockopen);
		       adapterstockopen.notifyDataSetChanged();
		       
        
	  }
});
				  btnadjustcancel.setOnClickListener(new OnClickListener()
	      {
	      public void onClick(View v)
	      {
	    	  adjustDialog.dismiss();
	      }

	    });
				
				adjustDialog.show();	
				
				
			}

      
	});
       
   
        // Wastage
       
       btnwastage.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {

				final Dialog wastageDialog;
				wastageDialog = new Dialog(OpeningStockActivity.cont);
				wastageDialog.getWindow();
				wastageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				wastageDialog.setContentView(R.layout.addwastagedialog);
				wastageDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				
				
				  final TextView txtproductnamewstg=(TextView)wastageDialog.findViewById(R.id.txtproductnamewstg);
				
				  final TextView txtstockproductunitwstg=(TextView)wastageDialog.findViewById(R.id.txtstockproductunitwstg);
				
				  final EditText txtquantitywstg=(EditText)wastageDialog.findViewById(R.id.txtquantitywstg);
				  
				  wastageDialog.setCancelable(false);
				  Button btnwastagesave = (Button)wastageDialog.findViewById(R.id.btnwastagesave);
				  Button btnwastagecancel = (Button)wastageDialog.findViewById(R.id.btnwastagecancel);
					
					// Name, id and balance come from the row at the time the dialog opens.
					final String prnmmm=vmpMessage.getOsprname();
					final int priddd=vmpMessage.getOsprid();
					
					 final double clsbal=vmpMessage.getOsclosebal();
					 System.out.println("clsbal=="+clsbal);
					 
					 txtproductnamewstg.setText("Wasteage - "+prnmmm);
					 BaseUnit bsunt=vmpMessage.getOsproductForeign().getBaseUnitType();
					 String bsunit=bsunt.getBaseUnitName();
					 txtstockproductunitwstg.setText(bsunit);
				
					 btnwastagesave.setOnClickListener(new OnClickListener(){
			        		public void onClick(View v){
			        			  
			        			String qtystr=txtquantitywstg.getText().toString().trim();
			     			    if(qtystr.length()<=0)
			     			    {
			     			    	Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
			             	        return;
			     			    }
			     			    
			             	     double qtydbl=0;
			             	     
			             	     try
			             	     {
			             	       qtydbl=Double.parseDouble(qtystr);
			             	     }
			             	     catch(Exception e)
			             	     {
			             	       qtydbl=0;
			             	     }
			             	     
			             	     if(qtydbl<=0)
			             	     {
			             	       Toast.makeText(OpeningStockActivity.this, "You Enter Invalid Quantity!!!", Toast.LENGTH_LONG).show();
			             	       return;
			             	     }
			             	     
			             	     // mnsqty and fnlclsbal both end up as the balance after the
			             	     // write-off, e.g. 10 minus 4 gives 6; the row is updated to
			             	     // mnsqty, while the ledger's minus quantity is the entered
			             	     // qtydbl.
			             	     double mnsqty=0;
			             	     double fnlclsbal=0;
			             	    
	       	                     mnsqty=clsbal-qtydbl;
	
	       	                     fnlclsbal=clsbal-qtydbl;
	       	                     
	       	                     
	       	                  // Ladger
	       	   	    
	       	         
	       	              Calendar c = Calendar.getInstance();
	       	    	    
	       	          	 SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	       	     	      
	       	     	      String formattedDate = df.format(c.getTime());
	       	     	      
	       	     	      Date billdate = null;
	       	     	    	try {
	       	     	    		
	       	     	    		billdate = df.parse(formattedDate);
	       	     	    	
	       	     	    	} catch (ParseException e) {
	       	     	    		e.printStackTrace();
	       	     	    	}
	       	     	    	
	       	               
	       	       	  
	       	         	    // The ledger insert and the stock update share one try and one error
	       	         	    // toast.
	       	         	    try
	       	      		{
	       			    // Wastage entry: plus 0, minus the wasted quantity, with the balances
	       			    // before and after.
	       			    Ladger ldgr=new Ladger();
	       			    ldgr.setLadgerDate(billdate);
	       			    ldgr.setLadgertype("Wastage");
	       			    ldgr.setLadgerprid(priddd);
	       			    ldgr.setLadgerprname(prnmmm);
	       			    ldgr.setDocautono("");
	       			    ldgr.setDocno("");
	       			    ldgr.setQtyplus(0);
	       			    ldgr.setQtyminus(qtydbl);
	       			    ldgr.setLdopenbal(clsbal);
	       			    ldgr.setLdclosebal(fnlclsbal);
	       			    ldgr.setLbaseunitForeign(bsunt);
	       			    
	       			    DaoService.getInstance(cont).executeService("Ladger", "insert", ldgr, null);
	       			    
	       			// Update OpeningStock
	       			   
	       			    for(int i=0;i<openStocks.size();i++)
		    			{
		    				// Each loaded row with this product id is given the reduced balance
		    				// and saved through the update service.
		    				OpenStock os=openStocks.get(i);
		    				int osidpr=os.getOsprid();
		    				if(osidpr==priddd)
		    				{
		    					os.setOsclosebal(mnsqty);
		    					 DaoService.getInstance(ProductMain.cont).executeService("OpenStock", "update", os, null);
		    				}
		    			}
	       			
	       			    Toast.makeText(OpeningStockActivity.this, "Success Wastage Opening Stock!!!", Toast.LENGTH_LONG).show();
	       		}
	       		catch(Exception e)
	       		{
	       			Toast.makeText(OpeningStockActivity.this, "Error to Wastage Opening Stock!!!", Toast.LENGTH_LONG).show();
	       		}
	    
	        // Closes and reloads after success or error, as in the adjust handler.
	        wastageDialog.dismiss();
	   	    
		    	
	        ////    List Open Stock Refresh
			        
				   openStocks.clear();

				long itemcount = (Long) DaoService.getInstance(cont).executeService("OpenStock", "count", new OpenStock(), null);

				ExtraParams countitem = new ExtraParams();
				   countitem.setMaxrecord(itemcount);
				   openStocks = (List<OpenStock>) DaoService.getInstance(cont).executeService("OpenStock", "find", new OpenStock(), countitem);

				   adapterstockopen=new StockListAdapter(cont, openStocks);

			       lvstockopening.setAdapter(adapterstockopen);
			       adapterstockopen.notifyDataSetChanged();
	        
	    }
				
	    
			    });
 btnwastagecancel.setOnClickListener(new OnClickListener()
	      {
	      public void onClick(View v)
	      {
	    	  wastageDialog.dismiss();
	      }

	    });
				
				
				wastageDialog.show();	
				
				
			}

      
	});
              
       btnladger.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Product id and name come from this row.
				final String prnmmm=vmpMessage.getOsprname();
				final int priddd=vmpMessage.getOsprid();
				
				 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
					 
			        final Editor editor = sharedPrefs.edit();
					
				editor.putInt(Apputil.PREF_PRDID_LADGER, priddd);
				editor.putString(Apputil.PREF_PRDNM_LADGER, prnmmm);
				// commit writes the preferences synchronously, before this activity finishes and
				// LadgerReportActivity starts.
				editor.commit();
				
				// This screen is finished before the ledger screen is started.
				finish();
				Intent ledgerIntent = new Intent(OpeningStockActivity.this, LadgerReportActivity.class);
				startActivity(ledgerIntent);
				

			}

    
	});
    // Returns the freshly inflated row with its three handlers attached.
    return view;

	}
	}
}
