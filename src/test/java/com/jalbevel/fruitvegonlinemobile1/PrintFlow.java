package com.jalbevel.fruitvegonlinemobile1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;
import com.jalbevel.fruitvegonlinemobile1.model.SaleProduct;

import org.robolectric.util.ReflectionHelpers;

/** Test helper for the print jobs: printer set-up through SetupPrinter, a stored sale, its bill. */
final class PrintFlow {

    private PrintFlow() {
    }

    /**
     * Products menu -> Printer Settings: sets the method, the printer IP 127.0.0.1 and the paper
     * size (0 = 32 columns, 1 = 45), saves, and returns the sell screen the save goes back to.
     */
    static Activity setUpPrinter(Activity from, String method, int paperSize) throws Exception {
        Activity setup = AppFlow.openMenu(from, R.id.btnProducts, "Printer Settings");
        Spinner methods = setup.findViewById(R.id.spinprintmethod);
        for (int i = 0; i < methods.getCount(); i++) {
            if (method.equals(methods.getItemAtPosition(i))) {
                methods.setSelection(i);
            }
        }
        ((EditText) setup.findViewById(R.id.edtprintipadd)).setText("127.0.0.1");
        ((Spinner) setup.findViewById(R.id.spinprintsize)).setSelection(paperSize);
        AppFlow.shot(setup, "print-setupprinter");
        AppFlow.shot(setup.findViewById(R.id.linearprinter), "print-setupprinter-all");
        setup.findViewById(R.id.btnprintersettingsave).performClick();
        return AppFlow.next(2000);
    }

    static PrintSettings printSettings() {
        return DaoService.dbHelper.queryById(1L, PrintSettings.class);
    }

    /** Stores a sale of two items (Tomato 1.25 x 40.00, Onion 2.0 x 15.00; total 80.00). */
    static Sale storeSale(int billid) {
        Sale sale = new Sale();
        sale.setBillid(billid);
        sale.setCustName("Ravi");
        sale.setCustMobile("9999999999");
        sale.setInvoiceName("invoice" + billid + ".txt");
        sale.setSubTotal(80);
        sale.setGrandTotal(80);
        DaoService.dbHelper.create(sale, Sale.class);
        addItem(sale, "Tomato", 1.25, 40);
        addItem(sale, "Onion", 2, 15);
        return (Sale) DaoService.getInstance(null).executeService("Sale", "get", new BaseEntity(sale.getId()), null);
    }

    private static void addItem(Sale sale, String name, double qty, double price) {
        SaleProduct item = new SaleProduct();
        item.setSaleForeign(sale);
        item.setItemName(name);
        item.setItemQty(qty);
        item.setItemPrice(price);
        item.setItemTtlPrice(qty * price);
        DaoService.dbHelper.create(item, SaleProduct.class);
    }

    /**
     * PrintUtil.print as the sell screen calls it, then the file event Android delivers to
     * MyDirObserver when the bill file is closed (Robolectric's FileObserver sends no CLOSE_WRITE).
     * Returns the print screen doPrint starts (after the observer's 2 s wait).
     */
    static Activity printBill(Activity sell, Sale sale) throws Exception {
        PrintUtil.print(sale, printSettings(), "Sample Store", sell, "Yes");
        closeWritten(sale.getInvoiceName());
        return AppFlow.next(6000);
    }

    static void closeWritten(String fileName) {
        MyDirObserver observer = ReflectionHelpers.getStaticField(DaoService.class, "myDirObserver");
        observer.onEvent(FileObserver.CLOSE_WRITE, fileName);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
