package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.WeightscaleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import scale.WeightScaleStandIn;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The network scale: "Weight Scale Settings" points it at the stand-in scale on 127.0.0.1, and a
 * quick key whose weight type is Auto ("0") reads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleNetworkTest {

    /** Category "Fruits" with one product "Grapes", 80 a Kg, of that weight type. */
    static void grapes(Activity screen, String weightType) {
        // Fetches the unit stored under id 3 and uses it as the product's unit.
        BaseUnit kg = (BaseUnit) DaoService.getInstance(screen).executeService("BaseUnit", "get", new BaseEntity(3L), null);
        AppFlow.product(1, "Grapes", 80.0, 0.0, weightType, AppFlow.category("Fruits"), kg);
    }

    static void tapFirstKey(Activity sell) {
        GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
        // The click listener sits on the key's inner layout, not the grid cell, so the click goes
        // there.
        grid.getChildAt(0).findViewById(R.id.linlaymainqk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first cart line as "quantity at price" and the grand total. */
    static String cart(Activity sell) {
        ListView lines = sell.findViewById(R.id.lvprdcurrentsell);
        // Idles first so the list adapter has laid out its rows before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView qty = lines.getChildAt(0).findViewById(R.id.textslsqty);
        TextView price = lines.getChildAt(0).findViewById(R.id.textslssingleprice);
        return qty.getText() + " at " + price.getText() + ", total "
                + ((TextView) sell.findViewById(R.id.txttotal)).getText();
    }

    /** From the start: Grapes (Auto), then the scale set to 127.0.0.1 and the stand-in's port. */
    private static Activity sellScreenWithScale(WeightScaleStandIn scale) throws Exception {
        Activity sell = AppFlow.startDemo();
        grapes(sell, "0");
        Activity settings = AppFlow.openMenu(sell, R.id.btnProducts, "Weight Scale Settings");
        ((EditText) settings.findViewById(R.id.edtipadd)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.edtport)).setText("" + scale.getPort());
        settings.findViewById(R.id.btnsave).performClick();
        // Saving leaves the settings screen; the activity that comes next is the sell screen the
        // tests use.
        return AppFlow.next(2000);
    }

    @Test
    public void autoWeightKeyTakesTheScaleReading() throws Exception {
        try (WeightScaleStandIn scale = new WeightScaleStandIn(0, "1250")) {
            Activity sell = sellScreenWithScale(scale);
            tapFirstKey(sell);
            assertEquals("1.25 at 80.00, total 100.00", cart(sell));
            AppFlow.shot(sell, "scale-network-cart");
        }
    }

    @Test
    public void unreadableOrUnreachableScaleAsksForTheQuantity() throws Exception {
        try (WeightScaleStandIn scale = new WeightScaleStandIn(0, "ST,GS,+1.250kg")) {
            Activity sell = sellScreenWithScale(scale);
            tapFirstKey(sell);
            // A reading the app cannot parse shows this toast and then opens the quantity prompt.
            assertEquals("Weight getting 0 so please enter manualy.", ShadowToast.getTextOfLatestToast());
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Add Item Quantity", shadowOf(prompt).getTitle().toString());
            AppFlow.shot(prompt.getWindow().getDecorView(), "scale-network-prompt");
            ((EditText) shadowOf(prompt).getView()).setText("1.5");
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // 1.5 × 80.00 = 120.00 replaces the cart line's total.
            assertEquals("1.5 at 80.00, total 120.00", cart(sell));

            // With the scale gone, the prompt comes straight away.
            scale.close();
            int toasts = ShadowToast.shownToastCount();
            tapFirstKey(sell);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != prompt);
            // No new toast was shown, so a refused connection goes straight to the prompt without
            // the zero-weight message.
            assertEquals(toasts, ShadowToast.shownToastCount());

            // A scale that hangs up without a reading gets the prompt as well.
            prompt = ShadowAlertDialog.getLatestAlertDialog();
            // Port 0 on loopback takes any free port; the thread below accepts one connection and
            // closes it without sending anything.
            try (ServerSocket hangUp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                new Thread(() -> {
                    try {
                        hangUp.accept().close();
                    } catch (IOException closed) {
                    }
                }).start();
                DaoService dao = DaoService.getInstance(sell);
                WeightscaleSettings settings = (WeightscaleSettings) dao.executeService("WeightscaleSettings", "get", new BaseEntity(1L), null);
                // Points the stored settings (row 1) at the hang-up server directly in the
                // database, so the settings screen is not reopened.
                settings.setWeightport("" + hangUp.getLocalPort());
                dao.executeService("WeightscaleSettings", "update", settings, null);
                // Tapped inside the try so the server is still listening when the app connects.
                tapFirstKey(sell);
            }
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != prompt);
            assertEquals("Add Item Quantity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }
}
