package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

// SHELL: to be written
public class SBCListAdapter extends ArrayAdapter<String> {
    public SBCListAdapter(Context context, List<String> catlist, double[][] values, boolean showSub, boolean showTax) {
        super(context, R.layout.list, catlist);
    }
}
