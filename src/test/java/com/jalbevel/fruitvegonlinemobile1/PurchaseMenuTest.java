/*
 * Walks the app's Purchase menu under Robolectric on a wide landscape screen. Each test clicks
 * real activities, dialogs and quick keys, then checks what the screens, toasts, database and
 * exported files show. Setup resets AppFlow, empties the static purchase cart and inserts three
 * Fruits products, so every test starts from the same catalogue with no stock. Screens are opened
 * through menu from the btnPurchase bar and driven by small helpers. The click and list helpers
 * idle the main looper, so posted work has run before anything is read. Tests share the database
 * singleton, the static cart and the report files under external storage.
 */
package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Product;
import com.jalbevel.fruitvegonlinemobile1.model.Purchase;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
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
import java.util.ArrayList;
import java.util.List;

/**
 * The Purchase menu's jobs, from the start: the sell screen's menu bar, Purchase, then the entry.
 * The shop's catalogue (Apple, Banana, Mango in Fruits, sold by Kg) is in the database beforehand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PurchaseMenuTest {

    @Before
    public void shopWithProducts() throws Exception {
        AppFlow.reset();
        // The purchase cart lives in static fields; a new process starts with it empty.
        PurchaseActivity.sbsidlistpp.clear();
        DaoService dao = DaoService.getInstance(RuntimeEnvironment.getApplication());
        Category fruits = AppFlow.category("Fruits");
        // The unit is fetched by id 3 rather than built, so each product points at an existing
        // unit row; the result is cast because executeService is generic over entity names.
        BaseUnit kg = (BaseUnit) dao.executeService("BaseUnit", "get", new BaseEntity(3L), null);
        String[] names = {"Apple", "Banana", "Mango"};
        // Loop index i gives id 101+i, sequence i+1 and price 100+i; for example, Banana at i=1
        // gets id 102, sequence 2 and price 101.0. The sequence order is why the quick keys start
        // as Apple, Banana, Mango.
        for (int i = 0; i < names.length; i++) {
            Product p = new Product();
            p.setIdprd(101 + i);
            p.setPrdseq(i + 1);
            p.setPrdShortName(names[i]);
            p.setPrdLongName("Fresh " + names[i]);
            p.setPrdImage("");
            p.setPrdPriceEdit("no");
            p.setWeightAuto("1");
            p.setBase("1");
            p.setPrdRetailPrice(100.0 + i);
            p.setPrdTaxRate(0.0);
            p.setCategoryType(fruits);
            p.setBaseUnitType(kg);
            dao.executeService("Product", "insert", p, null);
        }
    }

    @Test
    public void buyTwoProductsFromAVendor() throws Exception {
        // Stock is opened first for Apple (spinner position 0) with 10 and Banana (position 1)
        // with 5, so the purchase can be checked against known starting balances.
        Activity stock = menu(AppFlow.startDemo(), "Opening Stock");
        addOpeningStock(stock, 0, "10");
        addOpeningStock(stock, 1, "5");
        Activity purchase = menu(stock, "Purchase");

        // Apple at 20 a Kg; the quantity is forgotten at first.
        key(purchase, "Apple").performClick();
        // The latest shown dialog is the entry dialog that the Apple key just opened.
        Dialog entry = ShadowDialog.getLatestDialog();
        type(entry, R.id.txtproductperprice, "20");
        click(entry, R.id.btnpurchaseok);
        assertEquals("Qantity Field can not be blank.", ShadowToast.getTextOfLatestToast());
        // The failed save leaves the same dialog open, so the quantity is typed into it and saved
        // again.
        assertTrue(entry.isShowing());
        type(entry, R.id.txtproductttlqty, "3");
        AppFlow.shot(entry.getWindow().getDecorView(), "purchase-2-entry");
        click(entry, R.id.btnpurchaseok);
        buy(purchase, "Banana", "15", "2");
        // The total is 3 × 20 + 2 × 15 = 60 + 30 = 90.00, shown with two decimals.
        assertEquals("90.00", text(purchase, R.id.txttotal));

        // No vendor is on file yet: paying stores nothing and keeps the cart.
        click(purchase, R.id.btnsellpay);
        // The count comes back as a long, hence 0L; the cart still holds both lines, so the later
        // pay can store them.
        assertEquals(0L, dao().executeService("Purchase", "count", new Purchase(), null));
        assertEquals(2, PurchaseActivity.sbsidlistpp.size());

        // The vendor name contains a comma on purpose, so the CSV export below must quote it.
        addVendor(purchase, "Green Farms, Pune", "9876543210");
        ((EditText) purchase.findViewById(R.id.edtpurbillno)).setText("501");
        AppFlow.shot(purchase, "purchase-1-cart");
        click(purchase, R.id.btnsellpay);
        // After a stored purchase the screen total drops back to 0.00.
        assertEquals("0.00", text(purchase, R.id.txttotal));

        stock = menu(purchase, "Opening Stock");
        AppFlow.shot(stock, "purchase-3-stock");
        // Balances rise by the bought quantities: Apple 10 + 3 = 13.0 and Banana 5 + 2 = 7.0,
        // shown as doubles.
        assertEquals("13.0", cell(stock, R.id.lvstockopening, 0, R.id.textView333));
        assertEquals("7.0", cell(stock, R.id.lvstockopening, 1, R.id.textView333));

        ((ViewGroup) list(stock, R.id.lvstockopening).getChildAt(0)).findViewById(R.id.btnladger).performClick();
        Activity ledger = AppFlow.next(2000);
        AppFlow.shot(ledger, "purchase-4-ledger");
        // Row 0 of Apple's ledger is the Opening entry, so the purchase is row 1, carrying bill
        // 501, 3.0 in and a closing balance of 13.0.
        assertEquals("Purchase", cell(ledger, R.id.lvsbcladger, 1, R.id.textView222));
        assertEquals("501", cell(ledger, R.id.lvsbcladger, 1, R.id.textView333));
        assertEquals("3.0", cell(ledger, R.id.lvsbcladger, 1, R.id.textView444));
        assertEquals("13.0", cell(ledger, R.id.lvsbcladger, 1, R.id.textView888));

        Activity report = menu(ledger, "Purchase Report");
        // The report has one row per purchase bill: bill number, the 90.0 amount and the vendor
        // name.
        assertEquals("501", cell(report, R.id.lvsbcvendor, 0, R.id.textView222));
        assertEquals("90.0", cell(report, R.id.lvsbcvendor, 0, R.id.textView333));
        assertEquals("Green Farms, Pune", cell(report, R.id.lvsbcvendor, 0, R.id.textView444));
        AppFlow.shot(report, "purchase-5-report");
        click(report, R.id.btnexportvendor);
        // Item 0 of the export chooser writes the CSV file; the looper is then idled so the file
        // exists before it is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        File csv = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/ReportFolder/purchasecsv.csv");
        assertTrue(Files.readAllLines(csv.toPath()).get(1).endsWith(",501,90.0,\"Green Farms, Pune\""));
        ((ViewGroup) list(report, R.id.lvsbcvendor).getChildAt(0)).findViewById(R.id.btnprevprd).performClick();
        Dialog lines = ShadowDialog.getLatestDialog();
        AppFlow.shot(lines.getWindow().getDecorView(), "purchase-6-lines");
        // The bill's detail dialog lists its two lines, Apple and Banana.
        assertEquals(2, ((ListView) lines.findViewById(R.id.lvsbcpurdetail)).getAdapter().getCount());
    }

    @Test
    public void openingStockAdjustAndWastageGoToTheLedger() throws Exception {
        Activity stock = menu(AppFlow.startDemo(), "Opening Stock");
        // An empty quantity is refused with a toast, and the add dialog stays open; it is captured
        // and then cancelled by hand.
        addOpeningStock(stock, 0, "");
        assertEquals("You Enter Invalid Quantity!!!", ShadowToast.getTextOfLatestToast());
        AppFlow.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "stock-0-add");
        click(ShadowDialog.getLatestDialog(), R.id.btnstockprdcancel);
        // Only Banana gets stock, so Banana is row 0 of the stock list for every step that
        // follows.
        addOpeningStock(stock, 1, "10");

        // The first adjustment keeps the dialog's default choice, which the ledger shows as 2.0
        // in; the second picks debit and takes 0.5 out.
        stockRow(stock, 0).findViewById(R.id.btnadjust).performClick();
        Dialog adjust = ShadowDialog.getLatestDialog();
        type(adjust, R.id.textquantityadj, "2");
        AppFlow.shot(adjust.getWindow().getDecorView(), "stock-2-adjust");
        click(adjust, R.id.btnadjustsave);
        stockRow(stock, 0).findViewById(R.id.btnadjust).performClick();
        adjust = ShadowDialog.getLatestDialog();
        ((RadioButton) adjust.findViewById(R.id.radioButtondebit)).setChecked(true);
        type(adjust, R.id.textquantityadj, "0.5");
        click(adjust, R.id.btnadjustsave);
        // Wastage takes 1.5 out, so the balance is 10 + 2 − 0.5 − 1.5 = 10.0.
        stockRow(stock, 0).findViewById(R.id.btnwastage).performClick();
        Dialog wastage = ShadowDialog.getLatestDialog();
        type(wastage, R.id.txtquantitywstg, "1.5");
        click(wastage, R.id.btnwastagesave);
        AppFlow.shot(stock, "stock-1-list");
        assertEquals("10.0", cell(stock, R.id.lvstockopening, 0, R.id.textView333));

        // The export's Product ID is Banana's id, as the list shows it, not the stock row's.
        click(stock, R.id.txtexportstockopening);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        File xls = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/ReportFolder/openingstockexcel.xls");
        try (FileInputStream in = new FileInputStream(xls)) {
            // Row 1 is the first data row under the header; its first two cells are read as
            // strings and joined with a space.
            Row banana = new HSSFWorkbook(in).getSheetAt(0).getRow(1);
            assertEquals("2 Banana", banana.getCell(0).getStringCellValue() + " " + banana.getCell(1).getStringCellValue());
        }

        stockRow(stock, 0).findViewById(R.id.btnladger).performClick();
        Activity ledger = AppFlow.next(2000);
        AppFlow.shot(ledger, "stock-3-ledger");
        // The columns are type, in, out, balance before and balance after; each row's before
        // equals the previous row's after, for example 12.0 − 0.5 = 11.5.
        String[][] rows = {
                {"Opening", "10.0", "", "0.0", "10.0"},
                {"Adjust", "2.0", "", "10.0", "12.0"},
                {"Adjust", "", "0.5", "12.0", "11.5"},
                {"Wastage", "", "1.5", "11.5", "10.0"}};
        // The row count is checked first, so an extra or missing ledger entry fails here and not
        // in the loop.
        assertEquals(rows.length, list(ledger, R.id.lvsbcladger).getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], cell(ledger, R.id.lvsbcladger, i, R.id.textView222));
            assertEquals(rows[i][1], cell(ledger, R.id.lvsbcladger, i, R.id.textView444));
            assertEquals(rows[i][2], cell(ledger, R.id.lvsbcladger, i, R.id.textView555));
            assertEquals(rows[i][3], cell(ledger, R.id.lvsbcladger, i, R.id.textView777));
            assertEquals(rows[i][4], cell(ledger, R.id.lvsbcladger, i, R.id.textView888));
        }
    }

    @Test
    public void addTwoVendorsAndSeeThemListed() throws Exception {
        Activity purchase = menu(AppFlow.startDemo(), "Purchase");
        click(purchase, R.id.btnaddvendor);
        Dialog vendor = ShadowDialog.getLatestDialog();
        type(vendor, R.id.txtvendorname, "Green Farms");
        // A five-digit mobile is refused, and the dialog stays open, so the same dialog is
        // corrected and given an address.
        type(vendor, R.id.txtvendormobile, "98765");
        click(vendor, R.id.btnvendorsave);
        assertEquals("You Enter Invalid Vendor Mobile!!!", ShadowToast.getTextOfLatestToast());
        type(vendor, R.id.txtvendormobile, "9876543210");
        type(vendor, R.id.txtvendoraddress, "Shop 4, Market Yard");
        AppFlow.shot(vendor.getWindow().getDecorView(), "vendor-1-add");
        click(vendor, R.id.btnvendorsave);
        // The second vendor is saved with no address; the list shows such a vendor's address as
        // NA.
        addVendor(purchase, "Hill Orchards", "9123456780");
        // Both vendors reach the purchase screen's vendor spinner.
        assertEquals(2, ((Spinner) purchase.findViewById(R.id.spinvendor)).getCount());

        Activity vendors = menu(purchase, "Vendor List");
        AppFlow.shot(vendors, "vendor-2-list");
        assertEquals(2, list(vendors, R.id.lvsbcvendor).getAdapter().getCount());
        assertEquals("Green Farms", cell(vendors, R.id.lvsbcvendor, 0, R.id.textView222));
        assertEquals("Shop 4, Market Yard", cell(vendors, R.id.lvsbcvendor, 0, R.id.textView444));
        assertEquals("Hill Orchards", cell(vendors, R.id.lvsbcvendor, 1, R.id.textView222));
        assertEquals("NA", cell(vendors, R.id.lvsbcvendor, 1, R.id.textView444));

        // The CSV export keeps an address with a comma in one column.
        click(vendors, R.id.btnexportvendor);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        File csv = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/ReportFolder/vendorcsv.csv");
        String greenFarms = Files.readAllLines(csv.toPath()).get(1);
        // The text up to the first comma is dropped, and the rest must match with the address
        // quoted as one column.
        assertEquals("Green Farms,9876543210,\"Shop 4, Market Yard\"", greenFarms.substring(greenFarms.indexOf(',') + 1));
    }

    @Test
    public void moveAProductUpAndTheQuickKeysFollow() throws Exception {
        Activity sell = AppFlow.startDemo();
        assertEquals(List.of("Apple", "Banana", "Mango"), keys(sell));
        Activity sequence = menu(sell, "Product Sequence");
        click(sequence, R.id.btnupprdseq);
        assertEquals("Please Select Product!!!", ShadowToast.getTextOfLatestToast());
        ListView rows = list(sequence, R.id.lvprddisplistsequence);
        // Row 2 (Mango) is selected with position and id both 2 before Up is pressed.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        click(sequence, R.id.btnupprdseq);
        AppFlow.shot(sequence, "sequence-1-moved");
        // Mango moves to row 1 and now shows sequence 2.
        assertEquals("Mango", cell(sequence, R.id.lvprddisplistsequence, 1, R.id.textprddispshortname));
        assertEquals("2", cell(sequence, R.id.lvprddisplistsequence, 1, R.id.textprddispiddseq));

        // Back returns to the sell screen, whose quick keys are rebuilt in the new sequence order.
        sequence.onBackPressed();
        sell = AppFlow.next(2000);
        AppFlow.shot(sell, "sequence-2-sell");
        assertEquals(List.of("Apple", "Mango", "Banana"), keys(sell));
    }

    @Test
    public void exportTheLedgerAndReadTheSheetBack() throws Exception {
        Activity stock = menu(AppFlow.startDemo(), "Opening Stock");
        addOpeningStock(stock, 0, "10");
        addOpeningStock(stock, 1, "5");
        Activity ledger = menu(stock, "Ladger Report");

        // Nothing is listed before Refresh, so there is nothing to export yet.
        click(ledger, R.id.btnexportladgerdate);
        // Before Refresh the export answers with this alert message instead of the file-type
        // chooser.
        assertEquals("There is no any records to export!!!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The empty-export alert is closed before the list is loaded and the chooser opened.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(ledger, R.id.btnladrefreshdate);
        AppFlow.shot(ledger, "export-1-ledger");
        click(ledger, R.id.btnexportladgerdate);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser writes the .xls file; idling lets the write finish before the file
        // is opened.
        shadowOf(types).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        File xls = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/ReportFolder/ladgerexcel.xls");
        try (FileInputStream in = new FileInputStream(xls)) {
            HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
            // getLastRowNum is zero-based, so 2 means a header and two rows, Apple and Banana;
            // Mango has no stock and gets no row.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("Product Name", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("Opening", sheet.getRow(0).getCell(2).getStringCellValue());
            assertEquals("Apple", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("10.0", sheet.getRow(1).getCell(2).getStringCellValue());
            assertEquals("Banana", sheet.getRow(2).getCell(1).getStringCellValue());
            assertEquals("5.0", sheet.getRow(2).getCell(9).getStringCellValue());
        }
    }

    // ---- rules the jobs rest on ----

    @Test
    public void aKeyKeepsOneCartLineAndPayNeedsItems() throws Exception {
        Activity purchase = menu(AppFlow.startDemo(), "Purchase");
        // An empty cart is refused with an alert before any vendor or bill is needed.
        click(purchase, R.id.btnsellpay);
        assertEquals("There is no any Item for Sell.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        buy(purchase, "Apple", "20", "3");

        // Tapping the key again shows the line's figures; saving replaces them.
        key(purchase, "Apple").performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        // Tapping Apple again fills the dialog with the line's current quantity, 3.0.
        assertEquals("3.0", ((EditText) entry.findViewById(R.id.txtproductttlqty)).getText().toString());
        type(entry, R.id.txtproductttlqty, "5");
        click(entry, R.id.btnpurchaseok);
        // Saving edits the existing line instead of adding one: there is still one line, and the
        // total is 5 × 20 = 100.00.
        assertEquals(1, PurchaseActivity.sbsidlistpp.size());
        assertEquals("100.00", text(purchase, R.id.txttotal));

        // The key's own clear button removes its cart line; the looper is idled before the cart
        // and total are checked.
        key(purchase, "Apple").findViewById(R.id.btnqkcleare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PurchaseActivity.sbsidlistpp.size());
        assertEquals("0.00", text(purchase, R.id.txttotal));
    }

    @Test
    public void aVendorNameIsTakenOnce() throws Exception {
        Activity purchase = menu(AppFlow.startDemo(), "Purchase");
        addVendor(purchase, "Green Farms", "9876543210");
        // The second vendor reuses only the name, with a different mobile, so the refusal rests on
        // the name.
        addVendor(purchase, "Green Farms", "9123456780");
        assertEquals("Vendor Name already exist!!! Please change Vendor Name.", ShadowToast.getTextOfLatestToast());
        // Only the first vendor reaches the spinner.
        assertEquals(1, ((Spinner) purchase.findViewById(R.id.spinvendor)).getCount());
    }

    @Test
    public void theTopProductStaysAndDownMovesDown() throws Exception {
        Activity sequence = menu(AppFlow.startDemo(), "Product Sequence");
        ListView rows = list(sequence, R.id.lvprddisplistsequence);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Up on the top row leaves Apple first.
        click(sequence, R.id.btnupprdseq);
        assertEquals("Apple", cell(sequence, R.id.lvprddisplistsequence, 0, R.id.textprddispshortname));
        // Apple stays selected, so Down swaps it with Banana.
        click(sequence, R.id.btndownprdseq);
        assertEquals("Banana", cell(sequence, R.id.lvprddisplistsequence, 0, R.id.textprddispshortname));
        assertEquals("Apple", cell(sequence, R.id.lvprddisplistsequence, 1, R.id.textprddispshortname));
    }

    // ---- steps a user takes ----

    private static void buy(Activity purchase, String product, String price, String qty) {
        // Price, then quantity, then OK; the outcome is not checked, so callers pass valid input.
        key(purchase, product).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        type(entry, R.id.txtproductperprice, price);
        type(entry, R.id.txtproductttlqty, qty);
        click(entry, R.id.btnpurchaseok);
    }

    /**
     * Only name and mobile are typed; the address is left as the dialog shows it.
     */
    private static void addVendor(Activity purchase, String name, String mobile) {
        click(purchase, R.id.btnaddvendor);
        Dialog vendor = ShadowDialog.getLatestDialog();
        type(vendor, R.id.txtvendorname, name);
        type(vendor, R.id.txtvendormobile, mobile);
        click(vendor, R.id.btnvendorsave);
    }

    /**
     * Every screen here is reached from the btnPurchase menu by its entry text.
     */
    private static Activity menu(Activity from, String entry) throws Exception {
        return AppFlow.openMenu(from, R.id.btnPurchase, entry);
    }

    /**
     * product is a spinner position, not a product id; position 0 is Apple and 1 is Banana.
     */
    private static void addOpeningStock(Activity stock, int product, String qty) {
        click(stock, R.id.txtaddstockopening);
        Dialog add = ShadowDialog.getLatestDialog();
        ((Spinner) add.findViewById(R.id.spinstockproduct)).setSelection(product);
        // The quantity is typed as given, so an empty string reaches the dialog's own check.
        type(add, R.id.edtstockproductquantity, qty);
        click(add, R.id.btnstockprdadd);
    }

    /**
     * Quick keys are matched by their exact title text; a missing key throws AssertionError, so
     * the test fails with the key's name.
     */
    private static View key(Activity screen, String name) {
        ViewGroup grid = screen.findViewById(R.id.gridViewQuickKeys);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.txtTitle)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no key " + name);
    }

    private static List<String> keys(Activity screen) {
        // The looper is idled first, so the grid holds the keys for the current sequence before
        // they are read in order.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = screen.findViewById(R.id.gridViewQuickKeys);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return names;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs what the click posted, such as toasts, dialogs and list updates, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No idle here; the following click does it.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity screen, int id) {
        // Idling first lets the adapter lay out its rows, so getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(id);
    }

    private static ViewGroup stockRow(Activity stock, int row) {
        // Rows are the list's child views, so the index counts rows as laid out on screen.
        return (ViewGroup) list(stock, R.id.lvstockopening).getChildAt(row);
    }

    /** The text a list row shows in one of its columns. */
    private static String cell(Activity screen, int listId, int row, int columnId) {
        // getChildAt works on the laid-out child views, so row is an on-screen position in the
        // list.
        View shown = list(screen, listId).getChildAt(row);
        return ((TextView) shown.findViewById(columnId)).getText().toString();
    }

    private static DaoService dao() {
        // Gives the same DaoService that setup filled, so stored rows can be counted directly.
        return DaoService.getInstance(RuntimeEnvironment.getApplication());
    }
}
