package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

// SHELL: to be written
public class menuPopupListAdapter extends ArrayAdapter<String> {
    public menuPopupListAdapter(Context context, List<String> items) {
        super(context, R.layout.list, items);
    }
}
