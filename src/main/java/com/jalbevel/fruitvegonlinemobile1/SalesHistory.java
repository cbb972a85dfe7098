/*
 * Shows the sales recorded between two picked dates as a paged list, lets the user narrow that
 * list by customer, and exports the whole date-range result to CSV, Excel or text files in
 * external storage. updateMethod loads the sales for the range into the static bydaylist and then
 * calls paging. paging cuts one page out of bydaylist into the static listOfHistory, using the
 * page-size and jump-to-page spinners, and installs a fresh ByHistoryListAdapter with the current
 * search text applied. Widgets, page counters and lists are static fields shared by the static
 * paging method and every listener, so onCreate must bind the views and onStart must fill the
 * page-size spinner before paging first runs. The customer search box filters a separate customer
 * list; picking a customer fills the box, and the search button applies that text to the sales
 * adapter.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.Customer;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;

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

public class SalesHistory extends PocketClinicalBaseActivity
{
	private LinearLayout salesHistory;
	private Button btnupdthistory, btnprevpage, btnnextpage, btnexporthistory;
	/**
	 * Static so the static paging method can reach these views; onCreate rebinds them for each new
	 * instance.
	 */
	private static Spinner spinpageperrecord, spinjumptopage;
	private static TextView textviewpage;
	private EditText edtdatefromhistory, edtdatetohistory;
	private static Context cont;
	/**
	 * Adapter for the page now on screen; paging and the jump-to-page listener replace it on every
	 * page change.
	 */
	protected static ByHistoryListAdapter adapterbydate;
	/**
	 * Every sale returned for the selected date range; both exporters write all of it, not just
	 * the visible page.
	 */
	protected static List<Sale> bydaylist;
	private static ListView lvhistory;
	/**
	 * Currency symbol from the stored app setting, put in front of every exported amount.
	 */
	static String currsybl = "";
	/**
	 * Formats amounts with at least one integer digit and exactly two decimals, e.g. 3.5 becomes
	 * "3.50" and 0.456 becomes "0.46".
	 */
	static NumberFormat formatter = new DecimalFormat("#0.00");
	/**
	 * Paging state: zero-based current page, rows per page, total rows in bydaylist and total page
	 * count, shared by paging, the spinner listeners and the next/previous buttons.
	 */
	protected static int pagenumber = 0, itemperlist = 5, rowlength = 0,
			pagelength = 0;
	private Button btnprdclearname;
	private EditText edtprdcustname;
	private Button btnprdsearchcust;
	/**
	 * Customer search text; being static, it outlives the activity and is written back into the
	 * search box when the screen is recreated.
	 */
	private static String filtersearch = "";
	private ListView lvcustomerhist;
	private CustomerListAdapter customerAdapter;

	ImageButton reportview;
	/**
	 * Its parity picks the orientation that the report button requests next.
	 */
	int checkView = 0;
	/**
	 * The slice of bydaylist shown on the current page.
	 */
	protected static ArrayList<Sale> listOfHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Allows disk and network access on the UI thread for this thread, where the DAO queries
		// and export file writes here run.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		salesHistory = (LinearLayout) layoutInflater.inflate(R.layout.history,
				null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		salesHistory.setLayoutParams(params);
		dataContainer.addView(salesHistory);
		cont = this;
		// Obtains the DAO singleton with this activity as context before any query below is made.
		DaoService.getInstance(cont);
		edtdatefromhistory = (EditText) salesHistory
				.findViewById(R.id.edtdatefromhistory);
		edtdatetohistory = (EditText) salesHistory
				.findViewById(R.id.edtdatetohistory);
		btnupdthistory = (Button) salesHistory.findViewById(R.id.btnupdthistory);
		// Binding the click handlers right after each lookup means each button acts from the
		// moment the layout exists.
		updateByDate(btnupdthistory);
		lvhistory = (ListView) salesHistory.findViewById(R.id.lvhistory);
		spinpageperrecord = (Spinner) salesHistory
				.findViewById(R.id.spinpageperrecord);
		spinjumptopage = (Spinner) salesHistory
				.findViewById(R.id.spinjumptopage);
		btnnextpage = (Button) salesHistory.findViewById(R.id.btnnextpage);
		nextPageMethod(btnnextpage);
		btnprevpage = (Button) salesHistory.findViewById(R.id.btnprevpage);
		prevPageMethod(btnprevpage);
		textviewpage = (TextView) salesHistory.findViewById(R.id.textviewpage);
		btnexporthistory = (Button) salesHistory.findViewById(R.id.btnexporthistory);
		exportHistoryCSV(btnexporthistory);
		btnprdclearname = (Button) salesHistory.findViewById(R.id.btnprdclearname);
		edtprdcustname = (EditText) salesHistory.findViewById(R.id.edtprdcustname);
		btnprdsearchcust = (Button) salesHistory.findViewById(R.id.btnprdsearchcust);
		lvcustomerhist = (ListView) salesHistory.findViewById(R.id.lvcustomerhist);

		// Reads the settings record with id 1 and keeps its currency as a string prefix; a null
		// currency becomes the text "null".
		AppSetting appSett = (AppSetting) DaoService.getInstance(cont).executeService("AppSetting", "get", new BaseEntity(1L), null);
		currsybl = "" + appSett.getCurrency();

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		mToYear = c.get(Calendar.YEAR);
		mToMonth = c.get(Calendar.MONTH);
		mToDay = c.get(Calendar.DAY_OF_MONTH);

		try
		{
			// Counts the customers first and passes that count as the record limit, so the find
			// call returns every customer rather than a default-sized page.
			long itemcount = (Long) DaoService.getInstance(cont).executeService("Customer", "count", new Customer(), null);
			ExtraParams countParams = new ExtraParams();
			countParams.setMaxrecord(itemcount);
			customerList = (List<Customer>) DaoService.getInstance(cont).executeService("Customer", "find", new Customer(), countParams);
			customerAdapter = new CustomerListAdapter(cont, customerList, customerList);
			lvcustomerhist.setAdapter(customerAdapter);
			customerAdapter.notifyDataSetChanged();
			// The suggestion list stays hidden until the user types into the name box.
			lvcustomerhist.setVisibility(View.GONE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		lvcustomerhist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Customer selcust = (Customer) customerAdapter.getItem(arg2);
				String cusnm = selcust.getCustNamenew();
				String cusptno = selcust.getCustMobilenew();
				String cusDelmobn = "" + selcust.getId();
				// Only the customer name is put into the search box; the other values read here
				// are not used.
				lvcustomerhist.setVisibility(View.GONE);
				edtprdcustname.setText("" + cusnm);
				// Hidden again because setText above fires the TextWatcher, which shows the list
				// for any non-empty text and sets filtersearch to the chosen name.
				lvcustomerhist.setVisibility(View.GONE);
			}
		});

		edtdatefromhistory.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Touch events arrive for both press and release, so showDialog can be called more
				// than once per tap; the activity keeps one dialog per id.
				showDialog(DATE_DIALOG_ID);
				// Returning false lets the EditText go on handling the touch itself.
				return false;
			}
		});

		edtdatetohistory.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				showDialog(TO_DATE_DIALOG_ID);
				return false;
			}
		});

		spinpageperrecord.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// A new page size makes old page positions meaningless, so paging restarts on the
				// first page.
				pagenumber = 0;
				paging();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		spinjumptopage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Repeats paging's slice computation for whichever page the user picked, without
				// rebuilding the jump spinner's adapter. Picking page index 2 with 5 rows per page
				// takes rows 10 to 14, capped at rowlength.
				listOfHistory = new ArrayList<Sale>();
				String rec = spinpageperrecord.getSelectedItem().toString()
						.trim();
				if (rec.equalsIgnoreCase("All"))
				{
					// "All" makes one page hold every row; an empty list gives 0 here, which the
					// check below turns back into 5.
					itemperlist = bydaylist.size();
				} else
				{
					itemperlist = Integer.parseInt(rec);
				}
				rowlength = bydaylist.size();
				if (itemperlist <= 0)
				{
					itemperlist = 5;
				}
				// Ceiling division: 12 rows at 5 per page gives 12/5 = 2, and the remainder 2 adds
				// a third page.
				pagelength = rowlength / itemperlist;
				if (rowlength % itemperlist > 0)
				{
					pagelength++;
				}
				// An empty result still reports one page, so the label reads "1/1".
				if (pagelength == 0)
				{
					pagelength = 1;
				}

				pagenumber = spinjumptopage.getSelectedItemPosition();
				// Selects the same position again so the spinner and pagenumber agree.
				spinjumptopage.setSelection(pagenumber);
				int offset = (pagenumber) * itemperlist;

				int len = offset + itemperlist;
				if (len > rowlength)
				{
					len = rowlength;
				}
				textviewpage.setText((pagenumber + 1) + "/" + pagelength);
				// With no rows, offset and len are both 0 in this case, so the loops add nothing.
				if (bydaylist.size() > 0)
				{
					for (int i = offset; i < len; i++)
					{
						Sale cl = bydaylist.get(i);
						listOfHistory.add(cl);
					}
				} else
				{
					for (int i = offset; i < len; i++)
					{
						Sale cl = bydaylist.get(i);
						listOfHistory.add(cl);
					}
				}

				adapterbydate = new ByHistoryListAdapter(cont, listOfHistory,
						listOfHistory);
				lvhistory.setAdapter(adapterbydate);
				adapterbydate.notifyDataSetChanged();
				// Runs the customer search text against the rows of the new page.
				adapterbydate.getFilter().filter(filtersearch);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		// Restores the kept search text; because the TextWatcher is attached only afterwards, this
		// does not fire it.
		edtprdcustname.setText("" + filtersearch);

		btnprdclearname.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the box fires the TextWatcher, which hides the suggestions and resets
				// the customer filter; the sales list keeps its old filter until the search button
				// is pressed.
				filtersearch = "";
				edtprdcustname.setText("" + filtersearch);
				lvcustomerhist.setVisibility(View.GONE);
			}
		});

		edtprdcustname.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The suggestion list is shown only while the box has text.
				if (s.length() <= 0)
				{
					lvcustomerhist.setVisibility(View.GONE);
				} else
				{
					lvcustomerhist.setVisibility(View.VISIBLE);
				}

				// Every edit, including one made by code, updates the shared search text and
				// refilters the customer suggestions.
				filtersearch = "" + s;
				customerAdapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		btnprdsearchcust.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lvcustomerhist.setVisibility(View.GONE);
				// Applies the typed text to the sales rows of the current page only; a page change
				// reapplies it to the new page.
				adapterbydate.getFilter().filter(filtersearch);
			}
		});

		reportview = (ImageButton) salesHistory.findViewById(R.id.reportview);
		reportview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles between landscape and portrait on each press
				if (checkView % 2 == 0)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					reportview.setImageResource(R.drawable.reportm);
				} else
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					reportview.setImageResource(R.drawable.reportt);
				}
				checkView++;
			}
		});
	}

	/**
	 * Attaches the export handler to the button. After it checks that external storage is mounted
	 * and that there are rows to export, it creates the FruitVegPOS and ReportFolder directories
	 * and asks the user which file type to write.
	 */
	private void exportHistoryCSV(Button exportButton)
	{
		exportButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				{
					int s = bydaylist.size();

					if (s > 0)
					{
						final CharSequence[] type = {"CSV", "Excel", "Text"};
						String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
						File bonrixNewFolder = new File(extStorageDirectoryMain+ "/FruitVegPOS");
						// mkdir returns false when the folder already exists, and that result is
						// ignored, so existing folders are reused.
						bonrixNewFolder.mkdir();

						final String extStorageDirectory = Environment.getExternalStorageDirectory().toString()+ "/FruitVegPOS";
						File myNewFolder = new File(extStorageDirectory+ "/ReportFolder");
						myNewFolder.mkdir();

						AlertDialog.Builder buil = new AlertDialog.Builder(cont);
						buil.setTitle("Select File Type");
						buil.setItems(type, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int item)
							{
								switch (item)
								{
									case 0: // csv
										// CSV and Text share one writer; only the file name
										// differs, so the text file also holds comma-separated
										// lines.
										generateCsvFile(extStorageDirectory+ "/ReportFolder/salessummarycsv.csv");
										break;
									case 1: // excel
										try
										{
											generateExcelFile(extStorageDirectory+ "/ReportFolder/salessummaryexcel.xls");
										} catch (HPSFException e)
										{
											e.printStackTrace();
											Toast.makeText(cont, "Export failed", Toast.LENGTH_SHORT).show();
										}
										break;
									case 2: // text
										generateCsvFile(extStorageDirectory+ "/ReportFolder/salessummarytxt.txt");
										break;
									default:
										break;
								}
							}
						});
						AlertDialog alrt = buil.create();
						alrt.show();
					} else
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(cont);
						alert.setTitle("Sorry!!!");
						alert.setMessage("There is no any records to export!!!");
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface dialog, int whichButton)
							{
								dialog.dismiss();
							}
						});
						alert.show();
					}
				} else
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(cont);
					alert.setTitle("Sorry!!!");
					alert.setMessage("External Memory card is not available for usage.");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					});
					alert.show();
				}
			}
		});
	}

	/**
	 * Builds a header list and one list of string cells per sale from bydaylist, formatting the
	 * payment time as day/month/year hours:minutes and each amount with the currency prefix, then
	 * hands the rows to exportToExcel.
	 */
	protected void generateExcelFile(String string) throws HPSFException
	{
		ArrayList data = new ArrayList();
		ArrayList headers = new ArrayList();
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");

		int s = bydaylist.size();
		File file = new File(string);
		headers.add("Date / Time");
		headers.add("Receipt Id");
		headers.add("Grand Total");
		headers.add("Sub Total");
		headers.add("Tax Total");
		headers.add("Discount Total");
		headers.add("Customer");
		for (int i = 0; i < s; i++)
		{
			Sale sal = bydaylist.get(i);
			ArrayList cells = new ArrayList();
			cells.add("" + df.format(sal.getPaymentDate()));
			cells.add("" + sal.getBillid());
			cells.add("" + currsybl + formatter.format(sal.getGrandTotal()));
			cells.add("" + currsybl + formatter.format(sal.getSubTotal()));
			cells.add("" + currsybl + formatter.format(sal.getTaxTotal()));
			cells.add("" + currsybl + formatter.format(sal.getDiscountTotal()));
			cells.add(sal.getCustName() + " " + sal.getCustMobile());
			data.add(cells);
		}
		// The sheet is named "Test"; exportToExcel writes the workbook to the given file.
		exportToExcel("Test", headers, data, file);
	}

	/**
	 * Writes a single-sheet legacy Excel workbook with the headers centered in row 0 and each data
	 * list in the next row, every cell set as a string. The file is overwritten on each export.
	 */
	private void exportToExcel(String sheetName, ArrayList headers, ArrayList data, File outputFile) throws HPSFException
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(sheetName);
		int rowIdx = 0;
		// Column indexes are shorts because this createCell overload takes a short column.
		short cellIdx = 0;
		HSSFRow hssfHeader = sheet.createRow(rowIdx);
		final HSSFCellStyle cellStyle = wb.createCellStyle();
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		for (Iterator cells = headers.iterator(); cells.hasNext();)
		{
			HSSFCell hssfCell = hssfHeader.createCell(cellIdx++);
			hssfCell.setCellStyle(cellStyle);
			hssfCell.setCellValue((String) cells.next());
		}
		rowIdx = 1;
		for (Iterator rows = data.iterator(); rows.hasNext();)
		{
			ArrayList row = (ArrayList) rows.next();
			HSSFRow hssfRow = sheet.createRow(rowIdx++);
			short rowCellIdx = 0;
			for (Iterator cells = row.iterator(); cells.hasNext();)
			{
				HSSFCell hssfCell = hssfRow.createCell(rowCellIdx++);
				hssfCell.setCellValue((String) cells.next());
			}
		}
		wb.setSheetName(0, sheetName);
		try
		{
			FileOutputStream outs = new FileOutputStream(outputFile);
			try
			{
				wb.write(outs);
			} finally
			{
				// The stream is closed even if the write fails; any IOException then goes to the
				// catch below.
				outs.close();
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n/mnt/sdcard/FruitVegPOS/ReportFolder/salessummaryexcel.xls");
			alert.setPositiveButton("Close", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			});
			alert.setNegativeButton("Share", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Sharing is offered only if the file exists, and it is passed to the chooser
					// as a file URI.
					if (outputFile.exists())
					{
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The share intent carries the file as a file URI with the Excel MIME
						// type.
						intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(outputFile));
						intent.setType("application/vnd.ms-excel");
						startActivity(Intent.createChooser(intent, "Share Report via"));
					}
					dialog.dismiss();
				}
			});
			alert.show();
		} catch (IOException e)
		{
			// Rethrown as HPSFException so the declared signature carries the failure to the
			// caller, which shows a toast.
			throw new HPSFException(e.getMessage());
		}
	}

	/**
	 * Writes a header line and one comma-separated line per sale in bydaylist, with amounts
	 * prefixed by the currency symbol, then offers Close and Share. On an IOException a toast is
	 * shown instead of the dialog.
	 */
	protected void generateCsvFile(String exportFile)
	{
		try
		{
			int s = bydaylist.size();
			File gpxfile = new File(exportFile);
			// FileWriter without an append flag truncates any earlier export at this path.
			FileWriter writer = new FileWriter(exportFile);
			try
			{
			writer.append("Date / Time");
			writer.append(',');
			writer.append("Receipt Id");
			writer.append(',');
			writer.append("Grand Total");
			writer.append(',');
			writer.append("Sub Total");
			writer.append(',');
			writer.append("Tax Total");
			writer.append(',');
			writer.append("Discount Total");
			writer.append(',');
			writer.append("Customer");
			writer.append('\n');
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");

			for (int i = 0; i < s; i++)
			{
				Sale sal = bydaylist.get(i);
				writer.append("" + df.format(sal.getPaymentDate()));
				writer.append(',');
				writer.append("" + sal.getBillid());
				writer.append(',');
				writer.append("" + currsybl + formatter.format(sal.getGrandTotal()));
				writer.append(',');
				writer.append("" + currsybl + formatter.format(sal.getSubTotal()));
				writer.append(',');
				writer.append("" + currsybl + formatter.format(sal.getTaxTotal()));
				writer.append(',');
				writer.append("" + currsybl + formatter.format(sal.getDiscountTotal()));
				writer.append(',');
				// Only the customer column goes through Utility.csvField; the date, id and amount
				// columns are written as they are.
				writer.append(Utility.csvField(sal.getCustName() + " " + sal.getCustMobile()));
				writer.append('\n');
			}

			writer.flush();
			} finally
			{
				// The writer is closed in finally, so a failed write still releases the file
				// before the catch shows the toast.
				writer.close();
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(cont);
			alert.setTitle("File Save...");
			alert.setMessage("File is saved at:-\n" + exportFile);	
			alert.setPositiveButton("Close", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			});
			alert.setNegativeButton("Share", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if (gpxfile.exists())
					{
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gpxfile));
						// The file is shared with a generic text MIME type for both the .csv and
						// .txt exports.
						intent.setType("text/*");
						startActivity(Intent.createChooser(intent, "Share Report via"));
					}
					dialog.dismiss();
				}
			});
			alert.show();
		} catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(cont, "Export failed", Toast.LENGTH_SHORT).show();
		}
	}

	private void nextPageMethod(Button nextPageButton)
	{
		nextPageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On the last page the toast only repeats the current position; otherwise the page
				// advances and the list is rebuilt.
				if (pagenumber + 1 == pagelength)
				{
					Toast.makeText(cont, "Page- " + (pagenumber + 1) + " / "+ pagelength, Toast.LENGTH_SHORT).show();
				} else
				{
					pagenumber++;
					Toast.makeText(cont,"Page- " + (pagenumber + 1) + " / " + pagelength, Toast.LENGTH_SHORT).show();
					paging();
				}
			}
		});
	}

	private void prevPageMethod(Button prevPageButton)
	{
		prevPageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Page 0 is the lower bound; the previous button never moves below it.
				if (pagenumber == 0)
				{
					Toast.makeText(cont, "Page- " + (pagenumber + 1) + " / "+ pagelength, Toast.LENGTH_SHORT).show();
				} else
				{
					pagenumber--;
					Toast.makeText(cont, "Page- " + (pagenumber + 1) + " / "+ pagelength, Toast.LENGTH_SHORT).show();
					paging();
				}
			}
		});
	}

	/**
	 * Works out rows per page and page count from the page-size spinner and bydaylist, rebuilds
	 * the jump spinner with labels "1".."pagelength", then copies rows offset to len-1 of the
	 * current page into listOfHistory. With 12 rows at 5 per page, page index 2 gives offset 10
	 * and len 15, which is capped to 12, so two rows show. It needs bydaylist loaded and the
	 * page-size spinner filled first.
	 */
	protected static void paging()
	{
		listOfHistory = new ArrayList<Sale>();
		String rec = spinpageperrecord.getSelectedItem().toString().trim();

		if (rec.equalsIgnoreCase("All"))
		{
			itemperlist = bydaylist.size();
		} else
		{
			itemperlist = Integer.parseInt(rec);
		}

		rowlength = bydaylist.size();
		if (itemperlist <= 0)
		{
			itemperlist = 5;
		}
		pagelength = rowlength / itemperlist;
		if (rowlength % itemperlist > 0)
		{
			pagelength++;
		}
		if (pagelength == 0)
		{
			pagelength = 1;
		}
		String[] jump = new String[pagelength];
		for (int i = 0; i < pagelength; i++)
		{
			jump[i] = String.valueOf(i + 1);
		}

		ArrayAdapter<String> aa = new ArrayAdapter<String>(cont,
				R.layout.custom_spinner_list, jump);
		aa.setDropDownViewResource(R.layout.customer_spinner);
		spinjumptopage.setAdapter(aa);
		aa.notifyDataSetChanged();

		// Setting the selection after the new adapter may fire the jump listener, which rebuilds
		// the same page from the selected position.
		spinjumptopage.setSelection(pagenumber);
		int offset = (pagenumber) * itemperlist;
		int len = offset + itemperlist;
		if (len > rowlength)
		{
			len = rowlength;
		}
		textviewpage.setText((pagenumber + 1) + "/" + pagelength);
		for (int i = offset; i < len; i++)
		{
			Sale cl = bydaylist.get(i);
			listOfHistory.add(cl);
		}
		adapterbydate = new ByHistoryListAdapter(cont, listOfHistory,
				listOfHistory);
		lvhistory.setAdapter(adapterbydate);
		adapterbydate.notifyDataSetChanged();
		adapterbydate.getFilter().filter(filtersearch);
	}

	/**
	 * The page-size adapter must be set before updateMethod, because paging reads the spinner's
	 * selected item. Each return to the screen reloads the sales for the current dates.
	 */
	@Override
	protected void onStart()
	{
		loadPageRecord(spinpageperrecord);
		updateMethod();
		super.onStart();
	}

	private void loadPageRecord(Spinner pageRecordSpinner)
	{
		ArrayAdapter<CharSequence> adapterpagerecord = ArrayAdapter
				.createFromResource(cont, R.array.pageperrecords_array,
						R.layout.custom_spinner_list);
		adapterpagerecord.setDropDownViewResource(R.layout.customer_spinner);
		pageRecordSpinner.setAdapter(adapterpagerecord);
		adapterpagerecord.notifyDataSetChanged();
	}

	private void updateByDate(Button updateButton)
	{
		updateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateMethod();
			}
		});
	}

	/**
	 * Turns the two date boxes into a range, fetches matching sales into bydaylist, and shows page
	 * one. If either box is empty, no range is set and the query runs with a null payment date.
	 */
	protected void updateMethod()
	{
		Date startDate = null;
		SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss", Locale.ENGLISH);
		// Times are appended so the range runs from the start of the from-day to 23:59:59 of the
		// to-day; the date text must match "dd MMM, yyyy" as written by the date pickers.
		String fromdate = edtdatefromhistory.getText().toString().trim()+ " 00:00:00";
		String todate = edtdatetohistory.getText().toString().trim()+ " 23:59:59";

		long itemcount;
		itemcount = (Long) DaoService.getInstance(cont).executeService("Sale","count", new Sale(), null);
		ExtraParams countParams = new ExtraParams();
		countParams.setMaxrecord(itemcount);

		// An empty box leaves only " 00:00:00" (9 characters), so both boxes need picked text for
		// the range to apply.
		if (fromdate.length() > 10 && todate.length() > 10)
		{
			try
			{
				Date frmdt = inputFormat.parse(fromdate);
				Date tomdt = inputFormat.parse(todate);
				// Formatting to "yyyy-MM-dd HH:mm:ss" and parsing back gives the same instant at
				// second precision; startDate also goes into the search bean below.
				SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String convertedFromDate = sdfTo.format(frmdt);
				String convertedToDate = sdfTo.format(tomdt);
				startDate = sdfTo.parse(convertedFromDate);
				Date endDate = sdfTo.parse(convertedToDate);
				countParams.setStdt(startDate);
				countParams.setEddt(endDate);
			} catch (ParseException e)
			{
				e.printStackTrace();
				Toast.makeText(cont, "Invalid date", Toast.LENGTH_SHORT).show();
				// A date that does not parse leaves bydaylist and the page as they were.
				return;
			}
		}

		Sale searchHistoryBean = new Sale();
		searchHistoryBean.setPaymentDate(startDate);
		// countParams carries the full sale count as its limit, plus the start and end dates when
		// they were parsed.
		bydaylist = (List<Sale>) DaoService.getInstance(cont).executeService("Sale", "salebydate", searchHistoryBean, countParams);
		pagenumber = 0;
		paging();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		// The activity finishes and always hands control to the selling screen rather than to
		// whatever screen opened it.
		Intent sellIntent = new Intent(this, SellActivity.class);
		startActivity(sellIntent);
	}

	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TO_DATE_DIALOG_ID = 1;

	/**
	 * The from-date last picked, used to open its picker; it starts at today.
	 */
	private int mYear, mMonth, mDay;

	/**
	 * The to-date last picked, used to open its picker; it starts at today.
	 */
	private int mToYear, mToMonth, mToDay;

	/**
	 * English month abbreviations indexed by DatePicker's zero-based month, so the box text
	 * matches the "MMM" pattern parsed with Locale.ENGLISH in updateMethod.
	 */
	private String[] arrMonth = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	List<Customer> customerList = new ArrayList<Customer>();

	/**
	 * Builds the from-date or to-date picker, each opened at its last stored date; any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DATE_DIALOG_ID:
			{
				return new DatePickerDialog(cont, mDateSetListener, mYear,
						mMonth, mDay);
			}

			case TO_DATE_DIALOG_ID:
			{
				return new DatePickerDialog(cont, mToDateSetListener, mToYear,
						mToMonth, mToDay);
			}
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// Writes the day without padding, e.g. day 7 with monthOfYear 0 gives "7 Jan, "
			// followed by the year; the "dd" pattern in updateMethod still parses a one-digit day.
			edtdatefromhistory.setText(new StringBuilder().append(mDay)
					.append(" ").append(arrMonth[mMonth]).append(", ")
					.append(mYear));
		}
	};

	private DatePickerDialog.OnDateSetListener mToDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			mToYear = year;
			mToMonth = monthOfYear;
			mToDay = dayOfMonth;
			edtdatetohistory.setText(new StringBuilder().append(mToDay)
					.append(" ").append(arrMonth[mToMonth]).append(", ")
					.append(mToYear));
		}
	};

	/**
	 * Backs the customer suggestion list: sourceItems stays the full list, while
	 * dashboardDetailItems is what is shown and what the filter replaces.
	 */
	public class CustomerListAdapter extends BaseAdapter
	{
		private Filter fRecords;
		Context context;
		List<Customer> dashboardDetailItems, sourceItems;

		LayoutInflater inflater;

		public CustomerListAdapter(Context ctx, List<Customer> deviceList, List<Customer> sourceList)
		{
			this.context = ctx;
			this.dashboardDetailItems = deviceList;
			this.sourceItems = sourceList;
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
			// Positions refer to the filtered list, so a clicked row maps to the customer actually
			// shown.
			return dashboardDetailItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Creates the filter the first time it is asked for and returns the same one after that.
		 */
		public Filter getFilter()
		{
			if (fRecords == null)
			{
				fRecords = new RecordFilter();
			}
			return fRecords;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = inflater.inflate(R.layout.spinner, null);
			TextView txtV_No = (TextView) view.findViewById(R.id.spinnerTarget);
			Customer vmpMessage = (Customer) dashboardDetailItems.get(position);
			// Each row shows the customer name and mobile separated by a space.
			String typeLower = vmpMessage.getCustNamenew()+" "+vmpMessage.getCustMobilenew();
			txtV_No.setText(typeLower);
			return view;
		}

		private class RecordFilter extends Filter
		{
			/**
			 * Runs on the Filter's worker thread; an empty or null constraint returns the full
			 * source list, otherwise it keeps the customers whose name or mobile contains the
			 * text, ignoring case.
			 */
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();
				System.out.println("filter text====" + constraint);
				// If there's nothing to filter on, return the original data for
				// your list
				if (constraint == null || constraint.length() == 0)
				{
					System.out.println("---------No need for filter--------");
					List<Customer> fRecords = sourceItems;
					results.values = fRecords;
					results.count = fRecords.size();
				} else
				{
					List<Customer> fRecords = new ArrayList<Customer>();
					for (Customer s : sourceItems)
					{
						if (s.getCustNamenew().toUpperCase().contains(constraint.toString().toUpperCase()) || s.getCustMobilenew().toUpperCase().contains(constraint.toString().toUpperCase()))
						{
							fRecords.add(s);
						}
					}
					results.values = fRecords;
					results.count = fRecords.size();
				}
				return results;
			}

			/**
			 * Both branches swap in the filtered list and refresh the view, so no match shows an
			 * empty list.
			 */
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				if (results.count == 0)
				{
					System.out.println("if results.count == 0");
					dashboardDetailItems = (List<Customer>) results.values;
					notifyDataSetChanged();
				} else
				{
					System.out.println("else results.count == 0");
					dashboardDetailItems = (List<Customer>) results.values;
					notifyDataSetChanged();
				}
			}
		}
	}

}
