package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Customer;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;
import com.jalbevel.fruitvegonlinemobile1.model.SaleProduct;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The History menu's reports, opened from the sell screen's menu bar, over three sales: Asha's
 * yesterday, Bala's and Chitra's today, in the categories Fruits and Vegetables. The screen is a
 * tablet's in landscape, wide enough for the report tables.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp")
public class HistoryReportsTest {

    private Activity sell;
    private DaoService dao;
    private final Calendar yesterday = Calendar.getInstance();
    private final Calendar today = Calendar.getInstance();
    private final SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");

    /*
     * Sale 1, yesterday 10:00, Asha: Apple (Fruits) 2 x 50 = 100 + tax 5; Carrot (Vegetables)
     *   1 x 30 (list price 40, so 10 item discount) = 30 + tax 1.50. Sub 130, tax 6.50, grand 136.50.
     * Sale 2, today 09:30, Bala: Apple 1 x 50 = 50 + tax 2.50, bill discount 5. Grand 47.50.
     * Sale 3, today 11:00, Chitra: Carrot 3 x 40 = 120 + tax 6; Banana (Fruits) 6 x 5 (list 6,
     *   so 6 item discount) = 30. Sub 150, tax 6, grand 156.
     */
    @Before
    public void threeSalesOverTwoDays() throws Exception {
        // A device's storage card, and spinners that report a selection only when it changes
        // (Robolectric's default reports every setSelection, which SalesHistory's page spinner
        // would answer forever).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        yesterday.add(Calendar.DATE, -1);
        sell = AppFlow.startDemo();
        dao = DaoService.getInstance(sell);
        Category fruits = category("Fruits");
        Category vegetables = category("Vegetables");
        sale(1, "Asha", "9990001111", at(yesterday, 10, 0), 0,
                line("Apple", fruits, 2, 50, 50, 5), line("Carrot", vegetables, 1, 30, 40, 1.5));
        sale(2, "Bala", "9990002222", at(today, 9, 30), 5, line("Apple", fruits, 1, 50, 50, 2.5));
        sale(3, "Chitra", "9990003333", at(today, 11, 0), 0,
                line("Carrot", vegetables, 3, 40, 40, 6), line("Banana", fruits, 6, 5, 6, 0));
    }

    @After
    public void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void salesSummaryListsTheRangeFiltersByCustomerAndExports() throws Exception {
        Activity history = open("Sales Summary");
        pick(history, R.id.edtdatefromhistory, yesterday);
        pick(history, R.id.edtdatetohistory, today);
        click(history, R.id.btnupdthistory);
        ListView list = history.findViewById(R.id.lvhistory);
        List<String> rows = rows(list);
        assertEquals(Arrays.asList(
                stamp(yesterday, "10:00") + "|1|Rs.136.50|Rs.130.00|Rs.6.50|Rs.0.00|Asha 9990001111",
                stamp(today, "09:30") + "|2|Rs.47.50|Rs.50.00|Rs.2.50|Rs.5.00|Bala 9990002222",
                stamp(today, "11:00") + "|3|Rs.156.00|Rs.150.00|Rs.6.00|Rs.0.00|Chitra 9990003333"), rows);
        assertEquals("1/1", text(history, R.id.textviewpage));

        List<String> sheet = export(history, R.id.btnexporthistory, "salessummaryexcel.xls");
        assertEquals("Date / Time|Receipt Id|Grand Total|Sub Total|Tax Total|Discount Total|Customer", sheet.get(0));
        assertEquals(rows, sheet.subList(1, sheet.size()));

        ((EditText) history.findViewById(R.id.edtprdcustname)).setText("bala");
        click(history, R.id.btnprdsearchcust);
        assertEquals(rows.subList(1, 2), rows(list));
        ((EditText) history.findViewById(R.id.edtprdcustname)).setText("3333");
        click(history, R.id.btnprdsearchcust);
        assertEquals(rows.subList(2, 3), rows(list));
        AppFlow.shot(history, "history-sales-summary");
        click(history, R.id.btnprdclearname);
        click(history, R.id.btnprdsearchcust);
        assertEquals(rows, rows(list));
    }

