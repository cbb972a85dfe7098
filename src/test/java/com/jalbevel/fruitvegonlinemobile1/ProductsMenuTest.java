package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.Product;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;
import com.jalbevel.fruitvegonlinemobile1.model.SaleProduct;

import org.junit.After;
import org.junit.Before;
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
import java.util.Date;
import java.util.List;

/** The Products menu of the sell screen: products, prices, settings, PIN, reset, backup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductsMenuTest {

    // Spinners select as on a device (a listener hears only a change), not on every setSelection:
    // ProductMain's page spinner sets its own selection from its listener.
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity menu(Activity from, String entry) throws Exception {
        return AppFlow.openMenu(from, R.id.btnProducts, entry);
    }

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

    private static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void select(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
        idle();
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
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
        File file = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/Images/" + name + ".png");
        file.getParentFile().mkdirs();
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
        form.findViewById(R.id.btnaddcategory).performClick();
        answer(category);
        select(form, R.id.spinbaseunit, unit);
        type(form, R.id.edtshortname, name);
        type(form, R.id.edtlongname, name + " fresh");
        type(form, R.id.edtprice, price);
        type(form, R.id.edttaxrate, "5");
        type(form, R.id.edtbase, "1");
        type(form, R.id.edtuploadimage, image(name, Color.rgb(200, 40 * name.length(), 40)));
        return click(form, R.id.btnsave);
    }

    private static List<String> listed(Activity main) {
        ListView list = main.findViewById(R.id.lvprddisplist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.textprddispshortname) + " " + text(row, R.id.textprddispcategory) + " "
                    + text(row, R.id.textprddispprice) + " " + text(row, R.id.textprddispbaseunit));
        }
        return rows;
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
        assertNull(click(form, R.id.btnsave));
        assertEquals("Please enter every details", shadowOf(alert()).getMessage().toString());
        assertEquals("Field can't be empty", ((EditText) form.findViewById(R.id.edtshortname)).getError().toString());
        AppFlow.shot(form, "products-form-empty-name");
        press(DialogInterface.BUTTON_NEGATIVE);
        main = click(form, R.id.btncancel);

        main = addProduct(main, "Apple", "Fruits", "Kg", "120");
        main = addProduct(main, "Carrot", "Vegetables", "gm", "40.5");
        assertEquals("[Apple Fruits Rs.120.00 Kg, Carrot Vegetables Rs.40.50 gm]", listed(main).toString());
        AppFlow.shot(main, "products-list");

        sell = back(main);
        assertTrue(sell instanceof SellActivity);
    }
}
