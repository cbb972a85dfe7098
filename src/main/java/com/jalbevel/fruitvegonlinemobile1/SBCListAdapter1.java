package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Product rows of SalesByCategoryPrd, the date-range twin of CategoryListAdapter1. productNames,
 * categoryNames and prices must each hold at least getCount() entries, matched by index.
 */
class SBCListAdapter1 extends BaseAdapter
{
	List<String> productNames;
	/**
	 * Each row holds at least five values: 0 sub total, 1 tax, 2 grand total, 3 quantity, 4 item
	 * discount.
	 */
	private double[][] prices;
	List<String> categoryNames;
	boolean showSubtotal = false;
	boolean showTax = false;
	private LayoutInflater inflater;

	public SBCListAdapter1(Context context,List<String> prods,List<String> catnames,
			double[][] priceval,boolean showSubtotal,boolean showTax)
	{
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
		// The shared column headers in SalesByCategoryPrd are set on every row to match the same
		// flags.
		SalesByCategoryPrd.textviewsbctaxttl.setVisibility(View.INVISIBLE);
		SalesByCategoryPrd.textviewsbcsubttl.setVisibility(View.INVISIBLE);
		// INVISIBLE rather than GONE keeps the cell's space, so the columns stay aligned with the
		// headers.
		holder.tax.setVisibility(View.INVISIBLE);
		holder.subtotal.setVisibility(View.INVISIBLE);
		if (showTax)
		{
			holder.tax.setVisibility(View.VISIBLE);
			SalesByCategoryPrd.textviewsbctaxttl.setVisibility(View.VISIBLE);
		}
		if (showSubtotal)
		{
			holder.subtotal.setVisibility(View.VISIBLE);
			SalesByCategoryPrd.textviewsbcsubttl.setVisibility(View.VISIBLE);
		}
		holder.productName.setText("" + productNames.get(position));
		holder.categoryName.setText("" + categoryNames.get(position));
		holder.price.setText(SalesByCategoryPrd.currencysymbol + SalesByCategoryPrd.formatter.format(prices[position][2]));
		holder.total.setText(SalesByCategoryPrd.currencysymbol + SalesByCategoryPrd.formatter.format(prices[position][4]));
		holder.tax.setText(SalesByCategoryPrd.currencysymbol + SalesByCategoryPrd.formatter.format(prices[position][1]));
		holder.subtotal.setText(SalesByCategoryPrd.currencysymbol + SalesByCategoryPrd.formatter.format(prices[position][0]));
		// Amount is shown without the currency symbol.
		holder.amount.setText("" + SalesByCategoryPrd.formatter.format(prices[position][3]));
		return convertView;
	}
	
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
