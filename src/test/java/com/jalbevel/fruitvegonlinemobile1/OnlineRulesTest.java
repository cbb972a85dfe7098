/*
 * Checks the conditions the online jobs depend on. Each Online Setting row and the customer upload
 * are refused with a toast until a counter is logged in, and a refused login leaves the counter
 * logged out. An empty password is rejected on the device, and an unreachable server is reported
 * on both the login and the licence path. The server is started only by the tests that need it,
 * and the unreachable-server test takes its ports without starting it.
 */
package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.Product;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the online jobs rest on: login first, the form checks, an unreachable server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineRulesTest {

    /**
     * The toast each Online Setting job shows when no counter is logged in.
     */
    private static final String NOT_LOGGED_IN = "You do not Login. Please Login first then all function working.";

    @After
    public void stopServer() throws Exception {
        // stop() checks for null, so tests that started nothing also pass through it.
        OnlineServer.stop();
    }

    @Test
    public void everyOnlineSettingIsRefusedUntilLoggedIn() throws Exception {
        // No server is started, so this test runs with no counter ever logged in.
        Activity sell = AppFlow.startDemo();
        Activity online = AppFlow.openMenu(sell, R.id.btnSell, "Online Setting");
        AppFlow.shot(online, "online-settings");
        // The refusal shows as soon as the screen opens, before any row is tapped.
        assertTrue(ShadowToast.showedToast(NOT_LOGGED_IN));
        for (int row : new int[] {R.id.linlayprdreset, R.id.linlaysalesreset, R.id.linlaycatreset,
                R.id.linlayuploadstock}) {
            // The reset makes each check see only the toast raised by this row.
            ShadowToast.reset();
            online.findViewById(row).performClick();
            assertEquals(NOT_LOGGED_IN, ShadowToast.getTextOfLatestToast());
            // No confirmation dialog appears, so the refusal comes before any job can be
            // confirmed.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void loginNeedsAPasswordAndAWrongOneLeavesTheCounterLoggedOut() throws Exception {
        OnlineServer.start();
        Activity sell = AppFlow.startDemo();
        OnlineServer.login(sell, "counter1@greenmart.example", "");
        // No wait is needed, because the empty password is rejected on the device without a
        // request.
        assertEquals("Invalid Password.", ShadowToast.getTextOfLatestToast());
        OnlineServer.login(sell, "counter1@greenmart.example", "apple123");
        OnlineServer.waitFor(() -> ShadowToast.showedToast("Login Successfully."));
        // logging in again first logs out; a refused try leaves no counter behind
        OnlineServer.login(sell, "counter2@greenmart.example", "apple123");
        // This toast text differs from the earlier success toast, so the wait cannot pass on that
        // one.
        OnlineServer.waitFor(() -> ShadowToast.showedToast(
                "Sorry!! Invalid User Name or Password. Or Connection Problem."));
        Activity online = AppFlow.openMenu(sell, R.id.btnSell, "Online Setting");
        ShadowToast.reset();
        // Update All Products is now refused, so the earlier successful login no longer counts.
        online.findViewById(R.id.linlayprdreset).performClick();
        assertEquals(NOT_LOGGED_IN, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheServerUnreachableLoginAndLicenceReportTheConnection() throws Exception {
        // hold() stops any running server and takes the port lock without starting one, so
        // requests find nothing listening.
        OnlineServer.hold();
        Activity sell = AppFlow.startDemo();
        OnlineServer.login(sell, "counter1@greenmart.example", "apple123");
        // The refusal toast also covers connection problems, so an unreachable server produces the
        // same message.
        OnlineServer.waitFor(() -> ShadowToast.showedToast(
                "Sorry!! Invalid User Name or Password. Or Connection Problem."));

        AppFlow.launch();
        Activity verify = AppFlow.next(5000);
        ((EditText) verify.findViewById(R.id.txtUserId)).setText("Asha Rao");
        ((EditText) verify.findViewById(R.id.txtPassword)).setText("9876543210");
        ((EditText) verify.findViewById(R.id.txtUrl)).setText("asha@shop.example");
        verify.findViewById(R.id.btnLoginOK).performClick();
        // The licence request fails in the background, so the test waits for the info dialog
        // before reading its text.
        OnlineServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtinfo) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtinfo)).getText()
                .toString().startsWith("Check Internet Connection."));
    }

    @Test
    public void updateNewProductsAddsOnlyTheItemsNewOnTheServer() throws Exception {
        OnlineServer.start();
        Activity online = OnlineJobsTest.loggedInWithAllProducts();
        // Inserts an Onion item with code 106 ahead of "item | 2 |" in the data file; edit fails
        // if that text is missing.
        OnlineServer.edit("item | 2 |", "item | 1 | 106 | Onion | Red Onion | onion.png | 35.00 | 0 | 1 | Vegetable | Kg | no | 1 | 6\n"
                + "item | 2 |");
        // This row runs Update New Products, which needs its confirmation answered.
        online.findViewById(R.id.linlaysalesreset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OnlineServer.waitFor(() -> ShadowToast.showedToast("1 New Products Successfully Added."));
        // The five products from the first load plus Onion make 6; the count comes back as a Long,
        // hence 6L.
        assertEquals(6L, DaoService.getInstance(online).executeService("Product", "count", new Product(), null));

        // A second run finds nothing new and leaves the count at 6.
        online.findViewById(R.id.linlaysalesreset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OnlineServer.waitFor(() -> ShadowToast.showedToast("No Any New Products Available."));
        assertEquals(6L, DaoService.getInstance(online).executeService("Product", "count", new Product(), null));
    }

    @Test
    public void aCustomerIsNotUploadedBeforeLogin() throws Exception {
        OnlineServer.start();
        Activity online = OnlineJobsTest.loggedInWithAllProducts();
        Activity sell = AppFlow.openMenu(online, R.id.btnSell, "Current Sell");
        ((TextView) sell.findViewById(R.id.edtsalecustmobile)).setText("9990001111");
        ((TextView) sell.findViewById(R.id.edtsalecustname)).setText("Asha Rao");
        ((GridView) sell.findViewById(R.id.gridViewQuickKeys)).getChildAt(0).findViewById(R.id.linlaymainqk).performClick();
        // Paying saves the sale with the customer entered above, so a customer row exists to
        // upload.
        sell.findViewById(R.id.btnsellpay).performClick();
        // a refused login logs the counter out
        OnlineServer.login(sell, "counter1@greenmart.example", "wrong");
        OnlineServer.waitFor(() -> ShadowToast.showedToast(
                "Sorry!! Invalid User Name or Password. Or Connection Problem."));
        Activity customers = AppFlow.openMenu(sell, R.id.btnHistory, "Customer List");
        ListView list = customers.findViewById(R.id.lvsbccustomer);
        // The first row is the customer just saved with the sale.
        list.getChildAt(0).findViewById(R.id.btnuploadcust1).performClick();
        assertEquals("You do not Login. Please Login first then Customer will be Upload.",
                ShadowToast.getTextOfLatestToast());
        // The row still shows "No", and the check below confirms that the server received no
        // customer record.
        assertEquals("No", ((TextView) list.getChildAt(0).findViewById(R.id.textView888)).getText().toString());
        assertEquals(0, OnlineServer.records("customer").size());
    }
}
