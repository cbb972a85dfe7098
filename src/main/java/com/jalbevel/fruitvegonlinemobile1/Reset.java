/*
 * Shows a screen of three tappable rows, each wired by resetOnConfirm to a confirm dialog. On
 * Reset, the dialog runs DaoService's "reset" for one or more tables in turn and then shows a
 * toast; the sales row clears both SaleProduct and Sale. Cancel only closes the dialog, and Back
 * returns to the sell screen.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Product;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;
import com.jalbevel.fruitvegonlinemobile1.model.SaleProduct;

/**
 * Clears the sales, the products or the categories, each after a confirmation.
 */
public class Reset extends PocketClinicalBaseActivity {

    private Context con;
    private LinearLayout linlayprdreset, linlaysalesreset, linlaycatreset;
    private LinearLayout resetlayout;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allows disk and network work on the main thread, where the resets run directly inside
        // the dialog's click handler.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params are set by hand on the next lines.
        resetlayout = (LinearLayout) layoutInflater.inflate(R.layout.resetlay, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        resetlayout.setLayoutParams(params);
        con = this;
        DaoService.getInstance(this);

        // dataContainer belongs to the base activity; the reset screen is placed inside it.
        dataContainer.addView(resetlayout);

        linlayprdreset = (LinearLayout) resetlayout.findViewById(R.id.linlayprdreset);
        linlaysalesreset = (LinearLayout) resetlayout.findViewById(R.id.linlaysalesreset);
        linlaycatreset = (LinearLayout) resetlayout.findViewById(R.id.linlaycatreset);

        // SaleProduct is reset before Sale, since SellActivity's sale products point at their
        // Sale.
        resetOnConfirm(linlaysalesreset, "Reset Sales!!!", "Are you sure want to delete all Sales Data?",
                "Sales Data Successfully Reset.", new SaleProduct(), new Sale());
        resetOnConfirm(linlayprdreset, "Reset Products!!!", "Are you sure want to delete all Products?",
                "Products Successfully Reset.", new Product());
        resetOnConfirm(linlaycatreset, "Reset Categories!!!", "Are you sure want to delete all Categories?",
                "Categories Successfully Reset.", new Category());
    }

    // Each table is emptied through DaoService's reset (drop and create), in the given order.
    private void resetOnConfirm(LinearLayout linlay, final String title, final String message,
                                final String done, final BaseEntity... tables) {
        linlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(con);

                alert.setTitle(title);

                alert.setMessage(message);

                alert.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The service name is the entity's simple class name, so new SaleProduct()
                        // gives "SaleProduct"; the instance only picks the table.
                        for (BaseEntity table : tables) {
                            DaoService.getInstance(con).executeService(table.getClass().getSimpleName(), "reset", table, null);
                        }
                        // The toast is shown once, after every table in the list has been reset.
                        Toast.makeText(con, done, Toast.LENGTH_LONG).show();
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.show();
            }
        });
    }

    /**
     * Back closes this screen and opens a new sell screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent = new Intent(this, SellActivity.class);
        startActivity(intent);
    }
}
