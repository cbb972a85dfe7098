/*
 * Binds a purchase cart to list rows that show name, unit price, quantity and total, each with a
 * delete button. Each bind also stores the row's item in the static PurchaseActivity.sbsidpp. The
 * delete handler edits the shared list and then asks PurchaseActivity to recompute totals and
 * quick keys.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Purchase-cart rows. cartItems is the caller's list itself, not a copy, so a delete here changes that
 * list.
 */
class PrdPurchaseListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<StockBeanPurchaseItemDetail> cartItems;

    public PrdPurchaseListAdapter(Context context, List<StockBeanPurchaseItemDetail> listsby) {
        this.inflater = LayoutInflater.from(context);
        this.cartItems = listsby;

    }

    @Override
    public int getCount() {
        return cartItems.size();
    }

    @Override
    public String getItem(int position) {
        // Always returns null, so callers must read items from their own list rather than through
        // the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new layout and holder are made only when convertView is null;
        // otherwise the holder stored in the view's tag is reused.
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.currentpurchaseprdlist, null);
            holder = new ViewHolder();

            holder.textslsitemname = (TextView) convertView.findViewById(R.id.textslsitemname);
            holder.textslssingleprice = (TextView) convertView.findViewById(R.id.textslssingleprice);
            holder.textslsqty = (TextView) convertView.findViewById(R.id.textslsqty);
            holder.textslstotalprice = (TextView) convertView.findViewById(R.id.textslstotalprice);
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.text2);
            holder.text3 = (TextView) convertView.findViewById(R.id.text3);
            holder.buttonslsdelete = (Button) convertView.findViewById(R.id.buttonslsdelete);
            holder.linlayeditqty = (LinearLayout) convertView.findViewById(R.id.linlayeditqty);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }



        // Overwritten on every bind, so after a scroll this static field holds the last row bound,
        // not necessarily the row the user acts on.
        PurchaseActivity.sbsidpp = cartItems.get(position);


        double priceitem = PurchaseActivity.sbsidpp.getSbItemPrice();
        double qtyttl = PurchaseActivity.sbsidpp.getSbItemQty();
        double subttlprc = PurchaseActivity.sbsidpp.getSbItemTotalPrice();

        final String shnm = PurchaseActivity.sbsidpp.getSbItemshortName();

        holder.textslsitemname.setText("" + PurchaseActivity.sbsidpp.getSbItemshortName());
        holder.textslssingleprice.setText("" + PurchaseActivity.formatter.format(PurchaseActivity.sbsidpp.getSbItemPrice()));
        // The quantity is a double, so its text reads like "3.0", while both prices go through
        // PurchaseActivity.formatter.
        holder.textslsqty.setText("" + PurchaseActivity.sbsidpp.getSbItemQty());
        holder.textslstotalprice.setText("" + PurchaseActivity.formatter.format(PurchaseActivity.sbsidpp.getSbItemTotalPrice()));

        // The listener is replaced on every bind, so the captured position matches the data the
        // row currently shows.
        holder.buttonslsdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyDataSetChanged rebinds the remaining rows, so rows after the removed one
                // get their new, lower positions before another tap.
                cartItems.remove(position);
                notifyDataSetChanged();
                // When the last row goes, PurchaseActivity's own sbsidlistpp is emptied too before
                // the totals are refreshed.
                if (cartItems.isEmpty()) {
                    cartItems.clear();
                    PurchaseActivity.sbsidlistpp.clear();
                }
                PurchaseActivity.refreshTotal();
                PurchaseActivity.viewQuickKeys();


            }
        });


        return convertView;

    }

    /**
     * Keeps view references per row so that findViewById runs once per inflated layout.
     */
    static class ViewHolder {

        public TextView textslsitemname;
        public TextView text1, text2, text3;
        public TextView textslssingleprice;
        public TextView textslsqty;
        public TextView textslstotalprice;
        public LinearLayout linlayeditqty;
        public Button buttonslsdelete;
    }

}
