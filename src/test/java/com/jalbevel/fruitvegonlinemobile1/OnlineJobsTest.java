package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalbevel.fruitvegonlinemobile1.model.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import posserver.PosServer;

/** The online jobs, with the stand-in server of stubs/posserver running on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineJobsTest {

    private static final Path DATA = Paths.get("target/posserver/data.txt");
    private PosServer server;

    @Before
    public void startServer() throws Exception {
        Path dir = DATA.getParent();
        if (Files.exists(dir)) {
            Files.walk(dir).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
        Path stubs = Paths.get("stubs/posserver");
        for (Path p : (Iterable<Path>) Files.walk(stubs)::iterator) {
            if (!p.toString().endsWith(".java")) {
                Files.copy(p, dir.resolve(stubs.relativize(p).toString()));
            }
        }
        server = PosServer.start(DATA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateAllProducts() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Apputil.CUSTID_PREF, "11").putString(Apputil.COMPANYID_PREF, "1")
                .putString(Apputil.COMPANYNAME_PREF, "GreenMart").commit();
        OnlineSettingActivity online = Robolectric.buildActivity(OnlineSettingActivity.class).setup().get();
        online.findViewById(R.id.linlayprdreset).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File carrot = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/Images/carrot.png");
        waitFor(() -> carrot.exists());
        AppFlow.shot(online, "online-updateall");
        List<Product> products = (List<Product>) DaoService.getInstance(online).executeService("Product", "find", new Product(), null);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        assertEquals(5, products.size());
        System.out.println(products.get(0).getPrdImage());
    }
}
