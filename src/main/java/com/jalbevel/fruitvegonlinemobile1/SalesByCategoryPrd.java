/*
 * Shows per-product sales totals for a chosen date range and exports them as a CSV file, a text
 * file or an Excel sheet. onCreate inflates the screen into the inherited dataContainer, links the
 * two date fields to picker dialogs, and hooks the refresh button and both checkboxes to
 * refreshSalesByMethod. That method loads the sales in the range through DaoService. It sums the
 * overall totals into salelist and the per-product totals into productTotals, prdlist and catlist,
 * then binds them to two list views. The export writers only read those fields, so a refresh must
 * fill them before anything can be exported.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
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

public class SalesByCategoryPrd extends PocketClinicalBaseActivity{
	private LinearLayout salesByCat;
	private Context cont;
	private EditText edtsbcdatefromday;
	private EditText edtsbcdatetoday;
	/**
	 * Picker state for the from-date (mYear, mMonth, mDay) and the to-date (mToYear, mToMonth,
	 * mToDay). Months are zero-based, as DatePicker reports them. Both dates start at today in
	 * onCreate and seed the dialogs.
	 */
	private int mYear, mMonth, mDay,mToYear,mToMonth,mToDay;
	static final int DATE_DIALOG_ID = 0;
	static final int TO_DATE_DIALOG_ID = 1;
	private Button btnsbcrefresh;
	private TextView lblsbddate;
	private ArrayAdapter<String> adaptertodaylist;
	private ListView lvsbcsaleslist;
	private ArrayList<String> salelist;
	private ArrayList<String> catlist;
	private ArrayList<String> prdlist;
	private SBCListAdapter1 adaptercategory;
	private ListView lvsbccategory;
	private CheckBox checkboxsbcsub,checkboxsbctax;
	/**
	 * These views are static, so they outlive the activity instance. onDestroy clears them only
	 * while they still belong to this instance.
	 */
	static TextView textviewsbcsubttl,textviewsbctaxttl;
	private Sale sale;
	private SaleProduct saleProduct;
	private List<Sale> salesbydatelist;
	/**
	 * checkView counts taps on reportview. An even count before the tap switches to landscape and
	 * an odd count switches to portrait.
	 */
	ImageButton reportview;int checkView = 0;
	/**
	 * A shared two-decimal format for all money and quantity text, so 3.5 becomes "3.50".
	 * currencysymbol is loaded from AppSetting in onCreate and is put in front of every money
	 * value.
	 */
	static NumberFormat formatter = new DecimalFormat("#0.00");
	static String currencysymbol="";
	/**
	 * Indexed by the picker's zero-based month to build the "d MMM, yyyy" text.
	 * refreshSalesByMethod parses that text with Locale.ENGLISH, so these abbreviations must stay
	 * English.
	 */
	private String[] arrMonth =
	    {
	         "Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"
	    };
	private Button btnexportsalesbyprd;

	/**
	 * Row j holds the totals for prdlist.get(j): [0] sub total, [1] tax total, [2] grand total,
	 * [3] quantity, [4] item discount. It starts with zero rows, which the export button treats as
	 * nothing to export.
	 */
	private double [][] productTotals=new double [0][5];
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Permits disk and network work on the main thread, because the DAO queries and report
	    // file writes run directly inside these click handlers.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
        StrictMode.setThreadPolicy(policy);
	    
	    layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.salesbycategoryprd, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		salesByCat.setLayoutParams(layoutParams);
		// All later findViewById calls search this inflated layout, which is added to the
		// inherited dataContainer.
		dataContainer.addView(salesByCat);

		cont=SalesByCategoryPrd.this;
		DaoService.getInstance(SalesByCategoryPrd.this);
		
		btnexportsalesbyprd=(Button)salesByCat.findViewById(R.id.btnexportsalesbyprd);
		// Only attaches the click listener; nothing is exported at this point.
		exportSaleByPrdCSV(btnexportsalesbyprd);
	    
		edtsbcdatefromday=(EditText)salesByCat.findViewById(R.id.edtsbcdatefromday);
		edtsbcdatetoday=(EditText) salesByCat.findViewById(R.id.edtsbcdatetoday);
		btnsbcrefresh=(Button)salesByCat.findViewById(R.id.btnsbcrefresh);
		updateByDate(btnsbcrefresh);
				
		lvsbccategory=(ListView)salesByCat.findViewById(R.id.lvsbccategory);
		lvsbcsaleslist=(ListView)salesByCat.findViewById(R.id.lvsbcsaleslist);
		
		lblsbddate=(TextView)salesByCat.findViewById(R.id.lblsbddate);
		
		checkboxsbcsub=(CheckBox)salesByCat.findViewById(R.id.checkboxsbcsub);
		checkboxsbctax=(CheckBox)salesByCat.findViewById(R.id.checkboxsbctax);
		textviewsbcsubttl=(TextView)salesByCat.findViewById(R.id.textviewsbcsubttl);
		textviewsbctaxttl=(TextView)salesByCat.findViewById(R.id.textviewsbctaxttl);
		
		// Both checkboxes start checked, so the first refresh passes showSub and showTax as true.
		checkboxsbctax.setChecked(true);
		checkboxsbcsub.setChecked(true);
		
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        mToYear = c.get(Calendar.YEAR);
        mToMonth = c.get(Calendar.MONTH);
        mToDay = c.get(Calendar.DAY_OF_MONTH);
        
        edtsbcdatefromday.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
				// showDialog builds the picker through onCreateDialog on first use and reuses it
				// afterwards. Returning false lets the touch continue on to the EditText.
				showDialog(DATE_DIALOG_ID);
				return false;
			}
		});
        
        edtsbcdatetoday.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(TO_DATE_DIALOG_ID);
				return false;
			}
		});
        
        // Toggling either checkbox hides or shows its total label. It then re-runs the whole query
        // so the adapter is rebuilt with the new flags.
        checkboxsbcsub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(checkboxsbcsub.isChecked()==false){
					textviewsbcsubttl.setVisibility(View.INVISIBLE);
				}else{
					textviewsbcsubttl.setVisibility(View.VISIBLE);
				}
				
				refreshSalesByMethod();
			}
		});
        
        checkboxsbctax.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(checkboxsbctax.isChecked()==false){
					textviewsbctaxttl.setVisibility(View.INVISIBLE);
				}else{
					textviewsbctaxttl.setVisibility(View.VISIBLE);
				}
	    		
				refreshSalesByMethod();
			}
		});
        
        // Settings are read from the AppSetting entity with id 1. Appending "" turns the currency
        // into text that can be put in front of totals.
        AppSetting appSett=(AppSetting)DaoService.getInstance(cont).executeService("AppSetting","get", new BaseEntity(new Long(1)),null);
        currencysymbol=appSett.getCurrency()+"";
        
        reportview=(ImageButton)salesByCat.findViewById(R.id.reportview);
		reportview.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(checkView%2 == 0){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					reportview.setImageResource(R.drawable.reportm);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					reportview.setImageResource(R.drawable.reportt);
				}
				checkView++;
			}
		});

	}//onCreate end
	
	private void exportSaleByPrdCSV(Button salebycategory)
	   {
		   salebycategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    
				// Nothing is written unless external storage is mounted.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					
					// productTotals has rows only after a refresh has run past its date checks.
					// That refresh also set salelist, prdlist and catlist, which the writers below
					// read.
					int s=productTotals.length;
					
					if(s>0){
	    				final CharSequence[] type = {"CSV","Excel","Text",};
	    				String extStorageDirectoryMain= Environment.getExternalStorageDirectory().toString();
	    				 // The parent folder is made before ReportFolder because mkdir creates
	    				 // only one level. Both calls simply return false when the folder already
	    				 // exists.
	    				 File bonrixNewFolder = new File(extStorageDirectoryMain + "/FruitVegPOS");
	    				 bonrixNewFolder.mkdir();
	    				 
	    				final String extStorageDirectory = Environment.getExternalStorageDirectory().toString()+"/FruitVegPOS";
	    				File myNewFolder = new File(extStorageDirectory + "/ReportFolder");
	    				myNewFolder.mkdir();
	    				
	    				AlertDialog.Builder buil=new AlertDialog.Builder(cont);
	    				buil.setTitle("Select File Type");
	    				buil.setItems(type, new DialogInterface.OnClickListener() {
					
	    					public void onClick(DialogInterface dialog, int item) {
	    						// The cases follow the type array: 0 is CSV, 1 is Excel, 2 is
	    						// text. The text choice reuses the CSV writer, so both files hold
	    						// the same content under different names.
	    						switch(item)
	    						{
	    						case 0:
	    							
	    							generateCsvFile(extStorageDirectory+"/ReportFolder/salesbyproductscsv.csv");
	    							break;
							
	    						case 1:
							
	    							try {
										generateExcelFile(extStorageDirectory+"/ReportFolder/salesbyproductsexcel.xls");
									} catch (HPSFException e) {
										e.printStackTrace();
										showExportFailed();
									}
	    								break;
	    						case 2:
	    							generateCsvFile(extStorageDirectory+"/ReportFolder/salesbyproductstxt.txt");
	    							break;
	    						}
					
					
	    					}
	    				});
	    				AlertDialog alrt=buil.create();
	    				alrt.show();
					}else{
						
						AlertDialog.Builder alert = new AlertDialog.Builder(cont);
					    alert.setTitle("Sorry!!!");
					    alert.setMessage("There is no any records to export!!!");
					    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					  
					    public void onClick(DialogInterface dialog, int whichButton) {
					   
					    dialog.dismiss();
					    }
					    });
					    alert.show();
					}
				}else{
					
					AlertDialog.Builder alert = new AlertDialog.Builder(cont);
				    alert.setTitle("Sorry!!!");
				    alert.setMessage("External Memory card is not available for usage.");
				    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				  
				    public void onClick(DialogInterface dialog, int whichButton) {
				    }
				    });
				    alert.show();
				}
			}
		});
	   }

	@SuppressLint("SimpleDateFormat")
	protected void generateExcelFile(String exportFile) throws HPSFException  
	{
		
		 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		 
		 ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>(); 
		 ArrayList<Object> headers = new ArrayList<Object>();
		 
		 String[] sal={"Sub Total","Tax Total","Discount Total","Grand Total"};
		  
		 String[] datearr={"Date"};
		 		 
		 File file=new File(exportFile);
			
			// The row layout matches generateCsvFile: a Date row with the label text, the summary
			// rows, a header row, then one row per product.
			for(int ji=0;ji<datearr.length;ji++)
			{
				ArrayList<Object> cells = new ArrayList<Object>();
				cells.add(datearr[ji]);
				cells.add(""+lblsbddate.getText());
				data.add(cells);
				
			}
			
			// sal[i] assumes salelist has at most four entries, in the order refreshSalesByMethod
			// adds them: sub, tax, discount, grand.
			for(int i=0;i<salelist.size();i++)
			{
				ArrayList<Object> cells = new ArrayList<Object>();
				cells.add(sal[i]);
				cells.add(salelist.get(i));
				data.add(cells);
				
			}
			
			for(int ij=0;ij<1;ij++)
			{
				ArrayList<Object> cells = new ArrayList<Object>();
				cells.add("Product");
				cells.add("Qty");
				cells.add("Category");
				cells.add("Grand Total");
				cells.add("Sub Total");
				cells.add("Tax Total");
				cells.add("Item Discount Total");
				data.add(cells);
				
			}
			
			// Cells take productTotals columns out of storage order: qty [3], grand [2], sub [0],
			// tax [1], discount [4]. For example, the row {10, 1, 11, 2, 0.5} gives Qty 2.00,
			// Grand 11.00, Sub 10.00, Tax 1.00 and Discount 0.50, with each money value prefixed
			// by currencysymbol.
			for(int ii=0;ii<prdlist.size();ii++)
			{
				ArrayList<Object> cells = new ArrayList<Object>();
				
				cells.add(prdlist.get(ii));
				cells.add(formatter.format(productTotals[ii][3]));
				cells.add(catlist.get(ii));
				cells.add(currencysymbol+formatter.format(productTotals[ii][2]));
				cells.add(currencysymbol+formatter.format(productTotals[ii][0]));
				cells.add(currencysymbol+formatter.format(productTotals[ii][1]));
				cells.add(currencysymbol+formatter.format(productTotals[ii][4]));
				data.add(cells);
				
			}
			
			
			 
		 // headers is empty, so the header row made in exportToExcel gets no cells and the data
		 // begins on the second sheet row.
		 this.exportToExcel("Test", headers, data,file);
	}

	/**
	 * Writes the headers to row 0 and each data list to the following rows, one cell per element,
	 * on a single sheet.
	 */
	private void exportToExcel(String sheetName, ArrayList<Object> headers, ArrayList<ArrayList<Object>> data, final File outputFile) throws HPSFException 
	{
				 
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(sheetName);
		
		int rowNum=0;
		short cellNum=0;
		HSSFRow hssfHeader = sheet.createRow(rowNum);
		HSSFCellStyle style = wb.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
		for (Iterator<Object> iterator = headers.iterator(); iterator.hasNext();) 
		{
			HSSFCell hssfCell = hssfHeader.createCell(cellNum++);
			hssfCell.setCellStyle(style);
			hssfCell.setCellValue((String) iterator.next());
		}
		
		rowNum=1;
		for (Iterator<ArrayList<Object>> iterator = data.iterator(); iterator.hasNext();) 
		{
			ArrayList<Object> row = (ArrayList<Object>) iterator.next();
		
			HSSFRow hssfRow = sheet.createRow(rowNum++);

			cellNum=0;
			for (Iterator<Object> cellIterator = row.iterator(); cellIterator.hasNext();) 
			{
				HSSFCell hssfCell = hssfRow.createCell(cellNum++);
				Object obj = (Object) cellIterator.next();
				// Every header and data value is cast to String. The lists built in
				// generateExcelFile hold only strings; any other type here would throw
				// ClassCastException.
				hssfCell.setCellValue((String) obj);
			}
		}

		wb.setSheetName(0, sheetName);
		 			 
		try 
		{
			// The stream is closed in finally even if the write fails. The dialog is shown only
			// after a successful write.
			FileOutputStream outs = new FileOutputStream(outputFile);
			try {
				wb.write(outs);
			} finally {
				outs.close();
			}
			
			AlertDialog.Builder alert=new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n/mnt/sdcard/FruitVegPOS/ReportFolder/salesbyproductsexcel.xls");
			alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
				}
			});
				alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
					    
					    // Share offers the file through a chooser using ACTION_SEND and a file
					    // Uri, but only if the file still exists.
					    if (outputFile.exists()) 
					    {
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
		}
		catch(IOException ex) 
		{
			// A write failure is rethrown as HPSFException. The only caller prints the stack
			// trace and shows a failure dialog.
			throw new HPSFException(ex.getMessage());
		}

	}
	
	
	@SuppressLint("SimpleDateFormat")
	protected void generateCsvFile(String sFileName) 
	{
		try {
			
	    	String[] sal={"Sub Total","Tax Total","Discount Total","Grand Total"};
	        
			// gpxfile is used only by the Share button, to check that the file exists and to build
			// its Uri.
			final File gpxfile = new File(sFileName);
			
		    // FileWriter replaces any earlier file with the same name.
		    FileWriter writer = new FileWriter(sFileName);
		    try {
		    
		    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		    
		    writer.append("Date ");
		    writer.append(lblsbddate.getText());
		    writer.append('\n');
		    
		    writer.append('\n');
		   
		    // Summary lines read like "Sub Total = " followed by the formatted amount. Here sal[i]
		    // again relies on the four-entry order of salelist.
		    for(int i=0;i<salelist.size();i++)
			{
		    	writer.append(sal[i]);
		    	writer.append(' ');
		    	writer.append('=');
		    	writer.append(' ');
				writer.append(salelist.get(i));
				writer.append('\n');
			}
		   
		    
		    // After a blank line, the product table is comma-separated and uses the same column
		    // order as the Excel export.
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
			
    		for (int ii=0;ii<prdlist.size();ii++) {
				
    		writer.append(prdlist.get(ii));
    		writer.append(',');
    		
    		writer.append(formatter.format(productTotals[ii][3]));
    		writer.append(',');
    		writer.append(catlist.get(ii));
    		writer.append(',');
    		writer.append(currencysymbol+formatter.format(productTotals[ii][2]));
    		writer.append(',');
    		writer.append(currencysymbol+formatter.format(productTotals[ii][0]));
    		writer.append(',');
    		writer.append(currencysymbol+formatter.format(productTotals[ii][1]));
    		writer.append(',');
    		writer.append(currencysymbol+formatter.format(productTotals[ii][4]));
    		writer.append('\n');
    		}
    		
			writer.flush();
			} finally {
				writer.close();
			}
			
			AlertDialog.Builder alert=new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n"+sFileName);
			alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
				}
			});
				alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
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
			}
			
			catch (IOException e)
			{
			     e.printStackTrace();
			     // Any write failure ends here, with the failure message instead of the save
			     // dialog.
			     showExportFailed();
			} 
	}
	
	/**
	 * A plain failure dialog shared by both export paths; the null listener just closes it.
	 */
	private void showExportFailed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(cont);
		alert.setTitle("Sorry!!!");
		alert.setMessage("The report could not be saved.");
		alert.setPositiveButton("Ok", null);
		alert.show();
	}
	
	/**
	 * Rebuilds every report field from scratch: new lists, new productTotals and new adapters. The
	 * three lists are replaced before the date checks, so an early exit leaves them empty while
	 * the views keep showing the previous result.
	 */
	private void refreshSalesByMethod() {
		
		boolean showSub=false,showTax=false;
		
		showSub=checkboxsbcsub.isChecked();
		showTax=checkboxsbctax.isChecked();
		
		Date startDate=null;
		Date endDate=null;
		
		double grndtl = 0.0,subtl = 0.0,taxtl = 0.0,disctl=0.0;
		
		catlist=new ArrayList<String>();
		prdlist=new ArrayList<String>();
		salelist=new ArrayList<String>();
		
		SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss", Locale.ENGLISH);
        
        // The date fields hold text like "d MMM, yyyy" from the pickers. Adding the time makes
        // them match inputFormat, and the range covers the from-day at 00:00:00 through the to-day at
        // 23:59:59.
        String fromdate = edtsbcdatefromday.getText().toString().trim()+" 00:00:00";
        String todate = edtsbcdatetoday.getText().toString().trim()+" 23:59:59";
        
		// Each string carries a 9-character time suffix, so a length above 10 needs at least two
		// characters of date text. An empty field gives length 9, and the whole refresh is
		// skipped.
		if(fromdate.length()>10 && todate.length()>10){
			
			// The total number of sales is passed as the record limit, and the start and end dates
			// follow, in countParams.
			long itemcount=(Long) DaoService.getInstance(cont).executeService("Sale","count",new Sale(),null);
			
			ExtraParams countParams=new ExtraParams();
			countParams.setMaxrecord(itemcount);
		    
		    try {
				Date frmdt = inputFormat.parse(fromdate);
				Date tomdt = inputFormat.parse(todate);
				
				// Formats the parsed dates with the default locale pattern and parses them back,
				// giving the Date values used for the query and for the range label.
				SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String convertedFromDate = sdfTo.format(frmdt);
				String convertedToDate = sdfTo.format(tomdt);
				
				startDate=sdfTo.parse(convertedFromDate);
				endDate=sdfTo.parse(convertedToDate);
				
				countParams.setStdt(startDate);
				countParams.setEddt(endDate);
			} catch (ParseException e) {
				e.printStackTrace();
				return;
			}
		    
		    Sale searchHistoryBean=new Sale();
			
			// The bean carries only the start date; the full range travels in countParams.
			searchHistoryBean.setPaymentDate(startDate);
			
			salesbydatelist=(List<Sale>) DaoService.getInstance(cont).executeService("Sale","salebydate",searchHistoryBean,countParams);
			
			// First pass: sums the sale-level totals and records each distinct item name once. It
			// stores the category of that name's first occurrence, or "" when there is none, so
			// prdlist and catlist stay the same length and line up by index.
			for(int i=0;i<salesbydatelist.size();i++)
			{
				 sale=salesbydatelist.get(i);
				
				 grndtl = grndtl+sale.getGrandTotal();
				 subtl = subtl+sale.getSubTotal();
				 taxtl = taxtl+sale.getTaxTotal();
				 disctl = disctl+sale.getDiscountTotal();

				Iterator<SaleProduct> iteprod = sale.getSaleProductCollection().iterator();
				while(iteprod.hasNext())
				{
					saleProduct=iteprod.next();
					if(!prdlist.contains(saleProduct.getItemName()))
					{
						prdlist.add(saleProduct.getItemName());
						if(saleProduct.getCatForeign()!= null)
						catlist.add(saleProduct.getCatForeign().getCategoryName());
						else
							catlist.add("");	
					}
				}
			}
			
			// Sized by catlist, which always matches prdlist's size because both grow together.
			productTotals=new double [catlist.size()][5];
			
			// Second pass: each sale product adds into the row whose name matches. Names are
			// unique in prdlist, so only one row matches.
			for(int i=0;i<salesbydatelist.size();i++)
			{
				 sale=salesbydatelist.get(i);
				
				Iterator<SaleProduct> iteprod = sale.getSaleProductCollection().iterator();
				while(iteprod.hasNext())
				{
					saleProduct=iteprod.next();
					
						for(int j=0;j<prdlist.size();j++)
						{
							
							if((prdlist.get(j)).equals(saleProduct.getItemName()))
							{
								 double qty = (double) saleProduct.getItemQty();
								 double price = (double) saleProduct.getItemPrice();
								 double mainPrice = (double) saleProduct.getItemmainprice();
								 
								 // The item discount is qty × (main price − price). For example,
								 // qty 2, main price 3.00 and price 2.50 give 1.00.
								 double priceTotal=qty*price;
								 double mainPriceTotal=qty*mainPrice;
								 double discount = mainPriceTotal-priceTotal;
						  
								 productTotals[j][0] = productTotals[j][0]+saleProduct.getItemTtlPrice();
								 productTotals[j][1]=productTotals[j][1]+saleProduct.getItemTaxTtl();
								 // Column 2 is recomputed rather than accumulated, as sub plus tax
								 // so far. After lines of 10.00 with 1.00 tax and 5.00 with 0.50
								 // tax, it is 15.00 + 1.50 = 16.50.
								 productTotals[j][2]=productTotals[j][0]+productTotals[j][1];
								 productTotals[j][3]=productTotals[j][3]+saleProduct.getItemQty();
								 productTotals[j][4]=productTotals[j][4]+discount;
							}
						}//for j end
					}//while end
			}//for i end
			
			// The adapter receives both checkbox flags, but the totals themselves are computed
			// regardless of those flags.
			adaptercategory=new SBCListAdapter1(cont, prdlist,catlist,productTotals,showSub,showTax);
			lvsbccategory.setAdapter(adaptercategory);
	        adaptercategory.notifyDataSetChanged();
	        
	        Utility.setListViewHeightBasedOnChildren(lvsbccategory);
	        
	        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	        lblsbddate.setText(sdf.format(startDate)+" To "+sdf.format(endDate));
	        
	        // This order sets the summary rows: sub, tax, discount, grand. It matches the sal
	        // labels in both exporters.
	        salelist.add(currencysymbol+formatter.format(subtl));
	        salelist.add(currencysymbol+formatter.format(taxtl));
	        salelist.add(currencysymbol+formatter.format(disctl));
	        salelist.add(currencysymbol+formatter.format(grndtl));
	        
	        adaptertodaylist=new ArrayAdapter<String>(cont, R.layout.list, salelist);
			lvsbcsaleslist.setAdapter(adaptertodaylist);
			adaptertodaylist.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Attaches the refresh handler to the given button; the query runs only when the button is
	 * clicked.
	 */
	private void updateByDate(Button btnbyproduct)
	   {
		   btnbyproduct.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				refreshSalesByMethod();
			}
		});
	   }
	   /*
	    * Creates date dialog.
	    */
	    @SuppressWarnings("deprecation")
		@Override
	    protected Dialog onCreateDialog(int id) {
	        // The ids match the two touch listeners, and the stored fields give each picker its
	        // starting date. Any other id returns null.
	        switch (id) {
	        case DATE_DIALOG_ID:
	            return new DatePickerDialog(this,
	                    mDateSetListener,mYear,mMonth,mDay);
	        case TO_DATE_DIALOG_ID:
	            return new DatePickerDialog(this,
	                    mToDateSetListener,mToYear,mToMonth,mToDay);    
	        }
	 
	        return null;
	    }
	 
	    /*
	     * Updates date once after set date is clicked
	     */
	 
	    private DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
					
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
						
						mYear = year;
			            mMonth = monthOfYear;
			            mDay = dayOfMonth;
			            // monthOfYear runs from 0 to 11, which is the index into arrMonth. This
			            // builds the "d MMM, yyyy" text that inputFormat parses.
			            edtsbcdatefromday.setText((new StringBuilder().append(mDay).append(" ").append(arrMonth[mMonth]).append(", ").append(mYear)));
						
					}
	    };
	    
	    private DatePickerDialog.OnDateSetListener mToDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
					
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
						
						mToYear = year;
			            mToMonth = monthOfYear;
			            mToDay = dayOfMonth;
			            // Uses the same text format as the from-date, so refreshSalesByMethod
			            // parses both with one pattern.
			            edtsbcdatetoday.setText((new StringBuilder().append(mToDay).append(" ").append(arrMonth[mToMonth]).append(", ").append(mToYear)));
						
					}
	    };
	    
	    /**
	     * After the default back handling and finish close this activity, SellActivity is started
	     * in its place.
	     */
	    public void onBackPressed() {
	    	super.onBackPressed();
	    	
	    	finish();
	    	Intent sellIntent=new Intent(this, SellActivity.class);
	    	startActivity(sellIntent);
	    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulls a static view only while it still belongs to this instance. Views assigned by
		// another instance of the activity are left in place.
		if (textviewsbcsubttl != null && textviewsbcsubttl.getContext() == this)
			textviewsbcsubttl = null;
		if (textviewsbctaxttl != null && textviewsbctaxttl.getContext() == this)
			textviewsbctaxttl = null;
	}
	
}
