package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The online jobs from the start, with the stand-in server (stubs/posserver) running here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h960dp")
public class OnlineJobsTest {

    @Before
    public void startServer() throws Exception {
        OnlineServer.start();
    }

    @After
    public void stopServer() throws Exception {
        OnlineServer.stop();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void licenceRequestIsRefusedAndTheAppStaysInDemoMode() throws Exception {
        AppFlow.launch();
        Activity verify = AppFlow.next(5000);
        ((EditText) verify.findViewById(R.id.txtUserId)).setText("Asha Rao");
        ((EditText) verify.findViewById(R.id.txtPassword)).setText("987654321");
        ((EditText) verify.findViewById(R.id.txtUrl)).setText("asha@shop.example");
        verify.findViewById(R.id.btnLoginOK).performClick();
        assertEquals("Invalid Mobile No.", ShadowToast.getTextOfLatestToast());

        ((EditText) verify.findViewById(R.id.txtPassword)).setText("9876543210");
        verify.findViewById(R.id.btnLoginOK).performClick();
        OnlineServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtinfo) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        AppFlow.shot(info.getWindow().getDecorView(), "online-licence-refused");
        assertTrue(((TextView) info.findViewById(R.id.txtinfo)).getText().toString()
                .startsWith("Verification sent successfully."));
        assertEquals(1, OnlineServer.records("licence").size());
        assertTrue(OnlineServer.records("licence").get(0).contains("| Asha Rao | 9876543210 | asha@shop.example"));
        assertFalse(prefs().getBoolean(Apputil.PREF_LICENCE1, true));

        info.findViewById(R.id.btnok).performClick();
        verify.findViewById(R.id.btnLogindemo).performClick();
        assertTrue(AppFlow.next(2000) instanceof SellActivity);
    }

    @Test
    public void counterLogsInWithTheServersCounterAndIsRefusedAWrongPassword() throws Exception {
        Activity sell = AppFlow.startDemo();
        OnlineServer.login(sell, "counter1@greenmart.example", "wrong");
        OnlineServer.waitFor(() -> ShadowToast.showedToast(
                "Sorry!! Invalid User Name or Password. Or Connection Problem."));
        assertEquals("", prefs().getString(Apputil.CUSTID_PREF, "x"));

        Dialog dialog = OnlineServer.login(sell, "counter1@greenmart.example", "apple123");
        AppFlow.shot(dialog.getWindow().getDecorView(), "online-login");
        OnlineServer.waitFor(() -> "Login Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11", prefs().getString(Apputil.CUSTID_PREF, ""));
        assertEquals("1", prefs().getString(Apputil.COMPANYID_PREF, ""));
        assertEquals("GreenMart", prefs().getString(Apputil.COMPANYNAME_PREF, ""));
    }

