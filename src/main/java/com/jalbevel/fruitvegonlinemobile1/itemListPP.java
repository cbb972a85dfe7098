package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

class itemListPP extends BaseAdapter{
	
    private Context cont;

    private List<itemDescriptionPP> billItems;

    public itemListPP(Context con, List<itemDescriptionPP> listitem) {
        this.cont = con;
        this.billItems = listitem;
       
    }

    public int getCount() {
        return this.billItems.size();
    }

    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
      
        private TextView billtxtitem, billtxtqty, billtxtrate,billtxtvalue ;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid
        // unneccessary calls
        // to findViewById() on each row.
    	ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is
        // no need
        // to re-inflate it. We only inflate a new View when the view
        // supplied by
        // ListView is null.
        if (convertView == null) {
        	  LayoutInflater layoutInflater = LayoutInflater
                      .from(cont);
              convertView = layoutInflater.inflate(R.layout.billlistview,
              		parent, false);
              holder = new ViewHolder();
              holder.billtxtitem =(TextView)convertView.findViewById(R.id.billtxtitem);
              holder.billtxtqty=(TextView)convertView.findViewById(R.id.billtxtqty);
              holder.billtxtrate=(TextView)convertView.findViewById(R.id.billtxtrate);
              holder.billtxtvalue=(TextView)convertView.findViewById(R.id.billtxtvalue);
            // Hang onto this holder for future recyclings
            convertView.setTag(holder);
        } else {

            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
         NumberFormat formatter = new DecimalFormat("#0.00"); 
             itemDescriptionPP  billItem=billItems.get(position);
            holder.billtxtitem.setText(""+billItem.getItem());
            holder.billtxtqty.setText(""+billItem.getQty());
            holder.billtxtrate.setText(""+billItem.getRate());
            double value=billItem.getValue(); 
            holder.billtxtvalue.setText(""+formatter.format(value));
      
        return convertView;
    }

}
