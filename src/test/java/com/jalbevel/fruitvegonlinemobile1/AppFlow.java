package com.jalbevel.fruitvegonlinemobile1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.jalbevel.fruitvegonlinemobile1.db.DatabaseHelper;
import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: follows the screens the app starts, as Android would, and saves what they show. */
public final class AppFlow {

    private AppFlow() {
    }

    /**
     * Waits up to timeoutMs for the app to start one of its own activities, then creates and shows
     * it. Screens of the system (settings pages the app asks for) are printed and passed over.
     */
    public static Activity next(long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null
                || intent.getComponent() == null) {
            if (intent != null) {
                System.out.println("System screen asked for: " + intent.getAction());
            } else if (System.currentTimeMillis() > end) {
                return null;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A new process: drops the database helper, DaoService and its print-folder watcher that an
     * earlier test left open, the Bluetooth scale link and the sell cart (Robolectric keeps static
     * fields from test to test, but gives each test new app files).
     */
    public static void reset() throws Exception {
        SellActivity.sbsidlist.clear();
        SetupBluetoothWeightScale.BLEControllerM.Disconnect();
        SetupBluetoothWeightScale.BLEControllerM = new BLEController();
        MyDirObserver watcher = ReflectionHelpers.getStaticField(DaoService.class, "myDirObserver");
        if (watcher != null) {
            watcher.stopWatching();
            ReflectionHelpers.setStaticField(DaoService.class, "myDirObserver", null);
        }
        for (Class<?> type : new Class<?>[] {DatabaseHelper.class, DaoService.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    if (field.get(null) instanceof DatabaseHelper) {
                        ((DatabaseHelper) field.get(null)).close();
                    }
                    field.set(null, null);
                }
            }
        }
    }

    /** Launches SplashScreen as the launcher does, in a new process, on a device with its storage card. */
    public static Activity launch() throws Exception {
        reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
    }

    /** Launches the app and taps "Use Demo" on VerifyScreen: the sell screen, as a user reaches it. */
    public static Activity startDemo() throws Exception {
        launch();
        Activity verify = next(5000);
        verify.findViewById(R.id.btnLogindemo).performClick();
        return next(2000);
    }

    /**
     * Taps a menu button of the bar (R.id.btnSell, btnPurchase, btnProducts, btnHistory), then the
     * popup's entries with these texts in turn, and returns the screen that this starts (or null).
     */
    public static Activity openMenu(Activity activity, int menuButtonId, String... entries)
            throws Exception {
        activity.findViewById(menuButtonId).performClick();
        for (String entry : entries) {
            ListView list = MainMenuPopupList.mpopup.getContentView()
                    .findViewById(R.id.expandableListView);
            ListAdapter adapter = list.getAdapter();
            int position = 0;
            while (!entry.equals(adapter.getItem(position))) {
                position++;
            }
            list.performItemClick(null, position, position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return next(2000);
    }

    /** Stores a category of this name. */
    public static Category category(String name) {
        Category category = new Category();
        category.setCategoryName(name);
        DaoService.getInstance(RuntimeEnvironment.getApplication()).executeService("Category", "insert", category, null);
        return category;
    }

    /**
     * Stores a product without image or price edit, one base quantity a tap, its long name the
     * short one; weightMode is its weight type ("0" Auto, "1" one base a tap, "2" asks).
     */
    public static Product product(int id, String name, double price, double tax, String weightMode,
                                  Category cat, BaseUnit unit) {
        Product p = new Product();
        p.setIdprd(id);
        p.setPrdShortName(name);
        p.setPrdLongName(name);
        p.setPrdImage("");
        p.setPrdPriceEdit("no");
        p.setWeightAuto(weightMode);
        p.setBase("1");
        p.setPrdRetailPrice(price);
        p.setPrdTaxRate(tax);
        p.setCategoryType(cat);
        p.setBaseUnitType(unit);
        DaoService.getInstance(RuntimeEnvironment.getApplication()).executeService("Product", "insert", p, null);
        return p;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File shot(Activity activity, String name) throws Exception {
        return shot(activity.getWindow().getDecorView(), name);
    }

    public static File shot(View view, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        int w = view.getWidth() > 0 ? view.getWidth() : 1080;
        int h = view.getHeight() > 0 ? view.getHeight() : 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
