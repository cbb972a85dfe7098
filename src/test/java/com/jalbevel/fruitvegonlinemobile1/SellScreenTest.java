/*
 * Exercises the sell screen the way a user reaches it. Quick keys build the cart, cart rows are
 * edited and discounted, and Pay stores the sale, its lines, stock, ledger and customer, prints,
 * and then empties the screen. sellScreenWithProducts seeds Fruits with Apple and Banana, stock
 * and a printer address, then reopens Current Sell so the keys are loaded. It also sets the dao
 * field that later database checks use. tapKey, holdKey, answer and cartRow each idle the main
 * looper, because the screen applies clicks through posted work. totals packs subtotal, tax,
 * discount and total into one string so a single assertion covers all four.
 */
package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Customer;
import com.jalbevel.fruitvegonlinemobile1.model.Ladger;
import com.jalbevel.fruitvegonlinemobile1.model.OpenStock;
import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;
import com.jalbevel.fruitvegonlinemobile1.model.Product;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;
import com.jalbevel.fruitvegonlinemobile1.model.SaleProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The sell screen, reached as a user reaches it: splash, VerifyScreen, "Use Demo". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellScreenTest {

    /**
     * Set only by sellScreenWithProducts; a test that skips it must fetch its own DaoService.
     */
    private DaoService dao;

    /** Category "Fruits" with Apple (one Kg per tap, 5% tax, 10 Kg in stock) and Banana (asks its quantity). */
    private Activity sellScreenWithProducts() throws Exception {
        Activity sell = AppFlow.startDemo();
        dao = DaoService.getInstance(sell);
        // Loads print settings row 1 and points its printer at loopback before any bill is paid.
        PrintSettings printer = (PrintSettings) dao.executeService("PrintSettings", "get", new BaseEntity(1L), null);
        printer.setPrinterIpAdress("127.0.0.1");
        dao.executeService("PrintSettings", "update", printer, null);
        Category fruits = AppFlow.category("Fruits");
        BaseUnit kg = (BaseUnit) dao.executeService("BaseUnit", "get", new BaseEntity(3L), null);
        Product apple = AppFlow.product(5, "Apple", 60.0, 5.0, "1", fruits, kg);
        // Weight type "1" adds one unit per tap, and "2" asks for the quantity.
        AppFlow.product(6, "Banana", 40.0, 0.0, "2", fruits, kg);
        OpenStock stock = new OpenStock();
        stock.setOsprid((int) apple.getId());
        stock.setOsprname("Apple");
        stock.setOsclosebal(10);
        stock.setOsproductForeign(apple);
        dao.executeService("OpenStock", "insert", stock, null);
        // Reopening Current Sell makes the screen read the products inserted above.
        return AppFlow.openMenu(sell, R.id.btnSell, "Current Sell");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapKey(Activity sell, int position) {
        GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
        grid.getChildAt(position).findViewById(R.id.linlaymainqk).performClick();
        idle();
    }

    /** A finger held on the key past the long-press time, then lifted. */
    private static void holdKey(Activity sell, int position) {
        GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
        View key = grid.getChildAt(position).findViewById(R.id.linlaymainqk);
        long down = SystemClock.uptimeMillis();
        // Presses at (5, 5) inside the key, with both times taken from the uptime clock that
        // MotionEvent expects.
        key.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moves the looper clock 200 ms past the long-press timeout so the view's long-press
        // callback fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        key.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static View cartRow(Activity sell, int position) {
        ListView cart = sell.findViewById(R.id.lvprdcurrentsell);
        idle();
        return cart.getChildAt(position);
    }

    /** Types into the open input alert (quantity, price, name) and presses its positive button. */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        // Some prompts use a bare EditText as their view and others a layout holding
        // editTextInformationName, so both cases are handled.
        EditText input = view instanceof EditText ? (EditText) view : view.findViewById(R.id.editTextInformationName);
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity sell, int id) {
        return ((TextView) sell.findViewById(id)).getText().toString();
    }

    private static String totals(Activity sell) {
        return text(sell, R.id.txtsubtotal) + " " + text(sell, R.id.txttax) + " "
                + text(sell, R.id.txtdiscount) + " " + text(sell, R.id.txttotal);
    }

    @Test
    public void quickKeysToAStoredPrintedSale() throws Exception {
        Activity sell = sellScreenWithProducts();
        tapKey(sell, 0);
        // Two taps of Apple give 2 × 60 = 120 with 5% tax of 6.00, so 126.00.
        tapKey(sell, 0);
        // Holding the key opens its quantity edit, and no tap's add follows it.
        holdKey(sell, 0);
        assertEquals("Edit Item Quantity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("120.00 6.00 0.00 126.00", totals(sell));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tapKey(sell, 1);
        answer("2.5");
        // Banana at 2.5 × 40 = 100 brings the subtotal to 220.00; it has no tax, so the total is
        // 226.00.
        assertEquals("220.00 6.00 0.00 226.00", totals(sell));
        ((TextView) sell.findViewById(R.id.edtsalecustmobile)).setText("9876543210");
        ((TextView) sell.findViewById(R.id.edtsalecustname)).setText("Ravi");
        sell.findViewById(R.id.btnaddsellarea).performClick();
        // The area button's prompt stores "Station Road" as the customer's area.
        answer("Station Road");
        AppFlow.shot(sell, "sell-portrait-cart");

        sell.findViewById(R.id.btnsellpay).performClick();
        idle();

        List<Sale> sales = (List<Sale>) dao.executeService("Sale", "find", new Sale(), null);
        // Exactly one Sale row, numbered bill 1, and the invoice counter in preferences moves from
        // 0 to 1.
        assertEquals(1, sales.size());
        Sale sale = sales.get(0);
        assertEquals(1, sale.getBillid());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(sell).getInt(Apputil.PREF_INVOICE_NO, 0));
        assertEquals("Ravi 9876543210", sale.getCustName() + " " + sale.getCustMobile());
        assertEquals(226.0, sale.getGrandTotal(), 0.001);
        assertEquals(220.0, sale.getSubTotal(), 0.001);
        assertEquals(6.0, sale.getTaxTotal(), 0.001);
        List<String> lines = new ArrayList<>();
        for (SaleProduct line : sale.getSaleProductCollection()) {
            lines.add(line.getItemName() + " " + line.getItemQty() + " x " + line.getItemPrice() + " = "
                    + line.getItemTtlPrice() + " +" + line.getItemTaxTtl() + " " + line.getCatForeign().getCategoryName());
        }
        assertEquals("[Apple 2.0 x 60.0 = 120.0 +6.0 Fruits, Banana 2.5 x 40.0 = 100.0 +0.0 Fruits]", lines.toString());
        OpenStock stock = (OpenStock) dao.executeService("OpenStock", "get", new BaseEntity(1L), null);
        // Apple's closing stock drops from 10 to 8 by the two kilos sold; Banana has no stock row.
        assertEquals(8.0, stock.getOsclosebal(), 0.001);
        Ladger ledger = (Ladger) dao.executeService("Ladger", "get", new BaseEntity(1L), null);
        assertEquals("Sale Apple -2.0 10.0->8.0 bill 1", ledger.getLadgertype() + " " + ledger.getLadgerprname() + " -"
                + ledger.getQtyminus() + " " + ledger.getLdopenbal() + "->" + ledger.getLdclosebal() + " bill " + ledger.getDocno());
        Customer customer = (Customer) dao.executeService("Customer", "get", new BaseEntity(1L), null);
        assertEquals("Ravi 9876543210 Station Road", customer.getCustNamenew() + " " + customer.getCustMobilenew() + " " + customer.getAreaNew());
        // The printed bill is written under the external storage folder using the sale's invoice
        // name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/Print/" + sale.getInvoiceName()).exists());
        // After paying, the totals read zero and the cart list is empty.
        assertEquals("0.00 0.00 0.00 0.00", totals(sell));
        assertEquals(0, ((ListView) sell.findViewById(R.id.lvprdcurrentsell)).getCount());
    }

    @Test
    public void cartLinesCanBeEditedDiscountedDeletedAndCleared() throws Exception {
        Activity sell = sellScreenWithProducts();
        tapKey(sell, 0);
        tapKey(sell, 1);
        answer("2");
        // Apple 60 with 3.00 tax plus Banana 2 × 40 = 80 gives 140.00, 3.00 and 143.00.
        assertEquals("140.00 3.00 0.00 143.00", totals(sell));

        // quantity of the first line (Apple) from 1 to 3
        cartRow(sell, 0).findViewById(R.id.linlayeditqty).performClick();
        answer("3");
        // Apple at 3 kg is 180 and its tax 9, so 180 + 80 = 260 and 260 + 9 = 269.
        assertEquals("260.00 9.00 0.00 269.00", totals(sell));

        // 10% off the Banana line: 80 -> 72, shown as discount
        cartRow(sell, 1).findViewById(R.id.buttonslsdiscbtn).performClick();
        Dialog discount = ShadowDialog.getLatestDialog();
        ((EditText) discount.findViewById(R.id.editTextdisc)).setText("10");
        discount.findViewById(R.id.btnok).performClick();
        idle();
        // The Banana line becomes 72, so the subtotal is 180 + 72 = 252 and 252 + 9 = 261, with
        // 8.00 shown as the discount.
        assertEquals("252.00 9.00 8.00 261.00", totals(sell));

        // A flat discount above the line's total is refused and changes nothing.
        cartRow(sell, 1).findViewById(R.id.buttonslsdiscbtn).performClick();
        discount = ShadowDialog.getLatestDialog();
        ((RadioButton) discount.findViewById(R.id.radiodiscamount)).setChecked(true);
        ((EditText) discount.findViewById(R.id.editTextdisc)).setText("500");
        discount.findViewById(R.id.btnok).performClick();
        idle();
        // A flat 500 exceeds the line's 72, so it is refused with this toast and the totals stay
        // the same.
        assertEquals("Discount can not be > total price.", ShadowToast.getTextOfLatestToast());
        discount.dismiss();
        assertEquals("252.00 9.00 8.00 261.00", totals(sell));

        cartRow(sell, 0).findViewById(R.id.buttonslsdelete).performClick();
        idle();
        // Deleting Apple leaves Banana's 72 with no tax; the 8.00 discount still shows but is not
        // taken from the total again.
        assertEquals("72.00 0.00 8.00 72.00", totals(sell));

        sell.findViewById(R.id.btnsellclear).performClick();
        idle();
        assertEquals("0.00 0.00 0.00 0.00", totals(sell));
        assertEquals(0, ((ListView) sell.findViewById(R.id.lvprdcurrentsell)).getCount());
    }

    @Test
    public void styleAndLayoutChoicesChangeKeysAndCartRows() throws Exception {
        Activity sell = sellScreenWithProducts();
        tapKey(sell, 0);
        GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
        // The default style lays out a key vertically.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) grid.getChildAt(0)).getOrientation());

        // Chooses "Style --> 3" from the "Select Style ( Right )" submenu, which reopens the sell
        // screen, so grid and sell are looked up again.
        sell = AppFlow.openMenu(sell, R.id.btnProducts, "Select Style ( Right )", "Style --> 3");
        grid = sell.findViewById(R.id.gridViewQuickKeys);
        idle();
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) grid.getChildAt(0)).getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) cartRow(sell, 0)).getOrientation());
        AppFlow.shot(sell, "sell-portrait-style3");

        // The layout choice changes only the cart rows; the Apple line survives it with quantity
        // 1.0.
        sell = AppFlow.openMenu(sell, R.id.btnProducts, "Select Layout ( Left )", "Layout --> 2");
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) cartRow(sell, 0)).getOrientation());
        assertEquals("1.0", ((TextView) cartRow(sell, 0).findViewById(R.id.textslsqty)).getText().toString());
        AppFlow.shot(sell, "sell-portrait-layout2");
    }

    @Test
    public void aKnownCustomerIsOfferedAndNotStoredAgain() throws Exception {
        Activity sell = sellScreenWithProducts();
        Customer known = new Customer();
        known.setCustNamenew("Meena");
        known.setCustMobilenew("9123456789");
        known.setAreaNew("");
        known.setPincodeNew("");
        known.setCUSTOMERDiscountnew("0");
        known.setCUSTOMERIdnew("C1");
        known.setCustupldNew("No");
        // Inserted straight into the database, so the mobile field's suggestions can find the
        // customer.
        dao.executeService("Customer", "insert", known, null);
        sell = AppFlow.openMenu(sell, R.id.btnSell, "Current Sell");

        AutoCompleteTextView mobile = sell.findViewById(R.id.edtsalecustmobile);
        mobile.setText("912");
        // Suggestions are filtered off the main thread, so this waits up to 40 × 50 ms for exactly
        // one match before picking it.
        for (int i = 0; i < 40 && AutoCompleteProfessionalAdapter.dataList.size() != 1; i++) {
            Thread.sleep(50);
            idle();
        }
        // Calls the field's item listener for row 0 directly, as picking the suggestion would.
        mobile.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Meena", text(sell, R.id.edtsalecustname));
        tapKey(sell, 0);
        sell.findViewById(R.id.btnsellpay).performClick();
        idle();

        // Still a single customer, so a sale to a known mobile does not insert a duplicate.
        assertEquals(1L, dao.executeService("Customer", "count", new Customer(), null));
        Sale sale = (Sale) dao.executeService("Sale", "get", new BaseEntity(1L), null);
        assertEquals("Meena 9123456789", sale.getCustName() + " " + sale.getCustMobile());
    }

    @Test
    public void withTheUsbPrinterSetTheBillGoesToUsbPrinterActivity() throws Exception {
        Activity sell = sellScreenWithProducts();
        // The "1" setting sends the bill to the USB printer screen in place of the normal print.
        SharedPref.setString(sell, SharedPref.USBPRINTER, "1");
        tapKey(sell, 0);
        sell.findViewById(R.id.btnsellpay).performClick();
        idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UsbPrinterActivity.class.getName(), started.getComponent().getClassName());
        // The bill text for printing is left in preferences for the started activity to read.
        assertTrue(SharedPref.getString(sell, SharedPref.USBVALUEPRINTING).length() > 0);
    }

    @Test
    public void freshDatabaseShowsAnEmptyScreenAndPayOnEmptyCartWritesNothing() throws Exception {
        Activity sell = AppFlow.startDemo();
        AppFlow.shot(sell, "sell-portrait-empty");
        // A fresh database has no products, so the key grid is empty.
        assertEquals(0, ((GridView) sell.findViewById(R.id.gridViewQuickKeys)).getCount());

        sell.findViewById(R.id.btnsellpay).performClick();
        idle();

        assertEquals("There is no any Item for Sell.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0L, DaoService.getInstance(sell).executeService("Sale", "count", new Sale(), null));
        // An empty cart makes Pay show an alert and leave both the sales table and the invoice
        // counter at zero.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(sell).getInt(Apputil.PREF_INVOICE_NO, 0));
    }
}
