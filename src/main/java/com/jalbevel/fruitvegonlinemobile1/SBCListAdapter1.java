package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

// SHELL: to be written
public class SBCListAdapter1 extends ArrayAdapter<String> {
    public SBCListAdapter1(Context context, List<String> prdlist, List<String> catlist, double[][] values, boolean showSub, boolean showTax) {
        super(context, R.layout.list, prdlist);
    }
}
