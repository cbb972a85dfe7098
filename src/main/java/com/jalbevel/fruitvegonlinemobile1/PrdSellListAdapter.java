/*
 * Binds a sale cart to list rows and handles three row actions: a discount dialog, delete, and a
 * quantity edit dialog. The row layout is chosen from a saved setting when a view is first
 * inflated, and each bind stores the row's item in the static SellActivity.sbsid. Every action
 * edits items of the shared cart list in place. It then calls static SellActivity methods to
 * refresh totals, the list and the quick keys, so SellActivity.cont and those statics must be set
 * before any row is shown or tapped.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Sale-cart rows with per-line discount, delete and quantity edit. cartItems is the caller's list, not
 * a copy.
 */
class PrdSellListAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<StockBeanSellItemDetail> cartItems;

    public PrdSellListAdapter(Context context, List<StockBeanSellItemDetail> listsby) {
        this.inflater = LayoutInflater.from(context);
        this.cartItems = listsby;
    }

    @Override
    public int getCount() {
        return cartItems.size();
    }

    @Override
    public String getItem(int position) {
        // Always null; items are read from cartItems directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*----------------------------------------------------------------------------------------------
     *  getView
     ------------------------------------------------------------------------------------------------*/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            // Setting values "1" to "4" pick one of four row layouts, and null or any other value
            // uses currentsellprdlist. The choice is made only for new views, so recycled rows
            // keep the layout they were inflated with.
            String layout = SharedPref.getString(SellActivity.cont, SharedPref.LAYOUT);


            if (layout != null) {
                if (layout.equalsIgnoreCase("1")) {
                    convertView = inflater.inflate(R.layout.currentsellprdlist, null);
                } else if (layout.equalsIgnoreCase("2")) {
                    convertView = inflater.inflate(R.layout.currentsellprdlist1, null);
                } else if (layout.equalsIgnoreCase("3")) {
                    convertView = inflater.inflate(R.layout.currentsellprdlist2, null);
                } else if (layout.equalsIgnoreCase("4")) {
                    convertView = inflater.inflate(R.layout.currentsellprdlist3, null);
                } else {
                    convertView = inflater.inflate(R.layout.currentsellprdlist, null);
                }
            } else {
                convertView = inflater.inflate(R.layout.currentsellprdlist, null);
            }
            // Each of the four layouts must contain the IDs looked up here that are used below, or
            // the setText and setOnClickListener calls on them fail.
            holder = new ViewHolder();
            holder.buttonslsdiscbtn = (Button) convertView.findViewById(R.id.buttonslsdiscbtn);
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
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A final copy so the quantity handler can read this row's quantity text.
        final ViewHolder viewHolder = holder;

        // Overwritten on each bind, so it ends up holding the last row bound; the values below are
        // captured instead so this row's handlers use this row's data.
        SellActivity.sbsid = cartItems.get(position);

        // These finals are fixed at bind time, so the discount handler works from the row's price,
        // quantity and total as they were when the row was last bound.
        final double pricemain = SellActivity.sbsid.getPricemain();
        final double priceitem = SellActivity.sbsid.getSbItemPrice();
        final double qtyttl = SellActivity.sbsid.getSbItemQty();
        final double subttlprc = SellActivity.sbsid.getSbItemTotalPrice();
        final double tax = SellActivity.sbsid.getSbItemTax();
        final String shnm = SellActivity.sbsid.getSbItemshortName();

        holder.textslsitemname.setText("" + SellActivity.sbsid.getSbItemshortName());
        holder.textslssingleprice.setText("" + SellActivity.formatter.format(SellActivity.sbsid.getSbItemPrice()));
        holder.textslsqty.setText("" + SellActivity.sbsid.getSbItemQty());
        holder.textslstotalprice.setText("" + SellActivity.formatter.format(SellActivity.sbsid.getSbItemTotalPrice()));
        holder.buttonslsdiscbtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // The dialog uses SellActivity.cont as its context, and FLAG_DIM_BEHIND dims the
                // screen behind it.
                final Dialog viewDialog = new Dialog(SellActivity.cont);
                viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflaterdia = (LayoutInflater) SellActivity.cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewcate = inflaterdia.inflate(R.layout.discountonitemdialog, null);
                viewDialog.setContentView(viewcate);
                viewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                viewDialog.show();
                final RadioButton radiodiscpercent = (RadioButton) viewcate.findViewById(R.id.radiodiscpercent);
                final RadioButton radiodiscamount = (RadioButton) viewcate.findViewById(R.id.radiodiscamount);
                final RadioButton radiodiscprice = (RadioButton) viewcate.findViewById(R.id.radiodiscprice);
                final EditText editTextdisc = (EditText) viewcate.findViewById(R.id.editTextdisc);
                final TextView txtinfodiscount = (TextView) viewcate.findViewById(R.id.txtinfodiscount);
                final Button btnok = (Button) viewcate.findViewById(R.id.btnok);
                final Button btncancel = (Button) viewcate.findViewById(R.id.btncancel);
                editTextdisc.setText("");


                // pricemain is shown as the original price and is written back unchanged below,
                // while priceitem is the current unit price after any earlier change.
                txtinfodiscount.setText("Original Price = " + "" + pricemain + "\n" + "Last Changable Price = " + "" + priceitem);
                btnok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String disc = editTextdisc.getText().toString().trim();
                        double changableprice = 0.0;
                        // A blank or non-numeric entry shows a toast and leaves the dialog open
                        // with nothing changed.
                        if (disc.length() > 0) {
                            double discValue;
                            try {
                                discValue = Double.parseDouble(disc);
                            } catch (NumberFormatException e) {
                                Toast.makeText(SellActivity.cont, "You Enter Invalid Formate!!!", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Percent mode cuts the discount to whole cents with floor: a subtotal
                            // of 25.0 at 10 % gives floor(250.0)/100 = 2.5, a total of 22.5, and
                            // with quantity 5 a unit price of 4.5.
                            if (radiodiscpercent.isChecked()) {
                                if(discValue>100){

                                    Toast.makeText(SellActivity.cont, "Discount can not be > 100 %.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                double discprc = Math.floor(((subttlprc * discValue))) / 100;
                                double total = subttlprc - discprc;
                                changableprice = total / qtyttl;

                            } else if (radiodiscamount.isChecked()) {

                                // Amount mode takes the amount off the subtotal and spreads the
                                // rest over the quantity, e.g. 25.0 minus 5 over 5 units gives 4.0
                                // each.
                                if (discValue > subttlprc) {

                                    Toast.makeText(SellActivity.cont, "Discount can not be > total price.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                double total = subttlprc - discValue;
                                changableprice = total / qtyttl;

                            } else {
                                changableprice = discValue;

                            }
                            System.out.println("changableprice===" + changableprice);
                            // The line total and tax are rebuilt from the new unit price; tax is a
                            // percentage truncated to cents, e.g. 5 on 22.5 gives floor(112.5)/100
                            // = 1.12.
                            double total = qtyttl * changableprice;
                            double taxtot = Math.floor(((tax * total))) / 100;

                            // Every row whose short name equals this row's, ignoring case, gets
                            // the same quantity, price and totals, so rows that share a name are
                            // updated together.
                            for (int i = 0; i < cartItems.size(); i++) {
                                if (shnm.equalsIgnoreCase(cartItems.get(i).getSbItemshortName())) {
                                    cartItems.get(i).setSbItemQty(qtyttl);
                                    cartItems.get(i).setSbItemTotalPrice(total);
                                    cartItems.get(i).setSbItemPrice(changableprice);
                                    cartItems.get(i).setPricemain(pricemain);
                                    cartItems.get(i).setSbItemTaxTotal(taxtot);

                                }
                            }

                            viewDialog.dismiss();
                            // The static adapters adapterprdsell and quickadd are notified after
                            // the items change so their rows redraw with the new prices.
                            SellActivity.adapterprdsell.notifyDataSetChanged();
                            SellActivity.refreshTotal();
                            SellActivity.viewQuickKeys();
                            SellActivity.quickadd.notifyDataSetChanged();
                        } else {
                            Toast.makeText(SellActivity.cont, "Field can not be blank.", Toast.LENGTH_LONG).show();

                        }

                    }
                });

                btncancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        viewDialog.dismiss();
                    }
                });

            }
        });


        holder.buttonslsdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the row at its bound position; notifyDataSetChanged rebinds the rest so
                // their positions shift down before another tap, and an emptied cart also clears
                // SellActivity.sbsidlist.
                cartItems.remove(position);
                notifyDataSetChanged();
                if (cartItems.isEmpty()) {
                    cartItems.clear();
                    SellActivity.sbsidlist.clear();
                }
                SellActivity.refreshTotal();
                SellActivity.viewQuickKeys();


            }
        });
        holder.linlayeditqty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String qtyedit = viewHolder.textslsqty.getText().toString().trim();
                // The quantity text is the double written at bind, such as "3.0", and the edit
                // dialog opens only when it parses to a value above 0.
                if (Double.parseDouble(qtyedit) > 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SellActivity.cont);

                    alert.setTitle("Edit Item Quantity");

                    final EditText input = new EditText(SellActivity.cont);
                    alert.setView(input);
                    input.setSelectAllOnFocus(true);
                    // Numeric keyboard with a decimal point, prefilled with the current quantity
                    // and selected on focus so that typing replaces it.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    input.setText(qtyedit + "");
                    alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        // Fields of this listener, created once per dialog. A failed parse leaves
                        // qty at its earlier value, which is 0 on the first try, so the
                        // zero-quantity toast follows the format toast.
                        private double qty = 0;
                        private double ttl = 0;

                        public void onClick(DialogInterface dialog, int whichButton) {
                            String edtqty = input.getText().toString().trim();
                            // The tapped row, not whichever line was bound or looped over last.
                            SellActivity.sbsid = cartItems.get(position);
                            double itemPrice = SellActivity.sbsid.getSbItemPrice();
                            if (edtqty.length() > 0) {

                                try {
                                    qty = Double.parseDouble(edtqty);
                                } catch (Exception e) {
                                    Toast.makeText(SellActivity.cont, "You Enter Invalid Formate!!!", Toast.LENGTH_LONG).show();

                                }
                                if (qty > 0) {
                                    // The new total uses the row's current unit price, so a price
                                    // set in the discount dialog carries over, e.g. 4.5 times 2
                                    // gives 9.0; tax is again truncated to cents.
                                    ttl = qty * itemPrice;
                                    double tax = SellActivity.sbsid.getSbItemTax();
                                    double taxtot = Math.floor(((ttl * tax))) / 100;
                                    if (qty > 0) {
                                        SellActivity.sbsid.setSbItemQty(qty);
                                    }

                                    SellActivity.sbsid.setSbItemTotalPrice(ttl);
                                    SellActivity.sbsid.setSbItemTaxTotal(taxtot);

                                    // Totals, the list and the quick keys are all refreshed
                                    // through SellActivity after the item has been changed in
                                    // place.
                                    SellActivity.refreshTotal();
                                    SellActivity.loadListview();
                                    SellActivity.viewQuickKeys();


                                } else {

                                    Toast.makeText(SellActivity.cont, "Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.", Toast.LENGTH_LONG).show();

                                }
                            } else {
                                Toast.makeText(SellActivity.cont, "Qantity Field can not be blank.", Toast.LENGTH_LONG).show();

                            }

                        }
                    });

                    alert.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();

                                }
                            });

                    alert.show();
                }

            }
        });


        return convertView;


    }


    /**
     * Holds the row's view references so that findViewById runs once per inflated layout,
     * whichever of the four layouts it is.
     */
    static class ViewHolder {
        public Button buttonslsdiscbtn;
        public TextView textslsitemname;
        public TextView text1, text2, text3;
        public TextView textslssingleprice;
        public TextView textslsqty;
        public TextView textslstotalprice;
        public LinearLayout linlayeditqty;
        public Button buttonslsdelete;


    }
}
