/*
 * Supplies Customer rows to an auto-complete field and filters them as the user types. The visible
 * list lives in the static dataList, which the constructor sets and publishResults replaces, so
 * all instances share it. getCount, getItem and getView read dataList instead of ArrayAdapter's
 * own storage. On the first filter pass, ListFilter copies dataList into dataListAllItems and then
 * searches only that copy. It keeps customers whose mobile, name or id starts with the typed text,
 * ignoring case.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalbevel.fruitvegonlinemobile1.model.Customer;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteProfessionalAdapter extends ArrayAdapter<Customer> {

    private Context context;
    private int layoutResourceId;
    private ListFilter listFilter = new ListFilter();



    /**
     * Static, so creating a second adapter replaces the list seen by the first one.
     */
    public static List<Customer> dataList;

    /**
     * Null until the first filter call, then a fixed copy of dataList. Later filters search this
     * copy, so customers added to the original list afterwards never match.
     */
    public List<Customer> dataListAllItems;




    public AutoCompleteProfessionalAdapter(Context context, int layoutResourceId, List<Customer> arrayList) {
        super(context, layoutResourceId, arrayList);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.dataList = arrayList;
    }



    @Override
    public int getCount() {
        // Counts the current filtered list. After a filter, that is the matches and not the full
        // constructor list.
        return dataList.size();
    }

    @Override
    public Customer getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public Filter getFilter() {
        return listFilter;
    }

    /**
     * Returns the mobile number at a position in the filtered list, the same value as
     * getItemNameAtPosition.
     */
    public String getRoleName(int position) {
        return dataList.get(position).getCustMobilenew();
    }



    @Override
    public View getView(int position, View convertView1, ViewGroup parent) {

        // Reuses the recycled row when one is given; otherwise it inflates layoutResourceId
        // without attaching it to parent.
        View view = convertView1;
        try
        {
            if (convertView1 == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());

                view = inflater.inflate(layoutResourceId, parent, false);
            } else {
                view = convertView1;
            }

            final Customer model = dataList.get(position);

            AppCompatTextView tvUserMobile = (AppCompatTextView) view.findViewById(R.id.tvUserMobile);
            AppCompatTextView tvCustId = (AppCompatTextView) view.findViewById(R.id.tvCustId);
            AppCompatTextView tvUCustName = (AppCompatTextView) view.findViewById(R.id.tvUCustName);
            AppCompatTextView tvUCustDiscount = (AppCompatTextView) view.findViewById(R.id.tvUCustDiscount);


            tvUserMobile.setText(model.getCustMobilenew());
            tvCustId.setText(model.getCUSTOMERIdnew());
            tvUCustName.setText(model.getCustNamenew());
            // Appends a percent sign to the discount, so a discount of 5 shows as "5%".
            tvUCustDiscount.setText(model.getCUSTOMERDiscountnew() + "%");
        }
        catch(NullPointerException e)
        {
            // A failed bind is only logged, and the row is still returned with whatever text it
            // had.
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    public class ListFilter extends Filter {
        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<Customer>(dataList);
                }
            }

            // An empty or null prefix returns the whole snapshot list itself, not a copy.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                // Lower-cases the prefix so matching ignores case. For example, "Jo" matches name
                // "John" or id "JO12", but not "Mojo", because only the start of each field is
                // tested.
                final String searchStrLowerCase = prefix.toString().toLowerCase();

                ArrayList<Customer> matchValues = new ArrayList<Customer>();

                for (Customer dataItem : dataListAllItems) {
                    if (dataItem.getCustMobilenew().toLowerCase().startsWith(searchStrLowerCase) || dataItem.getCustNamenew().toLowerCase().startsWith(searchStrLowerCase) || dataItem.getCUSTOMERIdnew().toLowerCase().startsWith(searchStrLowerCase)) {
                        matchValues.add(dataItem);
                    }
                }

                results.values = matchValues;
                results.count = matchValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread. It swaps the matches into the static dataList that getCount
            // and getItem read.
            if (results.values != null) {
                dataList = (ArrayList<Customer>) results.values;
            } else {
                dataList = null;
            }
            // Zero matches invalidates the data set instead of just signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    }

    /**
     * Same lookup as getRoleName: the mobile number at a position in the current filtered list.
     */
    public String getItemNameAtPosition(int pos) {
        return dataList.get(pos).getCustMobilenew();
    }

}
