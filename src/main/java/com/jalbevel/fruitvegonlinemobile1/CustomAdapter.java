package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.util.List;

// SHELL: to be written
public class CustomAdapter extends ArrayAdapter<Product> {
    public CustomAdapter(Context context, int resource, List<Product> products) {
        super(context, resource, products);
    }
}
