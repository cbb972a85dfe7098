package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import netprinter.NetPrinter;

/** Bills to the network printer (the stand-in on 127.0.0.1:9100): ESC/POS - Epson and HPRT Wifi. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintNetworkTest {

    @Test
    public void epsonBillAt32And45Columns() throws Exception {
        try (NetPrinter printer = new NetPrinter(9100, new File("target/printer-jobs"))) {
            Activity sell = AppFlow.startDemo();
            int bill = 1;
            // Size 0 is 32 columns and size 1 is 45. sell is replaced because setUpPrinter returns
            // a new sell screen. The bill number rises so each round prints its own invoice.
            for (int size : new int[] {0, 1}) {
                sell = PrintFlow.setUpPrinter(sell, "ESC/POS - Epson", size);
                Activity epson = PrintFlow.printBill(sell, PrintFlow.storeSale(bill));
                assertTrue(epson instanceof SampleCodeforEpsonComActivity);
                assertTrue(epson.isFinishing());

                String job = NetPrinter.show(printer.nextJob(5000));
                int width = size == 0 ? 32 : 45;
                assertTrue(job, job.startsWith("<1B 40>Mobile POS Software - DEMO"));
                // "Invoice #: " is 11 characters plus the one-digit bill, so 12; the rest of the
                // line is padded to the width, for example 20 spaces at 32 columns.
                assertTrue(job, job.contains("Invoice #: " + bill + " ".repeat(width - 12) + "\n"));
                if (size == 0) {
                    // At 32 columns the name takes its own padded line (6 + 26 = 32). Quantity,
                    // price and line total follow in right-aligned 10-character fields; 1.25 x
                    // 40.00 = 50.00.
                    assertTrue(job, job.contains("Tomato" + " ".repeat(26) + "\n      1.25     40.00     50.00\n"));
                    assertTrue(job, job.contains("Onion" + " ".repeat(27) + "\n       2.0     15.00     30.00\n"));
                    assertTrue(job, job.contains("      Total" + " ".repeat(15) + "80.00\n"));
                } else {
                    // At 45 columns each item fits on one line.
                    assertTrue(job, job.contains("Tomato                 1.25    40.00    50.00\n"));
                    assertTrue(job, job.contains("Onion                   2.0    15.00    30.00\n"));
                    assertTrue(job, job.contains("                  Total" + " ".repeat(17) + "80.00\n"));
                }
                // The thanks line is padded to the width: 12 spaces at 32 columns and 25 at 45.
                assertTrue(job, job.endsWith("Thanks for shopping." + " ".repeat(width - 20) + "\n"
                        + "\n".repeat(8) + "<1D 56 42 0A>"));
                bill++;
            }
        }
    }

    @Test
    public void hprtWifiBill() throws Exception {
        try (NetPrinter printer = new NetPrinter(9100, new File("target/printer-jobs"))) {
            Activity sell = PrintFlow.setUpPrinter(AppFlow.startDemo(), "HPRT Wifi", 0);
            Activity wifi = PrintFlow.printBill(sell, PrintFlow.storeSale(7));
            assertTrue(wifi instanceof WifiActivity);
            // The port is listening, so the Wifi screen reports a connection as soon as it opens.
            assertEquals("\nConnected", ((TextView) wifi.findViewById(R.id.txtTips)).getText().toString());
            AppFlow.shot(wifi, "print-wifi_main");

            wifi.findViewById(R.id.btn_print).performClick();
            String job = NetPrinter.show(printer.nextJob(5000));
            assertTrue(job, job.startsWith("Mobile POS Software - DEMO"));
            assertTrue(job, job.contains("Onion" + " ".repeat(27) + "\n       2.0     15.00     30.00\n"));
            // The Wifi method appends bytes after the feeds that the ESC/POS method does not send.
            assertTrue(job, job.endsWith("Thanks for shopping.            \n" + "\n".repeat(8)
                    + "<1D 56 42 0A><1B 70 00 19 FA><1B 40>"));
        }
    }

    @Test
    public void printerNotListening() throws Exception {
        // No NetPrinter is opened in this test, so nothing listens on port 9100.
        Activity sell = PrintFlow.setUpPrinter(AppFlow.startDemo(), "ESC/POS - Epson", 0);
        Activity epson = PrintFlow.printBill(sell, PrintFlow.storeSale(1));
        // On a refused connection, the ESC/POS screen still finishes and shows the error as a
        // toast.
        assertTrue(epson.isFinishing());
        assertTrue(ShadowToast.showedToast("Printer error: Connection refused"));

        sell = PrintFlow.setUpPrinter(sell, "HPRT Wifi", 0);
        Activity wifi = PrintFlow.printBill(sell, PrintFlow.storeSale(2));
        assertEquals("\nConnection failed", ((TextView) wifi.findViewById(R.id.txtTips)).getText().toString());
        wifi.findViewById(R.id.btn_print).performClick();
        // A print attempt while unconnected appends a second line to the tips text instead of
        // replacing it.
        assertEquals("\nConnection failed\nPrinter port is not open",
                ((TextView) wifi.findViewById(R.id.txtTips)).getText().toString());
    }
}
