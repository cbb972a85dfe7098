/*
 * Shows a per-day sales report for a chosen date range and exports it as CSV, text or an Excel
 * sheet. onCreate inflates the layout, wires the buttons and reads the currency symbol; two date
 * pickers fill the from and to fields, and the update button queries sales in that range, builds
 * one row per day in prc and shows it through ByDateListAdapter. The export button reads the same
 * prc table, so the report must be updated before anything can be exported. The chosen format goes
 * to generateCsvFile or generateExcelFile, which write under FruitVegPOS/ReportFolder and then
 * offer a share dialog.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SalesByDate extends PocketClinicalBaseActivity {

    /**
     * Counts taps on the report view button; its parity picks the next screen orientation.
     */
    int checkView = 0;
    private LinearLayout salesByDate;
    static final int DATE_DIALOG_ID = 0;
    static final int TO_DATE_DIALOG_ID = 1;
    private EditText edtdatefromday;
    private EditText edtdatetoday;
    private Button btnupdtday;
    private Context cont;
    private ListView listview;
    private Button btnexportsalesbydate;
    /**
     * Sales returned by the last update query, used only to build the current report.
     */
    protected List<Sale> bydaylist;
    protected ByDateListAdapter adapterbydate;
    /**
     * Indexed by the zero-based month from the date picker, giving the month abbreviation that the
     * update parser reads back with the MMM pattern.
     */
    private String[] arrMonth = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Current picker values for the from and to dates; onCreateDialog seeds each picker from them.
     */
    private int mYear, mMonth, mDay, mToYear, mToMonth, mToDay;
    /**
     * Per-day report table shared by the update button, the list adapter and the exporters. It
     * starts with zero rows, so export shows the no-records message until an update fills it.
     */
    protected String[][] prc = new String[0][4];
    /**
     * Currency text prefixed to each exported amount that is not a dash; set from app setting 1 in
     * onCreate.
     */
    static String cursymbl = "";
    /**
     * Two decimals, no grouping and a US dot separator, so the sums it writes can be read back by
     * Double.parseDouble and hold no commas that would split a CSV field. For example 3 becomes
     * 3.00 and 14.75 stays 14.75.
     */
    static NumberFormat formatter = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
    ImageButton reportview;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts the StrictMode thread checks, because the DAO queries and file writes in this
        // activity run on the main thread.
        android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
        android.os.StrictMode.setThreadPolicy(policy);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The report layout is inflated and added to the base activity's dataContainer rather than
        // set as the content view.
        salesByDate = (LinearLayout) layoutInflater.inflate(R.layout.salesbydate, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        salesByDate.setLayoutParams(params);
        dataContainer.addView(salesByDate);
        cont = this;
        DaoService.getInstance(this);

        edtdatefromday = (EditText) salesByDate
                .findViewById(R.id.edtdatefromday);
        edtdatetoday = (EditText) salesByDate.findViewById(R.id.edtdatetoday);

        btnupdtday = (Button) salesByDate.findViewById(R.id.btnupdtday);
        // Only attaches the click listener; no query runs until the button is pressed.
        updateByDate(btnupdtday);

        listview = (ListView) salesByDate
                .findViewById(R.id.lvsalesbydatedisplist);

        btnexportsalesbydate = (Button) salesByDate.findViewById(R.id.btnexportsalesbydate);
        // Attaches the export listener; the actual file format is chosen later in a dialog.
        exportSalesByDateCSV(btnexportsalesbydate);

        // Both pickers start at today's date.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mToYear = c.get(Calendar.YEAR);
        mToMonth = c.get(Calendar.MONTH);
        mToDay = c.get(Calendar.DAY_OF_MONTH);

        edtdatefromday.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the field still handle the touch itself after the picker is
                // requested.
                showDialog(DATE_DIALOG_ID);
                return false;
            }
        });
        edtdatetoday.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showDialog(TO_DATE_DIALOG_ID);

                return false;
            }
        });
        // Loads the app setting with id 1 and keeps its currency text for the exports.
        AppSetting appSett = (AppSetting) DaoService.getInstance(cont).executeService("AppSetting", "get", new BaseEntity(1L), null);
        cursymbl = "" + appSett.getCurrency();
        reportview = (ImageButton) salesByDate.findViewById(R.id.reportview);
        reportview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Even counts switch to landscape and odd counts back to portrait, so the first
                // tap goes landscape, the second portrait, and so on.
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

    private void exportSalesByDateCSV(Button exportButton) {

        exportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exports need mounted external storage; otherwise only a notice is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    int s = prc.length;
                    // Zero rows means no update has built the table yet or the chosen range held
                    // no days; after an update each day in the range has a row, even with no
                    // sales.
                    if (s > 0) {
                        final CharSequence[] type = {"CSV", "Excel", "Text"};
                        String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
                        File bonrixNewFolder = new File(extStorageDirectoryMain + "/FruitVegPOS");
                        // mkdir creates only the last directory, so FruitVegPOS is made before
                        // ReportFolder inside it; an existing folder is fine, so the results are
                        // not checked.
                        bonrixNewFolder.mkdir(); //this makes the new Folder
                        final String extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/FruitVegPOS";
                        File myNewFolder = new File(extStorageDirectory + "/ReportFolder");
                        myNewFolder.mkdir(); //this makes the new Folder

                        Builder buil = new Builder(cont);
                        buil.setTitle("Select File Type");
                        buil.setItems(type, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Item positions follow the type array; the Text choice reuses the
                                // CSV writer with a .txt name, so both files hold the same comma
                                // separated content.
                                switch (item) {
                                    case 0:
                                        generateCsvFile(extStorageDirectory + "/ReportFolder/salestotalbydatecsv.csv");
                                        break;
                                    case 1:
                                        // Write failures arrive as HPSFException and are reported
                                        // with the export failed dialog.
                                        try {
                                            generateExcelFile(extStorageDirectory + "/ReportFolder/salestotalbydateexcel.xls");
                                        } catch (HPSFException e) {
                                            e.printStackTrace();
                                            showExportFailed();
                                        }
                                        break;
                                    case 2:
                                        generateCsvFile(extStorageDirectory + "/ReportFolder/salestotalbydatetxt.txt");
                                        break;
                                }
                            }
                        });
                        AlertDialog alrt = buil.create();
                        alrt.show();
                    } else {
                        // No rows to export, so a notice replaces the format chooser.
                        Builder alert = new Builder(cont);
                        alert.setTitle("Sorry!!!");
                        alert.setMessage("There is no any records to export!!!");
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                } else {
                    Builder alert = new Builder(cont);
                    alert.setTitle("Sorry!!!");
                    alert.setMessage("External Memory card is not available for usage.");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    alert.show();
                }
            }
        });

    }

    /**
     * Builds one list of strings per day and hands the lists to exportToExcel as the data rows.
     */
    protected void generateExcelFile(String exportFile) throws HPSFException {
        ArrayList cellDataList = new ArrayList();
        ArrayList headerList = new ArrayList();
        int s = prc.length;
        File outputFile = new File(exportFile);
        headerList.add("Date");
        headerList.add("Grand Total");
        headerList.add("Sub Total");
        headerList.add("Tax Total");
        headerList.add("Discount Total");
        // Columns are reordered from prc's layout to match the header: grand total is index 3,
        // then sub total 1, tax 2 and discount 4.
        for (int i = 0; i < s; i++) {
            ArrayList<String> cellTempList = new ArrayList<String>();
            cellTempList.add("" + prc[i][0]);
            // A dash marks a day without sales and is written bare; an amount gets the currency
            // prefix, giving the symbol followed by text such as 14.75.
            if (prc[i][3].equalsIgnoreCase("-")) {
                cellTempList.add("" + prc[i][3]);
            } else {
                cellTempList.add(cursymbl + prc[i][3]);
            }
            if (prc[i][1].equalsIgnoreCase("-")) {
                cellTempList.add("" + prc[i][1]);
            } else {
                cellTempList.add(cursymbl + prc[i][1]);
            }
            if (prc[i][2].equalsIgnoreCase("-")) {
                cellTempList.add("" + prc[i][2]);
            } else {
                cellTempList.add(cursymbl + prc[i][2]);
            }
            if (prc[i][4].equalsIgnoreCase("-")) {
                cellTempList.add("" + prc[i][4]);
            } else {
                cellTempList.add(cursymbl + prc[i][4]);
            }
            cellDataList.add(cellTempList);
        }
        String sheetName = "Test";
        exportToExcel(sheetName, headerList, cellDataList, outputFile);

    }

    @SuppressWarnings("rawtypes")
    private void exportToExcel(String sheetName, ArrayList headerList, ArrayList cellDataList, File outputFile) throws HPSFException {
        // Builds the workbook in memory: row 0 holds the centered headers and each element of
        // cellDataList becomes the next row, its strings written left to right.
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet(sheetName);
        int rowIndex = 0;
        short cellIndex = 0;
        HSSFRow hssfHeader = sheet.createRow(rowIndex);
        HSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        ListIterator it = headerList.listIterator();
        while (it.hasNext()) {
            short nextCellIndex = cellIndex;
            // The current index is used for this cell and the incremented one is stored for the
            // next, so headers fill cells 0, 1, 2 and onward.
            cellIndex = (short) (nextCellIndex + 1);
            HSSFCell hssfCell = hssfHeader.createCell(nextCellIndex);
            hssfCell.setCellStyle(cellStyle);
            hssfCell.setCellValue((String) it.next());
        }
        rowIndex = 1;
        ListIterator cellListIterator = cellDataList.listIterator();
        while (cellListIterator.hasNext()) {
            ArrayList cellTempList = (ArrayList) cellListIterator.next();
            ListIterator cellTempListIterator = cellTempList.listIterator();
            int nextRowIndex = rowIndex;
            rowIndex = nextRowIndex + 1;
            // Data rows start at 1, directly below the header row.
            HSSFRow hssfRow = sheet.createRow(nextRowIndex);
            short hssfRowCellIndex = 0;
            while (cellTempListIterator.hasNext()) {
                short nextCellIndex = hssfRowCellIndex;
                hssfRowCellIndex = (short) (nextCellIndex + 1);
                HSSFCell hssfCell = hssfRow.createCell(nextCellIndex);
                // Every cell is stored as text, so amounts with the currency prefix remain strings
                // in the sheet.
                hssfCell.setCellValue((String) cellTempListIterator.next());
            }
        }
        wb.setSheetName(0, sheetName);
        try {
            FileOutputStream outs = new FileOutputStream(outputFile);
            // The finally block closes the stream even when the write throws, and the IOException
            // still reaches the catch below.
            try {
                wb.write(outs);
            } finally {
                outs.close();
            }
            // The save dialog is shown only after a successful write and close.
            Builder alert = new Builder(cont);
            alert.setTitle("File Save...");
            alert.setMessage("File is saved at:-\n/mnt/sdcard/FruitVegPOS/ReportFolder/salestotalbydateexcel.xls");
            alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Shares only if the file is present when Share is pressed, passing it as a
                    // file Uri with the Excel MIME type through a chooser.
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
            // A write failure is rethrown as HPSFException, which the caller reports to the user.
            // In that case no save dialog is shown.
            throw new HPSFException(e.getMessage());
        }


    }

    /**
     * Writes prc as comma separated lines, replacing any existing file at the path: one header
     * line, then one line per day in the same column order as the Excel export.
     */
    protected void generateCsvFile(String sFileName) {
        try {
            int s = prc.length;
            File gpxfile = new File(sFileName);
            // An unwritable path throws IOException here, which skips the save dialog and shows
            // the failure dialog instead.
            FileWriter writer = new FileWriter(sFileName);
            try {
            writer.append("Date");
            writer.append(',');
            writer.append("Grand Total");
            writer.append(',');
            writer.append("Sub Total");
            writer.append(',');
            writer.append("Tax Total");
            writer.append(',');
            writer.append("Discount Total");
            writer.append('\n');
            for (int i = 0; i < s; i++) {
                writer.append("" + prc[i][0]);
                writer.append(',');
                // Grand total comes first, then sub, tax and discount, so prc columns 3, 1, 2 and
                // 4 are read in that order.
                if (prc[i][3].equalsIgnoreCase("-")) {
                    writer.append("" + prc[i][3]);
                } else {
                    writer.append(cursymbl + prc[i][3]);
                }
                writer.append(',');
                if (prc[i][1].equalsIgnoreCase("-")) {
                    writer.append("" + prc[i][1]);
                } else {
                    writer.append(cursymbl + prc[i][1]);
                }
                writer.append(',');
                if (prc[i][2].equalsIgnoreCase("-")) {
                    writer.append("" + prc[i][2]);
                } else {
                    writer.append(cursymbl + prc[i][2]);
                }
                writer.append(',');
                if (prc[i][4].equalsIgnoreCase("-")) {
                    writer.append("" + prc[i][4]);
                } else {
                    writer.append(cursymbl + prc[i][4]);
                }
                writer.append('\n');
            }

            writer.flush();
            } finally {
                writer.close();
            }
            // Reached only when every append, the flush and the close succeeded.
            Builder alert = new Builder(cont);
            alert.setTitle("File Save...");
            alert.setMessage("File is saved at:-\n" + sFileName);
            alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The file object was built from the same path, so Share sends what was just
                    // written, typed as text.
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
            showExportFailed();
        }

    }

    /**
     * A button with a null listener just closes the dialog.
     */
    private void showExportFailed() {
        Builder alert = new Builder(cont);
        alert.setTitle("Sorry!!!");
        alert.setMessage("Export failed. The file could not be saved.");
        alert.setPositiveButton("OK", null);
        alert.show();
    }

    private void updateByDate(Button updateButton) {
        updateButton.setOnClickListener(new View.OnClickListener() {

            private String convertedToDate;
            private String convertedFromDate;
            // Kept on the listener between clicks; each successful parse overwrites them before
            // the query uses them.
            private Date startDate = null;
            private Date endDate = null;

            @Override
            public void onClick(View v) {
                // Matches the field text written by the date listeners plus the time of day
                // appended below.
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss", Locale.ENGLISH);
                // The from day starts at midnight and the to day ends at 23:59:59 so the whole
                // last day is covered.
                String fromdate = edtdatefromday.getText().toString().trim() + " 00:00:00";
                String todate = edtdatetoday.getText().toString().trim() + " 23:59:59";
                // An empty field yields only the nine-character time suffix, so a length above 10
                // requires both dates to be filled in; otherwise the click does nothing.
                if (fromdate.length() > 10 && todate.length() > 10) {
                    // The total sale count is passed as the maximum record count for the date
                    // query.
                    long itemcount = (Long) DaoService.getInstance(cont).executeService("Sale", "count", new Sale(), null);
                    ExtraParams extraParams = new ExtraParams();
                    extraParams.setMaxrecord(itemcount);
                    Date frmdt, tomdt;
                    try {
                        frmdt = inputFormat.parse(fromdate);
                        tomdt = inputFormat.parse(todate);
                        // Formatting and parsing again through this pattern keeps the same instant
                        // to the second, so startDate and endDate equal the parsed bounds.
                        SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        convertedFromDate = sdfTo.format(frmdt);
                        convertedToDate = sdfTo.format(tomdt);
                        startDate = sdfTo.parse(convertedFromDate);
                        endDate = sdfTo.parse(convertedToDate);
                        extraParams.setStdt(startDate);
                        extraParams.setEddt(endDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return;
                    }
                    Sale searchHistoryBean = new Sale();
                    searchHistoryBean.setPaymentDate(startDate);
                    bydaylist = (List<Sale>) DaoService.getInstance(cont).executeService("Sale", "salebydate", searchHistoryBean, extraParams);
                    // One label per calendar day from start through end in dd/MM/yyyy, the same
                    // format used below to key each sale.
                    List<String> datesdaily = obtenerFechasDiariasIntervalo(startDate, endDate);
                    int dayCount = datesdaily.size();
                    int s = bydaylist.size();
                    // columns: date, sub total, tax total, grand total, discount total; "-" marks a day without sales
                    prc = new String[dayCount][5];
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    // Every day starts as dashes so days without sales still appear in the list
                    // and in exports.
                    for (int j = 0; j < dayCount; j++) {
                        prc[j][0] = datesdaily.get(j);
                        prc[j][1] = "-";
                        prc[j][2] = "-";
                        prc[j][3] = "-";
                        prc[j][4] = "-";
                    }
                    // Each sale is matched to its day by formatted payment date; a sale whose day
                    // is not in the list adds nothing.
                    for (int i = 0; i < s; i++) {
                        Sale sale = bydaylist.get(i);
                        String cnvrtdt = sdf.format(sale.getPaymentDate());
                        for (int k = 0; k < dayCount; k++) {
                            if (prc[k][0].equalsIgnoreCase(cnvrtdt)) {
                                // The first sale on a day turns its dashes into 0.00 so the parse
                                // below has a number to add to.
                                if (prc[k][1].equalsIgnoreCase("-")) {
                                    prc[k][1] = "0.00";
                                }
                                if (prc[k][2].equalsIgnoreCase("-")) {
                                    prc[k][2] = "0.00";
                                }
                                if (prc[k][3].equalsIgnoreCase("-")) {
                                    prc[k][3] = "0.00";
                                }
                                if (prc[k][4].equalsIgnoreCase("-")) {
                                    prc[k][4] = "0.00";
                                }
                                // Running sums are kept as formatted text: two sales with sub
                                // totals 10.5 and 4.25 give 10.50 and then 14.75.
                                Double sub = Double.parseDouble(prc[k][1]) + sale.getSubTotal();
                                Double tx = Double.parseDouble(prc[k][2]) + sale.getTaxTotal();
                                Double grnd = Double.parseDouble(prc[k][3]) + sale.getGrandTotal();
                                Double disc = Double.parseDouble(prc[k][4]) + sale.getDiscountTotal();
                                prc[k][1] = formatter.format(sub);
                                prc[k][2] = formatter.format(tx);
                                prc[k][3] = formatter.format(grnd);
                                prc[k][4] = formatter.format(disc);
                            }
                        }
                    }
                    // A fresh adapter over the new table replaces the previous list contents.
                    adapterbydate = new ByDateListAdapter(cont, prc);
                    listview.setAdapter(adapterbydate);
                    adapterbydate.notifyDataSetChanged();
                }
            }
        });
    }

    // Lists every day from the start date while before the end date, as dd/MM/yyyy
    public static List<String> obtenerFechasDiariasIntervalo(Date fechaInicial, Date fechaFinal) {
        List<String> dates = new ArrayList<String>();
        if (fechaFinal != null && fechaInicial != null) {
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(fechaInicial);
            // The end bound is 23:59:59 of the last day and the start is midnight, so the last day
            // is still listed. For example, day 1 at 00:00:00 to day 3 at 23:59:59 gives three
            // entries, because day 3's midnight is before 23:59:59. A start after the end, or a
            // null bound, gives an empty list.
            while (startCalendar.getTime().before(fechaFinal)) {
                Date resultado = startCalendar.getTime();
                SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
                String dat = ft.format(resultado);
                dates.add(dat);
                // Calendar.add rolls over month and year ends, so a range crossing a month still
                // yields consecutive days.
                startCalendar.add(Calendar.DATE, 1);
            }
        }
        return dates;
    }

    /**
     * After this activity finishes, SellActivity is started anew as the place to go back to.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent = new Intent(this, SellActivity.class);
        startActivity(intent);
    }

    /**
     * Called through showDialog with one of the two ids; each picker is built from the stored
     * values for its date, and any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
            case TO_DATE_DIALOG_ID:
                return new DatePickerDialog(this, mToDateSetListener, mToYear,
                        mToMonth, mToDay);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Stores the picked date so a rebuilt picker opens on it, then writes day, month
            // abbreviation and year in the form the update parser expects.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // The day is not zero-padded; the dd parse pattern still accepts a single digit.
            edtdatefromday.setText(new StringBuilder().append(mDay).append(" ")
                    .append(arrMonth[mMonth]).append(", ").append(mYear));
        }
    };
    private DatePickerDialog.OnDateSetListener mToDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Same steps as the from listener, for the end of the range.
            mToYear = year;
            mToMonth = monthOfYear;
            mToDay = dayOfMonth;
            edtdatetoday.setText(new StringBuilder().append(mToDay).append(" ")
                    .append(arrMonth[mToMonth]).append(", ").append(mToYear));
        }
    };

}