    @Test
    public void salesSummaryDeletesASaleOnlyOnceConfirmed() throws Exception {
        Activity history = open("Sales Summary");
        ListView list = history.findViewById(R.id.lvhistory);
        list.getAdapter().getView(1, null, list).findViewById(R.id.btndeletesale).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to delete - 2 ?\n", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3L, dao.executeService("Sale", "count", new Sale(), null));

        list.getAdapter().getView(1, null, list).findViewById(R.id.btndeletesale).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2L, dao.executeService("Sale", "count", new Sale(), null));
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("1|3", rows.get(0).split("\\|")[1] + "|" + rows.get(1).split("\\|")[1]);
    }

    @Test
    public void totalsByDateGiveOneRowPerDay() throws Exception {
        Activity byDate = open("Sales Totals By Date");
        pick(byDate, R.id.edtdatefromday, yesterday);
        pick(byDate, R.id.edtdatetoday, today);
        click(byDate, R.id.btnupdtday);
        List<String> rows = rows(byDate.findViewById(R.id.lvsalesbydatedisplist));
        assertEquals(Arrays.asList(
                day.format(yesterday.getTime()) + "|Rs.136.50|Rs.130.00|Rs.6.50|Rs.0.00",
                day.format(today.getTime()) + "|Rs.203.50|Rs.200.00|Rs.8.50|Rs.5.00"), rows);
        AppFlow.shot(byDate, "history-totals-by-date");

        List<String> sheet = export(byDate, R.id.btnexportsalesbydate, "salestotalbydateexcel.xls");
        assertEquals("Date|Grand Total|Sub Total|Tax Total|Discount Total", sheet.get(0));
        assertEquals(rows, sheet.subList(1, sheet.size()));
    }

    @Test
    public void todayByCategoriesCountsOnlyTodaysSales() throws Exception {
        Activity report = open("Today Sales By Categories");
        List<String> rows = rows(report.findViewById(R.id.lvcategory));
        assertEquals(Arrays.asList(
                "Fruits|Rs.82.50|Rs.80.00|Rs.2.50|Rs.6.00",
                "Vegetables|Rs.126.00|Rs.120.00|Rs.6.00|Rs.0.00"), rows);
        List<String> totals = rows(report.findViewById(R.id.lvtodaysales));
        assertEquals(Arrays.asList("Rs.200.00", "Rs.8.50", "Rs.5.00", "Rs.203.50"), totals);
        AppFlow.shot(report, "history-today-by-categories");
        ListView categories = report.findViewById(R.id.lvcategory);
        assertEquals("every row shows inside the scroll view", 2, categories.getChildCount());

        assertSummarySheet(export(report, R.id.btnexporttodaysalesbycat, "todaysalesbycategoriesexcel.xls"),
                day.format(today.getTime()), totals, "Discount Total",
                "Category|Grand Total|Sub Total|Tax Total|Item Discount Total", rows);

        click(report, R.id.checkboxtax);
        assertEquals(View.INVISIBLE, report.findViewById(R.id.textviewtaxttl).getVisibility());
        View row = categories.getAdapter().getView(0, null, categories);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.textView444).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.textView333).getVisibility());
    }

    @Test
    public void todayByProductsSumsEachProduct() throws Exception {
        Activity report = open("Today Sales By Products");
        List<String> rows = rows(report.findViewById(R.id.lvcategory));
        assertEquals(Arrays.asList(
                "Apple|1.00|Fruits|Rs.52.50|Rs.50.00|Rs.2.50|Rs.0.00",
                "Carrot|3.00|Vegetables|Rs.126.00|Rs.120.00|Rs.6.00|Rs.0.00",
                "Banana|6.00|Fruits|Rs.30.00|Rs.30.00|Rs.0.00|Rs.6.00"), rows);
        List<String> totals = rows(report.findViewById(R.id.lvtodaysales));
        assertEquals(Arrays.asList("Rs.200.00", "Rs.8.50", "Rs.5.00", "Rs.203.50"), totals);
        AppFlow.shot(report, "history-today-by-products");

        assertSummarySheet(export(report, R.id.btnexporttodaysalesbyprd, "todaysalesbyproductsexcel.xls"),
                day.format(today.getTime()), totals, "Discount Total",
                "Product|Qty|Category|Grand Total|Sub Total|Tax Total|Item Discount Total", rows);
    }

    @Test
    public void byCategoriesOverTheChosenDates() throws Exception {
        Activity report = open("Sales By Categories");
        pick(report, R.id.edtsbcdatefromday, yesterday);
        pick(report, R.id.edtsbcdatetoday, today);
        click(report, R.id.btnsbcrefresh);
        List<String> rows = rows(report.findViewById(R.id.lvsbccategory));
        assertEquals(Arrays.asList(
                "Fruits|Rs.187.50|Rs.180.00|Rs.7.50|Rs.6.00",
                "Vegetables|Rs.157.50|Rs.150.00|Rs.7.50|Rs.10.00"), rows);
        List<String> totals = rows(report.findViewById(R.id.lvsbcsaleslist));
        assertEquals(Arrays.asList("Rs.330.00", "Rs.15.00", "Rs.5.00", "Rs.340.00"), totals);
        String range = day.format(yesterday.getTime()) + " To " + day.format(today.getTime());
        assertEquals(range, text(report, R.id.lblsbddate));
        AppFlow.shot(report, "history-by-categories");

        assertSummarySheet(export(report, R.id.btnexportsalesbycategory, "salesbycategoriesexcel.xls"),
                range, totals, "Bill Discount Total",
                "Category|Grand Total|Sub Total|Tax Total|Item Discount Total", rows);

        pick(report, R.id.edtsbcdatefromday, today);
        click(report, R.id.btnsbcrefresh);
        assertEquals(Arrays.asList(
                "Fruits|Rs.82.50|Rs.80.00|Rs.2.50|Rs.6.00",
                "Vegetables|Rs.126.00|Rs.120.00|Rs.6.00|Rs.0.00"),
                rows(report.findViewById(R.id.lvsbccategory)));
    }

    @Test
    public void byProductsOverTheChosenDates() throws Exception {
        Activity report = open("Sales By Products");
        pick(report, R.id.edtsbcdatefromday, yesterday);
        pick(report, R.id.edtsbcdatetoday, today);
        click(report, R.id.btnsbcrefresh);
        List<String> rows = rows(report.findViewById(R.id.lvsbccategory));
        assertEquals(Arrays.asList(
                "Apple|3.00|Fruits|Rs.157.50|Rs.150.00|Rs.7.50|Rs.0.00",
                "Carrot|4.00|Vegetables|Rs.157.50|Rs.150.00|Rs.7.50|Rs.10.00",
                "Banana|6.00|Fruits|Rs.30.00|Rs.30.00|Rs.0.00|Rs.6.00"), rows);
        List<String> totals = rows(report.findViewById(R.id.lvsbcsaleslist));
        assertEquals(Arrays.asList("Rs.330.00", "Rs.15.00", "Rs.5.00", "Rs.340.00"), totals);
        AppFlow.shot(report, "history-by-products");

        assertSummarySheet(export(report, R.id.btnexportsalesbyprd, "salesbyproductsexcel.xls"),
                text(report, R.id.lblsbddate), totals, "Discount Total",
                "Product|Qty|Category|Grand Total|Sub Total|Tax Total|Item Discount Total", rows);
    }

    @Test
    public void customerListShowsEditsAndExportsTheCustomers() throws Exception {
        Activity report = open("Customer List");
        ListView list = report.findViewById(R.id.lvsbccustomer);
        List<String> rows = rows(list);
        assertEquals(Arrays.asList(
                "1|Asha|9990001111|Market|400001|0 %|FV001|No",
                "2|Bala|9990002222|Station|400002|0 %|FV002|No",
                "3|Chitra|9990003333|Market|400001|0 %|FV003|No"), rows);
        AppFlow.shot(report, "history-customer-list");

        List<String> sheet = export(report, R.id.btnexportcustomer, "customerexcel.xls");
        assertEquals("Customer ID|Customer Name|Customer Mobile No|Area|Pincode", sheet.get(0));
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i).replaceFirst("(\\|[^|]*){3}$", ""), sheet.get(i + 1));
        }

        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        AppFlow.shot(edit.getWindow().getDecorView(), "history-customer-edit");
        ((EditText) edit.findViewById(R.id.edtuserArea)).setText("Harbour");
        ((EditText) edit.findViewById(R.id.edtuserDiscount)).setText("5");
        edit.findViewById(R.id.btnloginok).performClick();
        idle();
        assertEquals("2|Bala|9990002222|Harbour|400002|5 %|FV002|No", rows(list).get(1));
    }

    @Test
    public void exportBeforeChoosingDatesAndAnEmptyCustomerPrefixAreRefused() throws Exception {
        Activity report = open("Sales By Categories");
        click(report, R.id.btnexportsalesbycategory);
        assertEquals("There is no any records to export!!!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(),
                "FruitVegPOS/ReportFolder/salesbycategoriesexcel.xls").exists());

        Activity customers = AppFlow.openMenu(report, R.id.btnHistory, "Customer List");
        click(customers, R.id.tv_cid);
        Dialog prefix = ShadowDialog.getLatestDialog();
        AppFlow.shot(prefix.getWindow().getDecorView(), "history-customer-prefix");
        ((EditText) prefix.findViewById(R.id.editTextdisc)).setText("");
        prefix.findViewById(R.id.btnok).performClick();
        assertEquals("Enter Valid Prefix...", ShadowToast.getTextOfLatestToast());
        assertEquals(true, prefix.isShowing());
        ((EditText) prefix.findViewById(R.id.editTextdisc)).setText("FV");
        prefix.findViewById(R.id.btnok).performClick();
        assertFalse(prefix.isShowing());
        assertEquals("FV", SharedPrefrenceManager.getString(customers, SharedPrefrenceManager.PREFIX));
    }

    // ---------------------------------------------------------------------------------------

    private Activity open(String entry) throws Exception {
        return AppFlow.openMenu(sell, R.id.btnHistory, entry);
    }

    private Category category(String name) {
        Category category = new Category();
        category.setCategoryName(name);
        dao.executeService("Category", "insert", category, null);
        return category;
    }

    private static SaleProduct line(String item, Category cat, double qty, double price, double listPrice, double tax) {
        SaleProduct line = new SaleProduct();
        line.setItemName(item);
        line.setCatForeign(cat);
        line.setItemQty(qty);
        line.setItemPrice(price);
        line.setItemmainprice(listPrice);
        line.setItemTtlPrice(qty * price);
        line.setItemTaxTtl(tax);
        return line;
    }

    /** Stores a sale, its lines and its customer as the sell screen stores them. */
    private void sale(int bill, String name, String mobile, java.util.Date when, double discount, SaleProduct... lines) {
        Sale sale = new Sale();
        double sub = 0;
        double tax = 0;
        for (SaleProduct line : lines) {
            sub += line.getItemTtlPrice();
            tax += line.getItemTaxTtl();
        }
        sale.setBillid(bill);
        sale.setCustName(name);
        sale.setCustMobile(mobile);
        sale.setInvoiceName("Invoice_" + bill + ".txt");
        sale.setPaymentDate(when);
        sale.setSubTotal(sub);
        sale.setTaxTotal(tax);
        sale.setDiscountTotal(discount);
        sale.setGrandTotal(sub + tax - discount);
        dao.executeService("Sale", "insert", sale, null);
        for (SaleProduct line : lines) {
            line.setSaleForeign(sale);
            dao.executeService("SaleProduct", "insert", line, null);
        }
        Customer customer = new Customer();
        customer.setCustNamenew(name);
        customer.setCustMobilenew(mobile);
        customer.setAreaNew(bill == 2 ? "Station" : "Market");
        customer.setPincodeNew(bill == 2 ? "400002" : "400001");
        customer.setCUSTOMERDiscountnew("0");
        customer.setCUSTOMERIdnew("FV00" + bill);
        customer.setCustupldNew("No");
        dao.executeService("Customer", "insert", customer, null);
    }

    private static java.util.Date at(Calendar date, int hour, int minute) {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private String stamp(Calendar date, String time) {
        return day.format(date.getTime()) + " " + time;
    }

    /** Touches a date field and sets its picker to the given day. */
    private static void pick(Activity screen, int field, Calendar date) {
        screen.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Lets filters (which work on their own thread) and posted work finish. */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Each row the list's adapter gives, as its text cells joined with "|" (buttons left out). */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> cells = new ArrayList<>();
            if (row instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                    View cell = ((ViewGroup) row).getChildAt(c);
                    if (cell instanceof TextView && !(cell instanceof Button)) {
                        cells.add(((TextView) cell).getText().toString());
                    }
                }
            } else {
                cells.add(((TextView) row).getText().toString());
            }
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    /** Presses the export button, chooses Excel, and reads the sheet's rows back with POI. */
    private static List<String> export(Activity screen, int button, String file) throws Exception {
        click(screen, button);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        File saved = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/ReportFolder/" + file);
        List<String> rows = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(saved); HSSFWorkbook book = new HSSFWorkbook(in)) {
            for (Row row : book.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                for (Cell cell : row) {
                    cells.add(cell.getStringCellValue());
                }
                rows.add(String.join("|", cells));
            }
        }
        return rows;
    }

    /** The summary reports' sheet: a blank row, the date, the four totals, the table's header and rows. */
    private static void assertSummarySheet(List<String> sheet, String date, List<String> totals,
            String discountLabel, String header, List<String> rows) {
        List<String> expected = new ArrayList<>(Arrays.asList("", "Date|" + date,
                "Sub Total|" + totals.get(0), "Tax Total|" + totals.get(1),
                discountLabel + "|" + totals.get(2), "Grand Total|" + totals.get(3), header));
        expected.addAll(rows);
        assertEquals(expected, sheet);
    }
}
