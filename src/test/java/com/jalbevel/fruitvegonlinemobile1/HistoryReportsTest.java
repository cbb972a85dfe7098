/*
 * Drives the History reports through the app's screens and checks their figures against three
 * bills rung up in setup. Setup starts the demo, points the printer settings at the loopback
 * address and stores two categories and three products. It then sells through quick keys and
 * dialogs, moving bill 1 to yesterday so the reports separate it from bills 2 and 3. Each test
 * opens one report from the menu bar, sets dates through the picker, reads the list adapter's rows
 * as text joined with "|", and reads any exported .xls back with POI. The helpers share the sell
 * and dao fields, and each UI step ends with idle() so posted or background work is done before
 * the checks.
 */
package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;
import com.jalbevel.fruitvegonlinemobile1.model.Product;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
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

    /**
     * The current sell screen: customer() and key() act on it and open() starts from it, so it is
     * replaced whenever a test navigates back to Current Sell.
     */
    private Activity sell;
    private DaoService dao;
    /**
     * Both hold the time of construction. Setup moves yesterday back one day, and at() works on
     * copies when it sets a clock time.
     */
    private final Calendar yesterday = Calendar.getInstance();
    private final Calendar today = Calendar.getInstance();
    /**
     * Matches the day format of the by-date rows and the range label, so expected strings can be
     * built from the calendars.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");

    /*
     * Made on the sell screen. Apple 60 (5% tax) and Banana 40 (no tax, asks its quantity) are
     * Fruits; Carrot 30 (10% tax) is Vegetables.
     * Bill 1, Asha, paid yesterday: 2 Apples 120 + tax 6; 1 Carrot 30 + tax 3.
     *   Sub 150, tax 9, discount 0, total 159.
     * Bill 2, Bala: 1 Apple 60 + tax 3; 2 Bananas less 10%, 2 x 36 = 72 (discount 8).
     *   Sub 132, tax 3, discount 8, total 135.
     * Bill 3, Chitra: 3 Carrots 90 + tax 9. Sub 90, tax 9, discount 0, total 99.
     */
    @Before
    public void threeSalesOverTwoDays() throws Exception {
        yesterday.add(Calendar.DATE, -1);
        sell = AppFlow.startDemo();
        dao = DaoService.getInstance(sell);
        // Row 1 of the print settings is fetched, given the loopback address and written back
        // before any bill is paid.
        PrintSettings printer = (PrintSettings) dao.executeService("PrintSettings", "get", new BaseEntity(1L), null);
        printer.setPrinterIpAdress("127.0.0.1");
        dao.executeService("PrintSettings", "update", printer, null);
        // Row 3 of the seeded base units is the unit for all three products.
        BaseUnit kg = (BaseUnit) dao.executeService("BaseUnit", "get", new BaseEntity(3L), null);
        Category fruits = AppFlow.category("Fruits");
        Category vegetables = AppFlow.category("Vegetables");
        // Mode "1" adds one base quantity per tap. Banana's "2" asks for its quantity, which
        // answer() supplies in bill 2.
        AppFlow.product(5, "Apple", 60.0, 5.0, "1", fruits, kg);
        AppFlow.product(6, "Banana", 40.0, 0.0, "2", fruits, kg);
        AppFlow.product(6, "Carrot", 30.0, 10.0, "1", vegetables, kg);
        // Reopening Current Sell after storing the products gives the screen that key() drives;
        // the returned activity replaces sell.
        sell = AppFlow.openMenu(sell, R.id.btnSell, "Current Sell");

        customer("9990001111", "Asha");
        click(sell, R.id.btnaddsellarea);
        // The area and pincode buttons each open an input alert; answer() types the value and
        // confirms.
        answer("Market");
        click(sell, R.id.btnaddsellpincode);
        answer("400001");
        // Category 0 is Fruits and key 0 is Apple, so two taps make 2 x 60 = 120 plus 5% tax 6.
        // Carrot then adds 30 plus 10% tax 3, giving sub 150, tax 9, total 159.
        key(0, 0);
        key(0, 0);
        key(1, 0);
        click(sell, R.id.btnsellpay);
        Sale first = (Sale) dao.executeService("Sale", "get", new BaseEntity(1L), null);
        // Bill 1 is rewritten to 10:00 yesterday after payment. Bills 2 and 3 keep their stored
        // time, which the reports count as today.
        first.setPaymentDate(at(yesterday, 10, 0));
        dao.executeService("Sale", "update", first, null);

        customer("9990002222", "Bala");
        click(sell, R.id.btnaddsellarea);
        answer("Station");
        click(sell, R.id.btnaddsellpincode);
        answer("400002");
        key(0, 0);
        // Key 1 of Fruits is Banana, which asks for its quantity; 2 is entered.
        key(0, 1);
        answer("2");
        ((ListView) sell.findViewById(R.id.lvprdcurrentsell)).getChildAt(1).findViewById(R.id.buttonslsdiscbtn).performClick();
        // This is the discount dialog of row 1, Banana. 10% of 2 x 40 = 80 is 8, leaving 72, so
        // bill 2 has sub 60 + 72 = 132, tax 3, total 135.
        Dialog discount = ShadowDialog.getLatestDialog();
        ((EditText) discount.findViewById(R.id.editTextdisc)).setText("10");
        discount.findViewById(R.id.btnok).performClick();
        click(sell, R.id.btnsellpay);

        customer("9990003333", "Chitra");
        ((Spinner) sell.findViewById(R.id.spinsellarea)).setSelection(0);
        ((Spinner) sell.findViewById(R.id.spinsellpincode)).setSelection(0);
        // Spinner position 0 above reuses the first stored area and pincode, Market and 400001.
        // Three Carrot taps make 90 plus 10% tax 9, total 99.
        key(1, 0);
        key(1, 0);
        key(1, 0);
        click(sell, R.id.btnsellpay);
        // All three bills must be stored before any report is opened.
        assertEquals(3L, dao.executeService("Sale", "count", new Sale(), null));
    }

    @Test
    public void salesSummaryListsTheRangeFiltersByCustomerAndExports() throws Exception {
        Activity history = open("Sales Summary");
        // The range from yesterday to today covers all three bills.
        pick(history, R.id.edtdatefromhistory, yesterday);
        pick(history, R.id.edtdatetohistory, today);
        click(history, R.id.btnupdthistory);
        ListView list = history.findViewById(R.id.lvhistory);
        List<String> rows = rows(list);
        // Each row holds payment time, receipt id, grand, sub, tax and discount totals, then name
        // and mobile. Times come from stamp(), so they match the stored values whatever minute the
        // bills were paid.
        assertEquals(Arrays.asList(
                stamp(1) + "|1|Rs.159.00|Rs.150.00|Rs.9.00|Rs.0.00|Asha 9990001111",
                stamp(2) + "|2|Rs.135.00|Rs.132.00|Rs.3.00|Rs.8.00|Bala 9990002222",
                stamp(3) + "|3|Rs.99.00|Rs.90.00|Rs.9.00|Rs.0.00|Chitra 9990003333"), rows);
        // All three rows fit on one page.
        assertEquals("1/1", text(history, R.id.textviewpage));

        List<String> sheet = export(history, R.id.btnexporthistory, "salessummaryexcel.xls");
        assertEquals("Date / Time|Receipt Id|Grand Total|Sub Total|Tax Total|Discount Total|Customer", sheet.get(0));
        // Below its header the sheet repeats the list rows cell for cell.
        assertEquals(rows, sheet.subList(1, sheet.size()));

        ((EditText) history.findViewById(R.id.edtprdcustname)).setText("bala");
        // Lowercase "bala" still finds Bala, and "3333" finds Chitra by mobile, so the search
        // covers name and mobile regardless of case.
        click(history, R.id.btnprdsearchcust);
        assertEquals(rows.subList(1, 2), rows(list));
        ((EditText) history.findViewById(R.id.edtprdcustname)).setText("3333");
        click(history, R.id.btnprdsearchcust);
        assertEquals(rows.subList(2, 3), rows(list));
        // The shot is taken while the filter shows Chitra only.
        AppFlow.shot(history, "history-sales-summary");
        // Clearing the name and searching again brings all three rows back.
        click(history, R.id.btnprdclearname);
        click(history, R.id.btnprdsearchcust);
        assertEquals(rows, rows(list));
    }

    @Test
    public void salesSummaryReprintsASaleAndDeletesOneOnlyOnceConfirmed() throws Exception {
        Activity history = open("Sales Summary");
        ListView list = history.findViewById(R.id.lvhistory);
        // getView with a null convert view builds a detached row. Its print button for bill 1
        // starts the printer activity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnprint).performClick();
        idle();
        Intent printer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SampleCodeforEpsonComActivity.class.getName(), printer.getComponent().getClassName());
        Sale first = (Sale) dao.executeService("Sale", "get", new BaseEntity(1L), null);
        File bill = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/Print/" + first.getInvoiceName());
        // The print extra must equal the bill text saved at payment under FruitVegPOS/Print, in
        // the file named by the sale's invoiceName.
        assertEquals(new String(Files.readAllBytes(bill.toPath())), printer.getStringExtra("print"));
        assertTrue(printer.getStringExtra("print").contains("Invoice #: 1"));

        list.getAdapter().getView(1, null, list).findViewById(R.id.btndeletesale).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 is bill 2, and cancelling the confirmation must leave all three sales in place.
        assertEquals("Are you sure want to delete - 2 ?\n", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3L, dao.executeService("Sale", "count", new Sale(), null));

        list.getAdapter().getView(1, null, list).findViewById(R.id.btndeletesale).performClick();
        // Confirming deletes bill 2, and the list then holds bills 1 and 3, read from the receipt
        // id column.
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
        // There is one row per day. Yesterday is bill 1 alone; today sums bills 2 and 3: 135 + 99
        // = 234, sub 132 + 90 = 222, tax 3 + 9 = 12, discount 8.
        assertEquals(Arrays.asList(
                day.format(yesterday.getTime()) + "|Rs.159.00|Rs.150.00|Rs.9.00|Rs.0.00",
                day.format(today.getTime()) + "|Rs.234.00|Rs.222.00|Rs.12.00|Rs.8.00"), rows);
        AppFlow.shot(byDate, "history-totals-by-date");

        List<String> sheet = export(byDate, R.id.btnexportsalesbydate, "salestotalbydateexcel.xls");
        assertEquals("Date|Grand Total|Sub Total|Tax Total|Discount Total", sheet.get(0));
        assertEquals(rows, sheet.subList(1, sheet.size()));
    }

    @Test
    public void todayByCategoriesCountsOnlyTodaysSales() throws Exception {
        Activity report = open("Today Sales By Categories");
        List<String> rows = rows(report.findViewById(R.id.lvcategory));
        // Bill 1 is dated yesterday, so only bills 2 and 3 count. Fruits is Apple 63 plus Banana
        // 72 = 135 with discount 8, and Vegetables is the three Carrots at 99.
        assertEquals(Arrays.asList(
                "Fruits|Rs.135.00|Rs.132.00|Rs.3.00|Rs.8.00",
                "Vegetables|Rs.99.00|Rs.90.00|Rs.9.00|Rs.0.00"), rows);
        List<String> totals = rows(report.findViewById(R.id.lvtodaysales));
        // The totals list runs sub, tax, discount, grand: 222, 12, 8, 234.
        assertEquals(Arrays.asList("Rs.222.00", "Rs.12.00", "Rs.8.00", "Rs.234.00"), totals);
        AppFlow.shot(report, "history-today-by-categories");
        ListView categories = report.findViewById(R.id.lvcategory);
        // Both rows must be laid out as children inside the scrolling page, not only the first.
        assertEquals("every row shows inside the scroll view", 2, categories.getChildCount());

        // This sheet labels the bill discount "Discount Total", whereas the by-categories report
        // over chosen dates uses "Bill Discount Total".
        assertSummarySheet(export(report, R.id.btnexporttodaysalesbycat, "todaysalesbycategoriesexcel.xls"),
                day.format(today.getTime()), totals, "Discount Total",
                "Category|Grand Total|Sub Total|Tax Total|Item Discount Total", rows);

        // Ticking the tax box hides the tax total label and, in a row built afterwards,
        // textView444, while textView333 stays visible.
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
        // Quantities are summed per product over today's bills: Apple 1 at 60 + 3, Banana 2 at 72
        // with discount 8, Carrot 3 at 90 + 9.
        assertEquals(Arrays.asList(
                "Apple|1.00|Fruits|Rs.63.00|Rs.60.00|Rs.3.00|Rs.0.00",
                "Banana|2.00|Fruits|Rs.72.00|Rs.72.00|Rs.0.00|Rs.8.00",
                "Carrot|3.00|Vegetables|Rs.99.00|Rs.90.00|Rs.9.00|Rs.0.00"), rows);
        List<String> totals = rows(report.findViewById(R.id.lvtodaysales));
        assertEquals(Arrays.asList("Rs.222.00", "Rs.12.00", "Rs.8.00", "Rs.234.00"), totals);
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
        // Over both days, Fruits is bill 1's Apples 126 plus bill 2's 135 = 261, with tax 6 + 3 =
        // 9. Vegetables is 33 + 99 = 132, with sub 30 + 90 = 120.
        assertEquals(Arrays.asList(
                "Fruits|Rs.261.00|Rs.252.00|Rs.9.00|Rs.8.00",
                "Vegetables|Rs.132.00|Rs.120.00|Rs.12.00|Rs.0.00"), rows);
        List<String> totals = rows(report.findViewById(R.id.lvsbcsaleslist));
        // Grand 393 is 159 + 135 + 99, the three bills together.
        assertEquals(Arrays.asList("Rs.372.00", "Rs.21.00", "Rs.8.00", "Rs.393.00"), totals);
        String range = day.format(yesterday.getTime()) + " To " + day.format(today.getTime());
        // The label shows the chosen range as "from To to" in dd/MM/yyyy.
        assertEquals(range, text(report, R.id.lblsbddate));
        AppFlow.shot(report, "history-by-categories");

        assertSummarySheet(export(report, R.id.btnexportsalesbycategory, "salesbycategoriesexcel.xls"),
                range, totals, "Bill Discount Total",
                "Category|Grand Total|Sub Total|Tax Total|Item Discount Total", rows);

        // A sale in the last minute of the day still counts.
        Sale last = (Sale) dao.executeService("Sale", "get", new BaseEntity(3L), null);
        // At 23:59:30 today, the report's end bound must take in the whole last minute for the
        // rows to equal today's.
        last.setPaymentDate(new java.util.Date(at(today, 23, 59).getTime() + 30000));
        dao.executeService("Sale", "update", last, null);
        // Narrowing the range to today alone drops bill 1, and the result matches the
        // today-by-categories figures.
        pick(report, R.id.edtsbcdatefromday, today);
        click(report, R.id.btnsbcrefresh);
        assertEquals(Arrays.asList(
                "Fruits|Rs.135.00|Rs.132.00|Rs.3.00|Rs.8.00",
                "Vegetables|Rs.99.00|Rs.90.00|Rs.9.00|Rs.0.00"),
                rows(report.findViewById(R.id.lvsbccategory)));
    }

    @Test
    public void byProductsOverTheChosenDates() throws Exception {
        Activity report = open("Sales By Products");
        pick(report, R.id.edtsbcdatefromday, yesterday);
        pick(report, R.id.edtsbcdatetoday, today);
        click(report, R.id.btnsbcrefresh);
        List<String> rows = rows(report.findViewById(R.id.lvsbccategory));
        // The expected order, Apple, Carrot, Banana, follows the order in which the products were
        // first sold, not their names. Apple is 2 + 1 = 3 and Carrot 1 + 3 = 4.
        assertEquals(Arrays.asList(
                "Apple|3.00|Fruits|Rs.189.00|Rs.180.00|Rs.9.00|Rs.0.00",
                "Carrot|4.00|Vegetables|Rs.132.00|Rs.120.00|Rs.12.00|Rs.0.00",
                "Banana|2.00|Fruits|Rs.72.00|Rs.72.00|Rs.0.00|Rs.8.00"), rows);
        List<String> totals = rows(report.findViewById(R.id.lvsbcsaleslist));
        assertEquals(Arrays.asList("Rs.372.00", "Rs.21.00", "Rs.8.00", "Rs.393.00"), totals);
        AppFlow.shot(report, "history-by-products");

        // The date cell is compared with whatever the range label shows.
        assertSummarySheet(export(report, R.id.btnexportsalesbyprd, "salesbyproductsexcel.xls"),
                text(report, R.id.lblsbddate), totals, "Discount Total",
                "Product|Qty|Category|Grand Total|Sub Total|Tax Total|Item Discount Total", rows);
    }

    @Test
    public void customerListShowsEditsAndExportsTheCustomers() throws Exception {
        Activity report = open("Customer List");
        ListView list = report.findViewById(R.id.lvsbccustomer);
        List<String> rows = rows(list);
        // Chitra has Market and 400001 from the spinners in setup. The mobile appears twice per
        // row, and the discount shows as 0 %.
        assertEquals(Arrays.asList(
                "1|Asha|9990001111|Market|400001|0 %|9990001111|No",
                "2|Bala|9990002222|Station|400002|0 %|9990002222|No",
                "3|Chitra|9990003333|Market|400001|0 %|9990003333|No"), rows);
        AppFlow.shot(report, "history-customer-list");

        List<String> sheet = export(report, R.id.btnexportcustomer, "customerexcel.xls");
        assertEquals("Customer ID|Customer Name|Customer Mobile No|Area|Pincode", sheet.get(0));
        for (int i = 0; i < rows.size(); i++) {
            // the sheet has the first five columns: id, name, mobile, area, pincode
            assertEquals(String.join("|", Arrays.asList(rows.get(i).split("\\|")).subList(0, 5)), sheet.get(i + 1));
        }

        // Editing Bala, row 1, through the edit dialog changes area and discount, and the list
        // shows the new values after idle.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        AppFlow.shot(edit.getWindow().getDecorView(), "history-customer-edit");
        ((EditText) edit.findViewById(R.id.edtuserArea)).setText("Harbour");
        ((EditText) edit.findViewById(R.id.edtuserDiscount)).setText("5");
        edit.findViewById(R.id.btnloginok).performClick();
        idle();
        assertEquals("2|Bala|9990002222|Harbour|400002|5 %|9990002222|No", rows(list).get(1));
    }

    @Test
    public void exportBeforeChoosingDatesAndAnEmptyCustomerPrefixAreRefused() throws Exception {
        Activity report = open("Sales By Categories");
        // Before dates are picked there is nothing to export, so an alert refuses and no file is
        // written.
        click(report, R.id.btnexportsalesbycategory);
        assertEquals("There is no any records to export!!!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(),
                "FruitVegPOS/ReportFolder/salesbycategoriesexcel.xls").exists());

        Activity customers = AppFlow.openMenu(report, R.id.btnHistory, "Customer List");
        // Tapping the id header opens the prefix dialog.
        click(customers, R.id.tv_cid);
        Dialog prefix = ShadowDialog.getLatestDialog();
        AppFlow.shot(prefix.getWindow().getDecorView(), "history-customer-prefix");
        ((EditText) prefix.findViewById(R.id.editTextdisc)).setText("");
        // An empty prefix gives a toast and keeps the dialog open. FV closes it and is saved in
        // shared preferences.
        prefix.findViewById(R.id.btnok).performClick();
        assertEquals("Enter Valid Prefix...", ShadowToast.getTextOfLatestToast());
        assertEquals(true, prefix.isShowing());
        ((EditText) prefix.findViewById(R.id.editTextdisc)).setText("FV");
        prefix.findViewById(R.id.btnok).performClick();
        assertFalse(prefix.isShowing());
        assertEquals("FV", SharedPrefrenceManager.getString(customers, SharedPrefrenceManager.PREFIX));

        // The prefix goes in front of the mobile number of the next new customer.
        sell = AppFlow.openMenu(customers, R.id.btnSell, "Current Sell");
        // This customer is added after the prefix is set. Row 3 is the fourth customer, and its
        // second mobile column reads FV9990004444.
        customer("9990004444", "Dev");
        key(1, 0);
        click(sell, R.id.btnsellpay);
        customers = AppFlow.openMenu(sell, R.id.btnHistory, "Customer List");
        String[] dev = rows(customers.findViewById(R.id.lvsbccustomer)).get(3).split("\\|");
        assertEquals("Dev FV9990004444", dev[1] + " " + dev[6]);
    }

    // ---------------------------------------------------------------------------------------

    private Activity open(String entry) throws Exception {
        // Starts from the current sell screen, so sell must be a live screen.
        return AppFlow.openMenu(sell, R.id.btnHistory, entry);
    }

    private void customer(String mobile, String name) {
        ((TextView) sell.findViewById(R.id.edtsalecustmobile)).setText(mobile);
        ((TextView) sell.findViewById(R.id.edtsalecustname)).setText(name);
    }

    /** Taps a quick key of the sell screen, in the given category. */
    private void key(int category, int position) {
        Spinner categories = sell.findViewById(R.id.spinsellcategory);
        // Changes the category only when needed, then idles so the grid shows that category's keys
        // before one is tapped.
        if (categories.getSelectedItemPosition() != category) {
            categories.setSelection(category);
            idle();
        }
        GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
        // getChildAt counts laid-out children only, so position must be a key shown on screen.
        grid.getChildAt(position).findViewById(R.id.linlaymainqk).performClick();
        idle();
    }

    /** Types into the open input alert (quantity, area, pincode) and presses its positive button. */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        // Some alerts use an EditText as their whole view, while others use a layout holding
        // editTextInformationName.
        EditText input = view instanceof EditText ? (EditText) view : view.findViewById(R.id.editTextInformationName);
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static java.util.Date at(Calendar date, int hour, int minute) {
        // Works on a clone so the shared yesterday and today calendars stay unchanged. Seconds and
        // milliseconds are cleared, so at(yesterday, 10, 0) is exactly 10:00:00.
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The stored sale's payment time, as the summary shows it. */
    private String stamp(long sale) {
        Sale stored = (Sale) dao.executeService("Sale", "get", new BaseEntity(sale), null);
        // Uses minute precision, as the summary rows show the time.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(stored.getPaymentDate());
    }

    /** Touches a date field and sets its picker to the given day. */
    private static void pick(Activity screen, int field, Calendar date) {
        // The date fields open their picker on touch rather than click, so a touch-down event is
        // sent.
        screen.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months and DatePicker months both start at 0, so they pass straight through.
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
        // Five rounds of idle plus a 20 ms sleep give background work about 100 ms; the last idle
        // runs whatever that work posted.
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
            // A null convert view makes the adapter build every row, including ones the list has
            // not laid out.
            View row = list.getAdapter().getView(i, null, list);
            List<String> cells = new ArrayList<>();
            if (row instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                    View cell = ((ViewGroup) row).getChildAt(c);
                    // Button extends TextView, so it must be excluded explicitly.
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
        // Item 1 of the format choice is Excel.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        File saved = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/ReportFolder/" + file);
        List<String> rows = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(saved); HSSFWorkbook book = new HSSFWorkbook(in)) {
            for (Row row : book.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                for (Cell cell : row) {
                    // getStringCellValue throws on numeric cells, so this expects every cell of
                    // the sheet to be stored as text.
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
        // The sheet starts with a row of no cells, which joins to "". The totals follow as sub,
        // tax, discount, grand, the same order as the totals list.
        List<String> expected = new ArrayList<>(Arrays.asList("", "Date|" + date,
                "Sub Total|" + totals.get(0), "Tax Total|" + totals.get(1),
                discountLabel + "|" + totals.get(2), "Grand Total|" + totals.get(3), header));
        expected.addAll(rows);
        assertEquals(expected, sheet);
    }
}
