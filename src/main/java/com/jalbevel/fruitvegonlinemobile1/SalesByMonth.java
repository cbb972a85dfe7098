/*
 * Shows today's sales as overall totals and as per-category totals, and exports the same figures
 * to a CSV, Excel or text file under external storage. loadSaleMethod does the work: it fetches
 * the day's sales, sums them, builds one row per product category and hands the results to the two
 * list views. It runs from onCreate, from the refresh button and from either checkbox. It leaves
 * salestodaylist, sale, catlist, salelist and categoryTotals in fields, and the export handlers
 * read them later. The export writers assume salelist holds exactly four strings in a fixed order,
 * matching their label arrays.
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
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

public class SalesByMonth extends PocketClinicalBaseActivity {

    /**
     * Shared two-decimal format with at least one integer digit; for example, 0.5 becomes "0.50"
     * and 12 becomes "12.00".
     */
    static NumberFormat formatter = new DecimalFormat("#0.00");
    /**
     * Currency prefix put before every amount shown or exported; onCreate fills it from the
     * settings row before the first load.
     */
    static String currsymbol = "";

    private LinearLayout salesByMonth;
    private TextView lblhistorytodaydate;
    private Button btnexporttodaysalesbycat, btnrefresh;
    private ListView lvcategory, lvtodaysales;

    private CategoryListAdapter adaptercategory;
    private ArrayAdapter<String> adaptertodaylist;
    private SaleProduct saleProduct;
    private Sale sale;
    private List<Sale> salestodaylist;
    /**
     * One row per entry of catlist, at the same index. The columns are 0 = summed item total
     * price, 1 = summed item tax, 2 = columns 0 plus 1, and 3 = summed discount.
     */
    private double categoryTotals[][];
    /**
     * catlist holds distinct category names in first-seen order. salelist holds four formatted
     * strings in this order: sub, tax, discount and grand total.
     */
    private ArrayList<String> catlist, salelist;
    private CheckBox checkboxsub, checkboxtax;
    /**
     * These are static, so each new instance overwrites them in onCreate, and onDestroy clears
     * them only when they still belong to that instance.
     */
    static TextView textviewsubttl, textviewtaxttl;
    private Context cont;
    ImageButton reportview;
    /**
     * Counts taps on the report button; an even count asks for landscape and an odd count asks for
     * portrait.
     */
    int checkView = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns off StrictMode checks for this thread, so the database and file work done directly
        // in these handlers on the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        salesByMonth = (LinearLayout) layoutInflater.inflate(R.layout.salesbymonth, null);
        LayoutParams layoutParamsWW = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        salesByMonth.setLayoutParams(layoutParamsWW);
        // The inflated layout goes into the container supplied by the base activity, which also
        // supplies layoutInflater.
        dataContainer.addView(salesByMonth);

        cont = this;
        DaoService ds = DaoService.getInstance(this);

        btnexporttodaysalesbycat = (Button) salesByMonth.findViewById(R.id.btnexporttodaysalesbycat);
        // This only attaches the click handler; the data it exports is filled by the first
        // loadSaleMethod call further down.
        exportTdyCatCSV(btnexporttodaysalesbycat);

        lvcategory = (ListView) salesByMonth.findViewById(R.id.lvcategory);
        lvtodaysales = (ListView) salesByMonth.findViewById(R.id.lvtodaysales);
        lblhistorytodaydate = (TextView) salesByMonth.findViewById(R.id.lblhistorytodaydate);
        btnrefresh = (Button) salesByMonth.findViewById(R.id.btnrefresh);
        checkboxsub = (CheckBox) salesByMonth.findViewById(R.id.checkboxsub);
        checkboxtax = (CheckBox) salesByMonth.findViewById(R.id.checkboxtax);
        textviewsubttl = (TextView) salesByMonth.findViewById(R.id.textviewsubttl);
        textviewtaxttl = (TextView) salesByMonth.findViewById(R.id.textviewtaxttl);

        // Both boxes start checked, so the first load asks for sub and tax columns and both total
        // labels start visible.
        checkboxtax.setChecked(true);
        checkboxsub.setChecked(true);

        // Reads settings row 1; the currency must be known before loadSaleMethod formats any
        // amount.
        AppSetting appSett = (AppSetting) DaoService.getInstance(cont)
                .executeService("AppSetting", "get", new BaseEntity(1L), null);
        currsymbol = "" + appSett.getCurrency();

        loadSaleMethod();

        // Refresh button click code here.
        btnrefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSaleMethod();
            }
        });

        checkboxsub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the sub total label, or shows it again, and then reloads so the adapter is
                // rebuilt with the new flag.
                if (checkboxsub.isChecked() == false) {
                    textviewsubttl.setVisibility(View.INVISIBLE);
                } else {
                    textviewsubttl.setVisibility(View.VISIBLE);
                }
                loadSaleMethod();
            }
        });

        checkboxtax.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the tax label and flag.
                if (checkboxtax.isChecked() == false) {
                    textviewtaxttl.setVisibility(View.INVISIBLE);
                } else {
                    textviewtaxttl.setVisibility(View.VISIBLE);
                }
                loadSaleMethod();
            }
        });

        reportview = (ImageButton) salesByMonth.findViewById(R.id.reportview);
        reportview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alternates on each tap: 0 gives landscape with the reportm icon, 1 gives
                // portrait with the reportt icon, 2 gives landscape again, and so on.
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
     * Installs the export handler. It checks storage and data, then offers a format choice; each
     * choice writes a fixed file name, so a new export replaces the previous file of that type.
     */
    private void exportTdyCatCSV(Button exportButton) {
        exportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Nothing is written unless external storage reports as mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    // Exporting goes ahead only when today's list is non-empty, so sale, catlist
                    // and categoryTotals have been filled by a load with at least one sale.
                    int tdycatRecord = salestodaylist.size();
                    if (tdycatRecord > 0) {
                        final CharSequence[] type = {"CSV", "Excel", "Text"};

                        String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
                        // The parent folder is created first because mkdir makes only one level;
                        // ReportFolder could not be created before FruitVegPOS exists. A folder
                        // that already exists is left as it is.
                        File bonrixNewFolder = new File(extStorageDirectoryMain + "/FruitVegPOS");
                        bonrixNewFolder.mkdir();
                        final String extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/FruitVegPOS";
                        File myNewFolder = new File(extStorageDirectory + "/ReportFolder");
                        myNewFolder.mkdir();

                        AlertDialog.Builder buil = new AlertDialog.Builder(cont);
                        buil.setTitle("Select File Type");
                        buil.setItems(type,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int item) {
                                        // Item indices follow the type array. CSV and Text both go
                                        // through generateCsvFile and differ only in file
                                        // extension.
                                        switch (item) {
                                            case 0:
                                                generateCsvFile(extStorageDirectory + "/ReportFolder/todaysalesbycategoriescsv.csv");
                                                break;

                                            case 1:
                                                try {
                                                    generateExcelFile(extStorageDirectory + "/ReportFolder/todaysalesbycategoriesexcel.xls");
                                                } catch (HPSFException e) {
                                                    e.printStackTrace();
                                                    showSaveError();
                                                }
                                                break;

                                            case 2:
                                                generateCsvFile(extStorageDirectory + "/ReportFolder/todaysalesbycategoriestxt.txt");
                                                break;
                                        }
                                    }
                                });
                        AlertDialog alrt = buil.create();
                        alrt.show();

                    } else {
                        // Shown when today's load found no sales.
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
     * Builds the sheet as a list of string rows: one date row, four summary rows, one
     * column-heading row, then one row per category. With 2 categories that is 1 + 4 + 1 + 2 = 8
     * rows. The date comes from the sale field, which is the last sale of the most recent load.
     */
    protected void generateExcelFile(String exportFile) throws HPSFException {

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        ArrayList data = new ArrayList();
        ArrayList headers = new ArrayList();
        String[] sal = {"Sub Total", "Tax Total", "Discount Total", "Grand Total"};
        final File outputFile = new File(exportFile);

        // Runs once and adds the single date row.
        for (int a = 0; a < 1; a++) {
            ArrayList cells = new ArrayList();
            cells.add("Date");
            cells.add("" + df.format(sale.getPaymentDate()));
            data.add(cells);
        }

        // salelist holds four entries after a load, so index a lines up with the sal labels.
        for (int a = 0; a < salelist.size(); a++) {
            ArrayList cells = new ArrayList();
            cells.add("" + sal[a]);
            cells.add("" + salelist.get(a));
            data.add(cells);
        }

        for (int a = 0; a < 1; a++) {
            ArrayList cells = new ArrayList();
            cells.add("Category");
            cells.add("Grand Total");
            cells.add("Sub Total");
            cells.add("Tax Total");
            cells.add("Item Discount Total");
            data.add(cells);
        }

        for (int a = 0; a < catlist.size(); a++) {
            ArrayList cells = new ArrayList();
            cells.add("" + catlist.get(a));
            // Column order is grand, sub, tax and discount, so the array is read at indices 2, 0,
            // 1, 3.
            cells.add(currsymbol + formatter.format(categoryTotals[a][2]));
            cells.add(currsymbol + formatter.format(categoryTotals[a][0]));
            cells.add(currsymbol + formatter.format(categoryTotals[a][1]));
            cells.add(currsymbol + formatter.format(categoryTotals[a][3]));
            data.add(cells);
        }
        // headers is empty, so the heading row exportToExcel writes at row 0 has no cells.
        exportToExcel("Test", headers, data, outputFile);
    }

    /**
     * Writes headers into row 0 with a centred style and each data list into rows 1 and up, one
     * string cell per element. Every element must be a String because of the casts.
     */
    private void exportToExcel(String sheetName, ArrayList headers,
                                ArrayList data, final File outputFile) throws HPSFException {

        final HSSFWorkbook wb = new HSSFWorkbook();
        final HSSFSheet sheet = wb.createSheet(sheetName);
        int rowIdx = 0;
        short cellIdx = 0;
        final HSSFRow hssfHeader = sheet.createRow(rowIdx);
        final HSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        for (final Iterator cells = headers.iterator(); cells.hasNext(); ) {
            final HSSFCell hssfCell = hssfHeader.createCell(cellIdx++);
            hssfCell.setCellStyle(cellStyle);
            hssfCell.setCellValue((String) cells.next());
        }
        rowIdx = 1;
        for (final Iterator iterator = data.iterator(); iterator.hasNext(); ) {
            final ArrayList list = (ArrayList) iterator.next();
            final HSSFRow hssfRow = sheet.createRow(rowIdx++);
            cellIdx = 0;
            for (final Iterator cells = list.iterator(); cells.hasNext(); ) {
                final HSSFCell hssfCell = hssfRow.createCell(cellIdx++);
                hssfCell.setCellValue((String) cells.next());
            }
        }
        wb.setSheetName(0, sheetName);
        try {
            final FileOutputStream outs = new FileOutputStream(outputFile);
            // The finally block closes the stream even when the workbook write fails.
            try {
                wb.write(outs);
            } finally {
                outs.close();
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(cont);
            alert.setTitle("File Save...");
            alert.setMessage("File is saved at:-\n" + "/mnt/sdcard/FruitVegPOS/ReportFolder/todaysalesbycategoriesexcel.xls");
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
                            // Share sends the file as a file URI through a chooser, and only if
                            // the file is still there; the dialog closes either way.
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
        } catch (final IOException e) {
            // I/O failures are rethrown as HPSFException, which the export dialog catches and
            // reports.
            throw new HPSFException(e.getMessage());
        }
    }

    /**
     * This writes the report as plain text. The header block uses "label = value" lines, then
     * comes a comma-separated category table. An IOException is printed and reported in a
     * dialog.
     */
    protected void generateCsvFile(String exportFile) {
        // Any IOException from opening, writing or closing skips the success dialog and goes to
        // the catch at the end.
        try {
            String[] sal = {"Sub Total", "Tax Total", "Discount Total", "Grand Total"};
            final File gpxfile = new File(exportFile);
            // FileWriter without an append flag replaces any earlier file with this name.
            FileWriter writer = new FileWriter(exportFile);
            try {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            writer.append("Date ");
            writer.append("" + df.format(sale.getPaymentDate()));
            writer.append('\n');
            writer.append('\n');

            // Writes one line per salelist entry. For example, with currsymbol "$" and a sub total
            // of 12.5, the first line is "Sub Total = $12.50".
            for (int i = 0; i < salelist.size(); i++) {
                writer.append("" + sal[i]);
                writer.append(" = ");
                writer.append("" + salelist.get(i));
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
                writer.append("" + catlist.get(ii));
                writer.append(',');
                // Same column order as the Excel export: grand (index 2), sub (0), tax (1),
                // discount (3).
                writer.append(currsymbol + formatter.format(categoryTotals[ii][2]));
                writer.append(',');
                writer.append(currsymbol + formatter.format(categoryTotals[ii][0]));
                writer.append(',');
                writer.append(currsymbol + formatter.format(categoryTotals[ii][1]));
                writer.append(',');
                writer.append(currsymbol + formatter.format(categoryTotals[ii][3]));
                writer.append('\n');
            }

            writer.flush();
            } finally {
                // Closing in finally releases the file even when an append throws.
                writer.close();
            }

            // Reached only after the file was fully written and closed.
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


            alert.setNegativeButton("Share",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (gpxfile.exists()) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gpxfile));
                                // Both the .csv and .txt files are shared as text.
                                intent.setType("text/*");
                                startActivity(Intent.createChooser(intent, "Share Report via"));

                            }
                            dialog.dismiss();
                        }
                    });
            alert.show();

        } catch (IOException e) {
            e.printStackTrace();
            showSaveError();
        }
    }

    /**
     * Error dialog shared by the CSV and Excel paths; the OK button has no listener and simply
     * closes it.
     */
    private void showSaveError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(cont);
        alert.setTitle("Sorry!!!");
        alert.setMessage("The report file could not be saved.");
        alert.setPositiveButton("OK", null);
        alert.show();
    }

    /**
     * Rebuilds every shared field from scratch. It first makes a pass that sums the sale totals
     * and collects category names, then sizes categoryTotals. A second pass then adds each product
     * into its category row, and finally both adapters are replaced.
     */
    private void loadSaleMethod() {
        boolean showSub = checkboxsub.isChecked();
        boolean showTax = checkboxtax.isChecked();

        catlist = new ArrayList<String>();
        salelist = new ArrayList<String>();

        // Today's date is formatted and then parsed back, so the range starts and ends on whole
        // seconds of the current day.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(c.getTime());
        // The window covers today from 00:00:00 to 23:59:59 in second precision, using the device's
        // default time zone.
        String startDateText = formattedDate + " 00:00:00";
        String endDateText = formattedDate + " 23:59:59";

        Date startDate = null, endDate = null;
        try {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            startDate = dateTimeFormat.parse(startDateText);
            endDate = dateTimeFormat.parse(endDateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DaoService ds = DaoService.getInstance(cont);

        // The count of all sales is passed as the record limit, so the date query can return every
        // sale of the day.
        long itemcount = (Long) ds.executeService("Sale", "count", new Sale(), null);

        ExtraParams countParams = new ExtraParams();
        countParams.setMaxrecord(itemcount);
        countParams.setStdt(startDate);
        countParams.setEddt(endDate);

        // The day's start goes both in the bean's payment date and, with the end time, in the
        // extra parameters.
        Sale searchHistoryBean = new Sale();
        searchHistoryBean.setPaymentDate(startDate);

        // The whole list is replaced on every load, and the export handlers read it, catlist,
        // salelist and categoryTotals from the most recent load.
        salestodaylist = (List<Sale>) ds.executeService("Sale", "salebydate", searchHistoryBean, countParams);

        Iterator<SaleProduct> iteprod;
        double grndtl = 0;
        double subtl = 0;
        double taxtl = 0;
        double disctl = 0;

        // First pass: adds up each sale's own totals and records each new category name. Products
        // with no category are skipped here and in the second pass.
        for (int i = 0; i < salestodaylist.size(); i++) {
            // The sale field is left holding the last sale of the list, and the exports take their
            // date from it.
            sale = salestodaylist.get(i);

            grndtl = grndtl + sale.getGrandTotal();
            subtl = subtl + sale.getSubTotal();
            taxtl = taxtl + sale.getTaxTotal();
            disctl = disctl + sale.getDiscountTotal();

            iteprod = sale.getSaleProductCollection().iterator();
            while (iteprod.hasNext()) {
                saleProduct = iteprod.next();

                if (saleProduct.getCatForeign() != null) {
                    if (!catlist.contains(saleProduct.getCatForeign().getCategoryName())) {
                        catlist.add(saleProduct.getCatForeign().getCategoryName());
                    }
                }
            }
        }

        // Sized only after the first pass, when the category count is final; Java starts every
        // cell at 0.0.
        categoryTotals = new double[catlist.size()][4];

        // Second pass: adds each categorised product's amounts to its category row.
        for (int i = 0; i < salestodaylist.size(); i++) {
            sale = salestodaylist.get(i);
            iteprod = sale.getSaleProductCollection().iterator();
            while (iteprod.hasNext()) {
                saleProduct = iteprod.next();

                // A product's amounts land only in the row whose name matches its category name
                // exactly.
                for (int j = 0; j < catlist.size(); j++) {
                    if (saleProduct.getCatForeign() != null) {
                        if (catlist.get(j).equals(saleProduct.getCatForeign().getCategoryName())) {
                            double qty = saleProduct.getItemQty();
                            double price = saleProduct.getItemPrice();
                            double mainPrice = saleProduct.getItemmainprice();

                            // Worked example: qty 2, main price 5.00 and price 4.50 give 10.00 -
                            // 9.00 = 1.00 of discount. A price above the main price makes the
                            // value negative.
                            double priceTotal = qty * price;
                            double mainPriceTotal = qty * mainPrice;
                            double discount = mainPriceTotal - priceTotal;

                            // The sub column adds the product's stored total price, not qty times
                            // price.
                            categoryTotals[j][0] = categoryTotals[j][0] + saleProduct.getItemTtlPrice();
                            categoryTotals[j][1] = categoryTotals[j][1] + saleProduct.getItemTaxTtl();
                            // Recomputed from the running columns each time, so after the last
                            // product it equals sub plus tax. For example, 10.00 + 1.50 gives
                            // 11.50.
                            categoryTotals[j][2] = categoryTotals[j][0] + categoryTotals[j][1];
                            categoryTotals[j][3] = categoryTotals[j][3] + discount;
                        }
                    }
                }
            }
        }

        // The checkbox flags go to the category adapter, which is created anew on each load.
        adaptercategory = new CategoryListAdapter(cont, catlist, categoryTotals, showSub, showTax);
        lvcategory.setAdapter(adaptercategory);
        adaptercategory.notifyDataSetChanged();
        Utility.setListViewHeightBasedOnChildren(lvcategory);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // The date label shows the start of the range, which is today.
        lblhistorytodaydate.setText("" + sdf.format(startDate));

        // This order must stay sub, tax, discount, grand, because both export writers label the
        // entries by position.
        salelist.add(currsymbol + formatter.format(subtl));
        salelist.add(currsymbol + formatter.format(taxtl));
        salelist.add(currsymbol + formatter.format(disctl));
        salelist.add(currsymbol + formatter.format(grndtl));

        adaptertodaylist = new ArrayAdapter<String>(cont, R.layout.list, salelist);
        lvtodaysales.setAdapter(adaptertodaylist);
        adaptertodaylist.notifyDataSetChanged();


    }

    /**
     * After the default back handling this activity finishes and SellActivity is started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        Intent sellIntent = new Intent(SalesByMonth.this, SellActivity.class);
        startActivity(sellIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A static field pointing at a destroyed activity's view would keep that activity
        // reachable. The context check stops this from clearing views that a newer instance has
        // already stored.
        if (textviewsubttl != null && textviewsubttl.getContext() == this)
            textviewsubttl = null;
        if (textviewtaxttl != null && textviewtaxttl.getContext() == this)
            textviewtaxttl = null;
    }

}
