package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.util.List;

/**
 * Spinner adapter for the opening-stock dialog. Each row shows the product's short name, the same
 * name the dialog records, and positions follow the list so the caller can read
 * listOfProductstk.get(position). The row layout must have a TextView root.
 */
public class CustomAdapter extends ArrayAdapter<Product> {
    public CustomAdapter(Context context, int resource, List<Product> products) {
        super(context, resource, products);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(getItem(position).getPrdShortName());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(getItem(position).getPrdShortName());
        return label;
    }
}
