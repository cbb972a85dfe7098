package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalbevel.fruitvegonlinemobile1.model.Sale;

import java.util.List;

// SHELL: to be written
public class ByHistoryListAdapter extends ArrayAdapter<Sale> {
    public ByHistoryListAdapter(Context context, List<Sale> shown, List<Sale> source) {
        super(context, R.layout.list, shown);
    }
}
