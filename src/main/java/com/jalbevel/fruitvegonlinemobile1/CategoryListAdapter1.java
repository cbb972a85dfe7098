/*
 * Shows one list row per product, taking the product and category names from two parallel lists
 * and five numbers from the price table row at the same index. The public constructor reads the
 * header views, currency symbol and formatter from static fields of SalesByMonthPrd, while the
 * package constructor takes them as arguments. getView reuses inflated rows through a ViewHolder
 * stored in the view tag. It shows or hides the tax and subtotal columns, on the row and on the
 * screen's shared headers, from the two flags.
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

class CategoryListAdapter1 extends BaseAdapter
{
	/**
	 * Sets the row count, so categoryNames and prices must each have at least as many entries,
	 * read at the same position.
	 */
	List<String> productNames;
	/**
	 * Each row needs at least five values: 0 subtotal, 1 tax, 2 price, 3 amount and 4 total.
	 */
	private double[][] prices;
	List<String> categoryNames;
	boolean showSubtotal = false;
	boolean showTax = false;
	private LayoutInflater inflater;
	private final TextView subHeader, taxHeader;
	private final String currsymbol;
	private final NumberFormat formatter;

	public CategoryListAdapter1(Context context,List<String> prods,List<String> catnames,
			double[][] priceval,boolean showSubtotal,boolean showTax)
	{
		// The static values are read once here, so SalesByMonthPrd must have set them before this
		// adapter is built.
		this(context, prods, catnames, priceval, showSubtotal, showTax, SalesByMonthPrd.textviewsubttl,
				SalesByMonthPrd.textviewtaxttl, SalesByMonthPrd.currsymbol, SalesByMonthPrd.formatter);
	}

	/** The rows of a screen whose column headers, currency and number format are these. */
	CategoryListAdapter1(Context context,List<String> prods,List<String> catnames,
			double[][] priceval,boolean showSubtotal,boolean showTax,
			TextView subHeader, TextView taxHeader, String currsymbol, NumberFormat formatter)
	{
		this.subHeader = subHeader;
		this.taxHeader = taxHeader;
		this.currsymbol = currsymbol;
		this.formatter = formatter;
		inflater = LayoutInflater.from(context);
		prices = priceval;
		categoryNames = catnames;
		productNames = prods;
		this.showSubtotal = showSubtotal;
		this.showTax = showTax;
	}

	public int getCount() {
		return productNames.size();

	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null)
		{  
			// A new row is built only when the list has no recycled view to offer; the holder
			// lookups below then run once per inflated row.
			convertView = inflater.inflate(R.layout.categoryhorizontallistprd, null);
			holder = new ViewHolder();
			holder.productName = (TextView) convertView.findViewById(R.id.textView000);
			holder.amount = (TextView) convertView.findViewById(R.id.textView001);
			holder.categoryName = (TextView) convertView.findViewById(R.id.textView111);
			holder.price = (TextView) convertView.findViewById(R.id.textView222);
			holder.subtotal = (TextView) convertView.findViewById(R.id.textView333);
			holder.tax = (TextView) convertView.findViewById(R.id.textView444);
			holder.total = (TextView) convertView.findViewById(R.id.textView555);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is reset on every call because a recycled row may still show tax or subtotal.
		// The screen's shared column headers are set on every row to match the same flags.
		taxHeader.setVisibility(View.INVISIBLE);
		subHeader.setVisibility(View.INVISIBLE);
		holder.tax.setVisibility(View.INVISIBLE);
		holder.subtotal.setVisibility(View.INVISIBLE);
		if (showTax)
		{
			holder.tax.setVisibility(View.VISIBLE);
			taxHeader.setVisibility(View.VISIBLE);
		}
		if (showSubtotal)
		{
			holder.subtotal.setVisibility(View.VISIBLE);
			subHeader.setVisibility(View.VISIBLE);
		}
		// String concatenation turns a null entry into the text "null" rather than throwing.
		holder.productName.setText("" + productNames.get(position));
		holder.categoryName.setText("" + categoryNames.get(position));
		// For a row {10, 0.5, 5, 2, 10.5} with symbol "$", price comes from 5, tax from 0.5,
		// subtotal from 10 and total from 10.5.
		holder.price.setText(currsymbol + formatter.format(prices[position][2]));
		holder.total.setText(currsymbol + formatter.format(prices[position][4]));
		holder.tax.setText(currsymbol + formatter.format(prices[position][1]));
		holder.subtotal.setText(currsymbol + formatter.format(prices[position][0]));
		// Amount is the only number shown without the currency symbol.
		holder.amount.setText("" + formatter.format(prices[position][3]));
		return convertView;
	}
	
	/**
	 * Caches the seven text views of a row so findViewById is not repeated when the row is
	 * recycled.
	 */
	static class ViewHolder
	{
		TextView productName;
		TextView price;
		TextView amount;
		TextView categoryName;
		TextView subtotal;
		TextView tax;
		TextView total;
	}
}
