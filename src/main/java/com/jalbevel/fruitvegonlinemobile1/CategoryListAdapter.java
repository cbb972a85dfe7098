/*
 * Displays one row per category name, with currency-formatted amounts taken from a double[][]
 * table indexed by row. Column 0 feeds the subtotal cell, 1 the tax cell, 2 the total and 3 the
 * discount, so each row of the table needs at least four values and at least as many rows as the
 * name list. The public constructor reads the header views, currency symbol and formatter from
 * SalesByMonth's static fields, while the package constructor takes them as arguments. Each bind
 * also sets the visibility of the shared tax and subtotal header views from the two flags.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

class CategoryListAdapter extends BaseAdapter {

	 private LayoutInflater inflater;

	 private double[][] categoryTotals;
     boolean showSubtotal,showTax;
	List<String> cat;
	/**
	 * Column headers belong to the screen, not to a row, yet every getView call changes their
	 * visibility.
	 */
	private final TextView subHeader, taxHeader;
	private final String currsymbol;
	private final NumberFormat formatter;
	public CategoryListAdapter(Context cont, List<String> catlist,double[][] catTotals,boolean subtotalChecked,boolean taxChecked) {
		this(cont, catlist, catTotals, subtotalChecked, taxChecked, SalesByMonth.textviewsubttl, SalesByMonth.textviewtaxttl,
				SalesByMonth.currsymbol, SalesByMonth.formatter);
	}
	/** The rows of a screen whose column headers, currency and number format are these. */
	CategoryListAdapter(Context cont, List<String> catlist,double[][] catTotals,boolean subtotalChecked,boolean taxChecked,
			TextView subHeader, TextView taxHeader, String currsymbol, NumberFormat formatter) {
		 this.subHeader = subHeader;
		 this.taxHeader = taxHeader;
		 this.currsymbol = currsymbol;
		 this.formatter = formatter;
		 inflater = LayoutInflater.from(cont);
		 categoryTotals = catTotals;
		 cat = catlist;
		 showSubtotal = subtotalChecked;
		 showTax = taxChecked;
	}
	@Override
	public int getCount() {
		
		// Row count comes from the name list, not from the totals table.
		return cat.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.categoryhorizontallist,null);
			holder = new ViewHolder();
			
			holder.categoryText = (TextView) convertView.findViewById(R.id.textView111);
			holder.totalText = (TextView) convertView.findViewById(R.id.textView222);
			holder.subtotalText = (TextView) convertView.findViewById(R.id.textView333);
			holder.taxText = (TextView) convertView.findViewById(R.id.textView444);
			holder.discountText = (TextView) convertView.findViewById(R.id.textView555);
			   convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
				
		// Hides the tax and subtotal cells and headers, then shows them again if the flags are
		// set. A recycled row therefore always matches the flags, and the headers end up matching
		// them after any bind.
		taxHeader.setVisibility(View.INVISIBLE);
		subHeader.setVisibility(View.INVISIBLE);
		holder.taxText.setVisibility(View.INVISIBLE);
		holder.subtotalText.setVisibility(View.INVISIBLE);
		if (showTax) {
			holder.taxText.setVisibility(View.VISIBLE);
			taxHeader.setVisibility(View.VISIBLE);
		}
		if (showSubtotal)
		{
			holder.subtotalText.setVisibility(View.VISIBLE);
			subHeader.setVisibility(View.VISIBLE);
		}
		holder.categoryText.setText("" + cat.get(position));
		// Prefixes the currency symbol to the formatted amount. With "$" and a two-decimal
		// formatter, a total of 12.5 shows as "$12.50".
		holder.totalText.setText(currsymbol+ formatter.format(categoryTotals[position][2]));
		holder.taxText.setText(currsymbol+formatter.format(categoryTotals[position][1]));
		holder.subtotalText.setText(currsymbol+ formatter.format(categoryTotals[position][0]));
		holder.discountText.setText(currsymbol+ formatter.format(categoryTotals[position][3]));
		
		return convertView;
	}

	static class ViewHolder {
		 TextView  categoryText,totalText,subtotalText,taxText,discountText;
	}

}
