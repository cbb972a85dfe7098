/*
 * Supplies ListView rows for a list of Vendor objects, one vendorhorizontallist row per entry,
 * showing id, name, mobile and address as text. The adapter keeps the caller's list rather than a
 * copy, so its count and rows follow that list whenever the view redraws.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.Vendor;

import java.util.List;

class VendorListAdapter extends BaseAdapter {
       
        Context context;
        List<Vendor> dashboardDetailItems;
   
    LayoutInflater inflater;
        
        public VendorListAdapter(Context context, List<Vendor> deviceList) {
                this.context = context;
                this.dashboardDetailItems = deviceList;
                inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
 
        @Override
        public int getCount() {
                return dashboardDetailItems.size();
        }
 
        @Override
        public Object getItem(int position) {
               
                return dashboardDetailItems.get(position);
        }
 
        @Override
        public long getItemId(int position) {
               
                // The row position doubles as the id, so an entry's id changes if the list order
                // changes.
                return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
 
                // A fresh row is inflated on every call, and convertView is ignored.
                View v = inflater.inflate(R.layout.vendorhorizontallist, null);
                
                TextView textView1111 = (TextView) v.findViewById(R.id.textView111);
                TextView textView2222 = (TextView) v.findViewById(R.id.textView222);
                TextView textView3333 = (TextView) v.findViewById(R.id.textView333);
                TextView textView4444 = (TextView) v.findViewById(R.id.textView444);
                
        final Vendor item = (Vendor) dashboardDetailItems.get(position);
               
                // Concatenating with "" turns each field into text, and a null one into "null".
                textView1111.setText("" + item.getId());
                textView2222.setText("" + item.getVendNamenew());
                textView3333.setText("" + item.getVendMobilenew());
                textView4444.setText("" + item.getVendaddressnew());
 
                return v;
        }
}
