/*
 * Drives the Products menu of the sell screen through its UI, and checks the results on screen and
 * in the DAO counts. The helpers wrap the repeated steps. click and back run the main looper, then
 * take the next started activity. alert, press and answer act on the most recent AlertDialog.
 * listed and quickKeys render adapter rows into "name category price unit" strings, so a whole
 * list compares as one string. sellWithTwoProducts sets the static dao that product() and count()
 * use, so tests that call count() start there.
 */
package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.db.DatabaseHelper;
import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;
import com.jalbevel.fruitvegonlinemobile1.model.Product;

import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The Products menu of the sell screen: products, prices, settings, PIN, reset, backup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductsMenuTest {

    /**
     * Static and set only in sellWithTwoProducts, so a test that skips that method would still
     * hold the previous test's instance.
     */
    private static DaoService dao;

    // Spinners select as on a device (a listener hears only a change), not on every setSelection:
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity menu(Activity from, String entry) throws Exception {
        return AppFlow.openMenu(from, R.id.btnProducts, entry);
    }

    /**
     * Returns the activity the click started, or null when none was started, as the refused save
     * shows.
     */
    private static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        idle();
        return AppFlow.next(500);
    }

    private static Activity back(Activity screen) throws Exception {
        screen.onBackPressed();
        idle();
        return AppFlow.next(2000);
    }

    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /**
     * Searching from the decor view covers the whole window.
     */
    private static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The position comes from the item's text in the adapter, and the looper is idled so the
     * selection listener runs.
     */
    private static void select(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
        idle();
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        // Acts on the latest alert, so the alert that needs the press must be the last one shown.
        alert().getButton(button).performClick();
        idle();
    }

    /** Types into the open input alert (a name, a price) and presses its positive button. */
    private static void answer(String text) {
        ((EditText) shadowOf(alert()).getView()).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A quick-key picture in the app's Images folder. */
    private static String image(String name, int color) throws Exception {
        // The file is written under the app's Images folder in external storage; the parent
        // folders are created first.
        File file = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/Images/" + name + ".png");
        file.getParentFile().mkdirs();
        // A solid 120x120 picture. PNG is lossless, so the quality value 100 does not change the
        // output.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** On ProductMain: Add Product, a new category, the form, Save; returns the product list again. */
    private static Activity addProduct(Activity main, String name, String category, String unit,
                                       String price) throws Exception {
        Activity form = click(main, R.id.btnaddprdmain);
        // The add-category button opens an input alert; answer types the new category name and
        // confirms it.
        form.findViewById(R.id.btnaddcategory).performClick();
        answer(category);
        select(form, R.id.spinbaseunit, unit);
        type(form, R.id.edtshortname, name);
        type(form, R.id.edtlongname, name + " fresh");
        type(form, R.id.edtprice, price);
        type(form, R.id.edttaxrate, "5");
        type(form, R.id.edtbase, "1");
        // The green channel grows with the name length: "Apple" (5) gives rgb(200, 200, 40) and
        // "Carrot" (6) gives rgb(200, 240, 40).
        type(form, R.id.edtuploadimage, image(name, Color.rgb(200, 40 * name.length(), 40)));
        return click(form, R.id.btnsave);
    }

    private static List<String> listed(Activity main) {
        ListView list = main.findViewById(R.id.lvprddisplist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so rows off screen
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.textprddispshortname) + " " + text(row, R.id.textprddispcategory) + " "
                    + text(row, R.id.textprddispprice) + " " + text(row, R.id.textprddispbaseunit));
        }
        return rows;
    }

    /**
     * Inserts through the DAO rather than the form. The image path is left empty, which the edit
     * test relies on when its save is refused.
     */
    private static void product(String name, String category, long unitId, double price) {
        Category cat = AppFlow.category(category);
        Product p = new Product();
        p.setPrdShortName(name);
        p.setPrdLongName(name + " fresh");
        p.setPrdImage("");
        p.setPrdPriceEdit("no");
        p.setWeightAuto("1");
        p.setBase("1");
        p.setPrdRetailPrice(price);
        p.setPrdTaxRate(5.0);
        p.setCategoryType(cat);
        p.setBaseUnitType((BaseUnit) dao.executeService("BaseUnit", "get", new BaseEntity(unitId), null));
        dao.executeService("Product", "insert", p, null);
    }

    /** The sell screen, with Apple (Fruits, Rs.120 a Kg) and Carrot (Vegetables, Rs.40.50 a gm) stored. */
    private static Activity sellWithTwoProducts() throws Exception {
        Activity sell = AppFlow.startDemo();
        dao = DaoService.getInstance(sell);
        product("Apple", "Fruits", 3L, 120.0);
        product("Carrot", "Vegetables", 2L, 40.5);
        return sell;
    }

    private static long count(String table) {
        // The DAO's count operation returns a Long; BaseEntity(0L) only fills the argument.
        return (Long) dao.executeService(table, "count", new BaseEntity(0L), null);
    }

    /** The sell screen's quick keys for the shown category: name and price. */
    private static List<String> quickKeys(Activity sell) {
        GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Built fresh from the adapter, so every key of the shown category is read, not only
            // the visible ones.
            View key = grid.getAdapter().getView(i, null, grid);
            keys.add(text(key, R.id.txtTitle) + " " + text(key, R.id.txtqkprice));
        }
        return keys;
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.lvprddisplist);
        // The row is built fresh from the adapter, and its buttons carry the listeners getView
        // attaches, so clicking them acts on the stored product.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void twoProductsInTwoCategoriesBecomeQuickKeys() throws Exception {
        Activity sell = AppFlow.startDemo();
        Activity main = menu(sell, "Product Settings");

        // Saving without a short name is refused and the field is marked.
        Activity form = click(main, R.id.btnaddprdmain);
        type(form, R.id.edtlongname, "Apple");
        type(form, R.id.edtbase, "1");
        type(form, R.id.edtuploadimage, "/sdcard/apple.png");
        // No screen follows a refused save; instead an alert appears and the short-name field is
        // marked.
        assertNull(click(form, R.id.btnsave));
        assertEquals("Please enter every details", shadowOf(alert()).getMessage().toString());
        assertEquals("Field can't be empty", ((EditText) form.findViewById(R.id.edtshortname)).getError().toString());
        AppFlow.shot(form, "products-form-empty-name");
        press(DialogInterface.BUTTON_NEGATIVE);
        main = click(form, R.id.btncancel);

        main = addProduct(main, "Apple", "Fruits", "Kg", "120");
        main = addProduct(main, "Carrot", "Vegetables", "gm", "40.5");
        // Prices show with the default "Rs." currency and two decimals: "40.5" is listed as
        // Rs.40.50.
        assertEquals("[Apple Fruits Rs.120.00 Kg, Carrot Vegetables Rs.40.50 gm]", listed(main).toString());
        AppFlow.shot(main, "products-list");

        sell = back(main);
        // Quick keys show one category a page: Fruits first, then Vegetables after next page.
        assertEquals("[Apple 120.00]", quickKeys(sell).toString());
        AppFlow.shot(sell, "products-quick-keys");
        sell.findViewById(R.id.btnnextpage).performClick();
        assertEquals("[Carrot 40.50]", quickKeys(sell).toString());

        // After a delete, a new product takes an id and sequence that no stored product has.
        main = menu(sell, "Product Settings");
        // No PIN is set in this test, so deleting asks only for confirmation.
        row(main, 0).findViewById(R.id.buttonprddispdelete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        main = addProduct(main, "Mango", "Exotic", "Kg", "90");
        List<String> ids = new ArrayList<>();
        for (Product p : (List<Product>) DaoService.getInstance(main).executeService("Product", "find", new Product(), null)) {
            ids.add(p.getPrdShortName() + " " + p.getIdprd() + "/" + p.getPrdseq());
        }
        // Apple is gone, yet Mango gets 3/3 rather than a number Carrot still holds.
        assertEquals("[Carrot 2/2, Mango 3/3]", ids.toString());
    }

    @Test
    public void aChangedPriceShowsOnTheSellScreen() throws Exception {
        Activity main = menu(sellWithTwoProducts(), "Product Settings");
        Activity prices = click(main, R.id.btnchangeprice);

        // A blank price is refused.
        row(prices, 1).findViewById(R.id.buttonprddispedit).performClick();
        // A blank answer is refused with a toast, and the price is unchanged.
        answer("");
        assertEquals("Price can not be blank.", toast());

        row(prices, 1).findViewById(R.id.buttonprddispedit).performClick();
        answer("42.75");
        // The prices list shows the new value at once.
        assertEquals("Carrot 42.75", text(row(prices, 1), R.id.textprddispshortname) + " "
                + text(row(prices, 1), R.id.textprddispprice));
        AppFlow.shot(prices, "products-prices");

        main = back(prices);
        assertEquals("[Apple Fruits Rs.120.00 Kg, Carrot Vegetables Rs.42.75 gm]", listed(main).toString());
        Activity sell = back(main);
        sell.findViewById(R.id.btnnextpage).performClick();
        assertEquals("[Carrot 42.75]", quickKeys(sell).toString());
    }

    @Test
    public void anEditedProductShowsItsNewNameAndCategory() throws Exception {
        Activity main = menu(sellWithTwoProducts(), "Product Settings");
        row(main, 1).findViewById(R.id.buttonprddispedit).performClick();
        // Editing opens a dialog rather than a new screen, so the form is the dialog window's
        // view.
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Carrot 40.5", text(form, R.id.edtshortname) + " " + text(form, R.id.edtprice));
        type(form, R.id.edtshortname, "Beetroot");
        Spinner category = form.findViewById(R.id.spincategory);
        category.setSelection(((ArrayAdapter<String>) category.getAdapter()).getPosition("Fruits"));

        // Carrot has no image path: the form is refused until one is given.
        form.findViewById(R.id.btnsave).performClick();
        assertEquals("Please enter every details", shadowOf(alert()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        type(form, R.id.edtuploadimage, image("beetroot", Color.rgb(140, 20, 80)));
        AppFlow.shot(form, "products-edit-dialog");
        form.findViewById(R.id.btnsave).performClick();
        // The save runs on the main looper; the list is read only after it is idled.
        idle();
        assertEquals("[Apple Fruits Rs.120.00 Kg, Beetroot Fruits Rs.40.50 gm]", listed(main).toString());

        // The blank category stores none, not the category that was saved last.
        row(main, 1).findViewById(R.id.buttonprddispedit).performClick();
        // Each edit opens a new dialog, so the latest one is fetched again.
        form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((Spinner) form.findViewById(R.id.spincategory)).setSelection(0);
        form.findViewById(R.id.btnsave).performClick();
        idle();
        // Two spaces remain where the blank category's name would be.
        assertEquals("[Apple Fruits Rs.120.00 Kg, Beetroot  Rs.40.50 gm]", listed(main).toString());
    }

    @Test
    public void shopSettingsAreKeptAfterLeaving() throws Exception {
        Activity sell = AppFlow.startDemo();
        Activity settings = menu(sell, "Application Settings");
        type(settings, R.id.edtasstorename, "Green Corner");
        type(settings, R.id.edtasphone, "0399998888");
        type(settings, R.id.edtascity, "Melbourne");
        select(settings, R.id.spinascountry, "Australia");
        select(settings, R.id.spinascurrency, "$");

        // An empty invoice number is refused and nothing is saved.
        type(settings, R.id.edtinvoiceno, "");
        settings.findViewById(R.id.btnassave).performClick();
        // The toast shows the refusal; reopening later shows only the values of the second,
        // successful save.
        assertEquals("Invalid Invoice No.", toast());

        type(settings, R.id.edtinvoiceno, "25");
        settings.findViewById(R.id.btnassave).performClick();
        assertEquals("Application Setting Successful Saved.", toast());

        sell = back(settings);
        // Reopening the screen reads the values back from storage, not from the old screen's
        // fields.
        settings = menu(sell, "Application Settings");
        AppFlow.shot(settings, "products-application-settings");
        assertEquals("Green Corner 0399998888 Melbourne Australia $ 25",
                text(settings, R.id.edtasstorename) + " " + text(settings, R.id.edtasphone) + " "
                + text(settings, R.id.edtascity) + " "
                + ((Spinner) settings.findViewById(R.id.spinascountry)).getSelectedItem() + " "
                + ((Spinner) settings.findViewById(R.id.spinascurrency)).getSelectedItem() + " "
                + text(settings, R.id.edtinvoiceno));
    }

    @Test
    public void aPinIsAskedBeforeAProductIsDeleted() throws Exception {
        Activity pin = menu(sellWithTwoProducts(), "PIN Security");
        type(pin, R.id.enterpin, "12");
        pin.findViewById(R.id.openpin).performClick();
        // A PIN must have four digits, so "12" is refused.
        assertEquals("Please Enter 4 Digit PIN.", toast());
        AppFlow.shot(pin, "products-pin-security");
        type(pin, R.id.enterpin, "2468");
        // An accepted PIN returns to the sell screen.
        Activity sell = click(pin, R.id.openpin);

        Activity main = menu(sell, "Product Settings");
        row(main, 0).findViewById(R.id.buttonprddispdelete).performClick();
        // With a PIN set, delete first opens a PIN dialog instead of the confirmation.
        Dialog ask = ShadowDialog.getLatestDialog();
        // The field is found from the dialog's root view, since the helper takes a parent view.
        type(ask.findViewById(R.id.enterpin).getRootView(), R.id.enterpin, "1357");
        ask.findViewById(R.id.openpin).performClick();
        assertEquals("PIN not match. Please enter correct Old PIN.", toast());
        // A wrong PIN leaves the dialog open and deletes nothing, as the count of 2 shows.
        assertTrue(ask.isShowing());
        AppFlow.shot(ask.getWindow().getDecorView(), "products-pin-asked");
        assertEquals(2L, count("Product"));

        type(ask.findViewById(R.id.enterpin).getRootView(), R.id.enterpin, "2468");
        ask.findViewById(R.id.openpin).performClick();
        // Only after the right PIN does the confirmation name the product.
        assertEquals("Are you sure want to delete - Apple ?\n", shadowOf(alert()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Carrot Vegetables Rs.40.50 gm]", listed(main).toString());
        assertEquals(1L, count("Product"));
    }

    private static int todaysCategoryRows(Activity from) throws Exception {
        Activity report = AppFlow.openMenu(from, R.id.btnHistory, "Today Sales By Categories");
        AppFlow.shot(report, "products-reset-report");
        // The number of rows in today's per-category report; 0 once sales are gone.
        return ((ListView) report.findViewById(R.id.lvcategory)).getAdapter().getCount();
    }

    @Test
    public void resetSalesLeavesTheSalesReportsEmpty() throws Exception {
        Activity sell = sellWithTwoProducts();
        PrintSettings printer = (PrintSettings) dao.executeService("PrintSettings", "get", new BaseEntity(1L), null);
        // Points the printer at the local machine so the pay step has an address to use.
        printer.setPrinterIpAdress("127.0.0.1");
        dao.executeService("PrintSettings", "update", printer, null);
        sell = AppFlow.openMenu(sell, R.id.btnSell, "Current Sell");
        // Each round pays for one Apple key, so two sales with one item each; both are in Fruits,
        // so the report has one row.
        for (int bill = 1; bill <= 2; bill++) {
            ((GridView) sell.findViewById(R.id.gridViewQuickKeys)).getChildAt(0)
                    .findViewById(R.id.linlaymainqk).performClick();
            idle();
            sell.findViewById(R.id.btnsellpay).performClick();
            idle();
        }
        assertEquals("2 2", count("Sale") + " " + count("SaleProduct"));
        assertEquals(1, todaysCategoryRows(sell));

        Activity reset = menu(sell, "Reset Data");
        AppFlow.shot(reset, "products-reset");
        // Cancel keeps the sales.
        reset.findViewById(R.id.linlaysalesreset).performClick();
        // Cancelling the reset alert keeps both sales.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2L, count("Sale"));

        reset.findViewById(R.id.linlaysalesreset).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sales Data Successfully Reset.", toast());
        // Reset removes sales and their items but keeps the two products.
        assertEquals("0 0 2", count("Sale") + " " + count("SaleProduct") + " " + count("Product"));
        assertEquals(0, todaysCategoryRows(reset));
    }

    @Test
    public void aRestoreUndoesChangesMadeAfterTheBackup() throws Exception {
        Activity db = menu(sellWithTwoProducts(), "BackUp/Restore/Fresh");
        // Nothing to restore yet.
        db.findViewById(R.id.btnrestore).performClick();
        // Restoring before any backup is refused with a toast.
        assertEquals("No BackUp File found.", toast());
        db.findViewById(R.id.btnbackup).performClick();
        assertTrue(toast().startsWith("Database Successfully Backed Up."));
        AppFlow.shot(db, "products-backup");

        // Changes after the backup: one product deleted, the store renamed.
        Activity main = menu(db, "Product Settings");
        row(main, 0).findViewById(R.id.buttonprddispdelete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Activity settings = menu(main, "Application Settings");
        type(settings, R.id.edtasstorename, "Renamed Store");
        settings.findViewById(R.id.btnassave).performClick();

        db = menu(settings, "BackUp/Restore/Fresh");
        db.findViewById(R.id.btnrestore).performClick();
        // The restore waits for confirmation before it replaces the data.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Database Successfully Restored.", toast());

        main = menu(db, "Product Settings");
        // Both the deleted product and the store's name come back from the backup; "Sample Store"
        // is the name the backup held.
        assertEquals("[Apple Fruits Rs.120.00 Kg, Carrot Vegetables Rs.40.50 gm]", listed(main).toString());
        settings = menu(main, "Application Settings");
        assertEquals("Sample Store", text(settings, R.id.edtasstorename));
    }

    @Test
    public void freshGivesTheModelsEmptyTablesAndDefaultSettings() throws Exception {
        Activity db = menu(sellWithTwoProducts(), "BackUp/Restore/Fresh");
        db.findViewById(R.id.btnrestorefresh).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Fresh Database Successfully Loaded.", toast());

        // Fresh empties products and categories but reloads seven base units, and the shop
        // settings return to defaults.
        assertEquals("0 0 7", count("Product") + " " + count("Category") + " " + count("BaseUnit"));
        AppSetting shop = (AppSetting) dao.executeService("AppSetting", "get", new BaseEntity(1L), null);
        assertEquals("Sample Store Rs.", shop.getStoreName() + " " + shop.getCurrency());
        // Every table is the one the helper would create for the model.
        DatabaseHelper helper = DatabaseHelper.getHelper(db);
        // For each model class, the CREATE statement stored in sqlite_master must match the first
        // statement ORMLite builds for that class, trimmed.
        for (Class<? extends BaseEntity> table : DatabaseHelper.classesMap.values()) {
            Cursor stored = helper.getReadableDatabase().rawQuery("SELECT sql FROM sqlite_master WHERE name = ?",
                    new String[] {helper.getTableName(table)});
            stored.moveToNext();
            assertEquals(TableUtils.getCreateTableStatements(helper.getConnectionSource(), table).get(0).trim(),
                    stored.getString(0));
            stored.close();
        }
        // The product screen still opens on the fresh database.
        assertTrue(menu(db, "Product Settings") instanceof ProductMain);
    }
}
