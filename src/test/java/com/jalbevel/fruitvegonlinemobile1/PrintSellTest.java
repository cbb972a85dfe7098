/*
 * Builds the sale through the sell screen instead of storing it, then checks the bill the local
 * network printer receives at 32 and 45 columns. Each round taps quick keys and pays. It then
 * finds the newest bill file in the app's Print folder and passes its name to closeWritten, which
 * stands in for the file-close event Robolectric does not send. The job is read from NetPrinter.
 * The products come from addProducts: one category with two one-Kg keys and no tax.
 */
package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.GridView;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import netprinter.NetPrinter;

/** From the start: a sale of two items on the sell screen, and its bill at the network printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintSellTest {

    @Test
    public void saleOfTwoItemsIsPrintedAt32And45Columns() throws Exception {
        try (NetPrinter printer = new NetPrinter(9100, new File("target/printer-jobs"))) {
            Activity sell = AppFlow.startDemo();
            addProducts();
            for (int size : new int[] {0, 1}) {
                sell = PrintFlow.setUpPrinter(sell, "ESC/POS - Epson", size);
                // Key 0 is Apple, tapped once for 1 Kg; key 1 is Banana, tapped twice for 2 Kg.
                // 60.00 + 80.00 = 140.00.
                tapKey(sell, 0);
                tapKey(sell, 1);
                tapKey(sell, 1);
                AppFlow.shot(sell, "print-sell-cart-" + size);
                sell.findViewById(R.id.btnsellpay).performClick();
                PrintFlow.idle();

                // Android reports the bill file closed; the observer prints it 2 s later.
                File[] bills = new File(Environment.getExternalStorageDirectory(), "FruitVegPOS/Print").listFiles();
                // The newest file is taken because the first round's bill is still in the folder
                // during the second round.
                PrintFlow.closeWritten(newest(bills).getName());
                assertTrue(AppFlow.next(6000) instanceof SampleCodeforEpsonComActivity);

                String job = NetPrinter.show(printer.nextJob(5000));
                if (size == 0) {
                    assertTrue(job, job.contains("Apple" + " ".repeat(27) + "\n       1.0     60.00     60.00\n"
                            + "Banana" + " ".repeat(26) + "\n       2.0     40.00     80.00\n"));
                    // "140.00" is one character longer than "80.00", so the padding before it is
                    // one space shorter than in the stored-sale test.
                    assertTrue(job, job.contains("      Total" + " ".repeat(14) + "140.00\n"));
                } else {
                    assertTrue(job, job.contains("Apple                   1.0    60.00    60.00\n"
                            + "Banana                  2.0    40.00    80.00\n"));
                    assertTrue(job, job.contains("                  Total" + " ".repeat(16) + "140.00\n"));
                }
                assertTrue(job, job.endsWith("\n".repeat(8) + "<1D 56 42 0A>"));
            }
        }
    }

    /**
     * Expects at least one file. Using >= means that among equal timestamps, the last file in the
     * array wins.
     */
    private static File newest(File[] files) {
        File newest = files[0];
        for (File f : files) {
            if (f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        return newest;
    }

    private static void tapKey(Activity sell, int position) {
        GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
        // getChildAt counts only the children laid out on screen, so positions are those of
        // visible keys.
        grid.getChildAt(position).findViewById(R.id.linlaymainqk).performClick();
        PrintFlow.idle();
    }

    /** Category "Fruits": Apple 60.00 and Banana 40.00 a Kg, one Kg a tap, no tax. */
    private static void addProducts() {
        DaoService dao = DaoService.getInstance(null);
        Category fruits = AppFlow.category("Fruits");
        // Base unit 3 is the Kg unit, as the product lists in the menu tests show.
        BaseUnit kg = (BaseUnit) dao.executeService("BaseUnit", "get", new BaseEntity(3L), null);
        AppFlow.product(1, "Apple", 60.0, 0.0, "1", fruits, kg);
        AppFlow.product(2, "Banana", 40.0, 0.0, "1", fruits, kg);
    }
}
