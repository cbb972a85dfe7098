package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.WeightscaleSettings;

import java.net.Socket;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

// SHELL: to be written
public class SellActivity extends PocketClinicalBaseActivity {
    static final String TAG = "SellActivity";
    static Context cont;
    static NumberFormat formatter = new DecimalFormat("#0.00");
    public static StockBeanSellItemDetail sbsid = new StockBeanSellItemDetail();
    static List<StockBeanSellItemDetail> sbsidlist = new ArrayList<>();
    static QuickKeysAdapter quickadd;
    static PrdSellListAdapter adapterprdsell;
    static Socket socket;
    static WeightscaleSettings weightsett;
    static TextView WeightDisplayM;

    static void loadListview() {}
    static void refreshTotal() {}
    static void viewQuickKeys() {}
}