    /** From the start: logs in counter 11 and runs Update All Products; returns Online Setting. */
    static Activity loggedInWithAllProducts() throws Exception {
        Activity sell = AppFlow.startDemo();
        OnlineServer.login(sell, "counter1@greenmart.example", "apple123");
        OnlineServer.waitFor(() -> ShadowToast.showedToast("Login Successfully."));
        Activity online = AppFlow.openMenu(sell, R.id.btnSell, "Online Setting");
        online.findViewById(R.id.linlayprdreset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File images = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/Images");
        OnlineServer.waitFor(() -> ShadowToast.showedToast("Products Successfully Added.")
                && images.list() != null && images.list().length == 5);
        return online;
    }

    /** Back from Online Setting (which opens the sell screen), then the keys of each category. */
    private static List<String> quickKeys(Activity online) throws Exception {
        online.onBackPressed();
        Activity sell = AppFlow.next(2000);
        List<String> keys = new ArrayList<>();
        Spinner categories = sell.findViewById(R.id.spinsellcategory);
        for (int c = 0; c < categories.getCount(); c++) {
            GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
            AppFlow.shot(sell, "online-quickkeys-" + categories.getSelectedItem());
            for (int i = 0; i < grid.getChildCount(); i++) {
                View key = grid.getChildAt(i);
                ImageView picture = key.findViewById(R.id.imgGrid);
                keys.add(categories.getSelectedItem() + " " + text(key, R.id.txtTitle) + " " + text(key, R.id.txtqkprice)
                        + (picture.getVisibility() == View.VISIBLE ? " picture" : ""));
            }
            sell.findViewById(R.id.btnnextpage).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return keys;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void updateAllProductsShowsTheServersCategoriesItemsAndPicturesAsQuickKeys() throws Exception {
        Activity online = loggedInWithAllProducts();
        assertEquals("[Fruit Apple 120.00 picture, Fruit Banana 48.00 picture, Vegetable Tomato 30.00 picture, "
                + "Vegetable Potato 25.00 picture, Vegetable Carrot 40.00 picture]", quickKeys(online).toString());
    }

    @Test
    public void newPricesFromTheServerShowOnTheSellScreen() throws Exception {
        Activity online = loggedInWithAllProducts();
        OnlineServer.edit("| Apple | Red Apple | apple.png | 120.00 |", "| Apple | Red Apple | apple.png | 135.50 |");
        OnlineServer.edit("| Carrot | Carrot Orange | carrot.png | 40.00 |", "| Carrot | Carrot Orange | carrot.png | 44 |");
        online.findViewById(R.id.linlaycatreset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OnlineServer.waitFor(() -> ShadowToast.showedToast("New Price Successfully Changed."));
        assertEquals("[Fruit Apple 135.50 picture, Fruit Banana 48.00 picture, Vegetable Tomato 30.00 picture, "
                + "Vegetable Potato 25.00 picture, Vegetable Carrot 44.00 picture]", quickKeys(online).toString());
    }

    @Test
    public void aPrintedBillIsStoredByTheServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SellActivity.sbsidlist.clear();
        Activity online = loggedInWithAllProducts();
        online.onBackPressed();
        Activity sell = AppFlow.next(2000);
        GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
        grid.getChildAt(0).findViewById(R.id.linlaymainqk).performClick();
        grid.getChildAt(0).findViewById(R.id.linlaymainqk).performClick();
        sell.findViewById(R.id.btnsellpay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Android reports the bill file's closing to the app's watcher; Robolectric does not, so
        // the test passes that event on as Android would.
        Sale sale = (Sale) DaoService.getInstance(sell).executeService("Sale", "get", new BaseEntity(1L), null);
        Field watcher = DaoService.class.getDeclaredField("myDirObserver");
        watcher.setAccessible(true);
        ((FileObserver) watcher.get(null)).onEvent(FileObserver.CLOSE_WRITE, sale.getInvoiceName());
        String uploaded = "Invoice " + sale.getInvoiceName() + " uploaded";
        OnlineServer.waitFor(() -> ShadowToast.showedToast(uploaded));

        assertEquals(1, OnlineServer.records("invoice").size());
        assertTrue(OnlineServer.records("invoice").get(0).startsWith("invoice | 11 | 1 |"));
        File printed = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/Print/" + sale.getInvoiceName());
        byte[] stored = Files.readAllBytes(OnlineServer.DIR.resolve("invoices/11/" + sale.getInvoiceName()));
        assertArrayEquals(Files.readAllBytes(printed.toPath()), stored);
        String bill = new String(stored, "UTF-8");
        assertTrue(bill, bill.contains("Mobile POS Software - DEMO") && bill.contains("Invoice #: 1") && bill.contains("Apple"));
    }

    @Test
    public void uploadedStockIsStoredByTheServer() throws Exception {
        Activity online = loggedInWithAllProducts();
        Activity stock = AppFlow.openMenu(online, R.id.btnPurchase, "Opening Stock");
        addOpeningStock(stock, 0, "12.5");
        addOpeningStock(stock, 3, "40");
        online = AppFlow.openMenu(stock, R.id.btnSell, "Online Setting");
        online.findViewById(R.id.linlayuploadstock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OnlineServer.waitFor(() -> ShadowToast.showedToast("Stock received: 2 items"));
        List<String> stored = new ArrayList<>();
        for (String line : OnlineServer.records("stock")) {
            stored.add(line.replaceAll("\\| \\d{4}-[^|]* \\|", "|"));
        }
        assertEquals("[stock | 11 | 1 | 101 | Apple | Red Apple | Fruit | Kg | 12.5, "
                + "stock | 11 | 1 | 104 | Potato | Potato New Crop | Vegetable | Kg | 40.0]", stored.toString());
    }

    private static void addOpeningStock(Activity stock, int product, String qty) {
        stock.findViewById(R.id.txtaddstockopening).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((Spinner) add.findViewById(R.id.spinstockproduct)).setSelection(product);
        ((EditText) add.findViewById(R.id.edtstockproductquantity)).setText(qty);
        add.findViewById(R.id.btnstockprdadd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoRegisteredCustomersAreStoredByTheServer() throws Exception {
        Activity sell = AppFlow.openMenu(loggedInWithAllProducts(), R.id.btnSell, "Current Sell");
        for (String[] customer : new String[][] {{"9990001111", "Asha Rao"}, {"9990002222", "Bala"}}) {
            ((TextView) sell.findViewById(R.id.edtsalecustmobile)).setText(customer[0]);
            ((TextView) sell.findViewById(R.id.edtsalecustname)).setText(customer[1]);
            ((GridView) sell.findViewById(R.id.gridViewQuickKeys)).getChildAt(0)
                    .findViewById(R.id.linlaymainqk).performClick();
            sell.findViewById(R.id.btnsellpay).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity customers = AppFlow.openMenu(sell, R.id.btnHistory, "Customer List");
        ListView list = customers.findViewById(R.id.lvsbccustomer);
        AppFlow.shot(customers, "online-customers-new");
        for (int row = 0; row < 2; row++) {
            ShadowToast.reset();
            list.getChildAt(row).findViewById(R.id.btnuploadcust1).performClick();
            OnlineServer.waitFor(() -> ShadowToast.showedToast("Customer registered successfully"));
        }
        AppFlow.shot(customers, "online-customers-uploaded");
        List<String> stored = new ArrayList<>();
        for (String line : OnlineServer.records("customer")) {
            stored.add(line.substring(0, line.lastIndexOf(" |")));
        }
        assertEquals("[customer | 1 | Asha Rao | 9990001111 | NA | 9990001111 |  |  | , "
                + "customer | 1 | Bala | 9990002222 | NA | 9990002222 |  |  | ]", stored.toString());
        for (int row = 0; row < 2; row++) {
            assertEquals("Yes", text(list.getChildAt(row), R.id.textView888));
        }
    }
}
