package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** One text row (list_group) per menu entry; positions are the list's indexes. */
public class menuPopupListAdapter extends ArrayAdapter<String> {
    public menuPopupListAdapter(Context context, List<String> items) {
        super(context, R.layout.list_group, items);
    }
}
