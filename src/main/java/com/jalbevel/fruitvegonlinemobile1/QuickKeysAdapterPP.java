package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.util.List;

// SHELL: to be written
public class QuickKeysAdapterPP extends ArrayAdapter<String> {
    public QuickKeysAdapterPP(Context context, List<String> names, List<String> images, List<Product> products) {
        super(context, R.layout.list, names);
    }
}
