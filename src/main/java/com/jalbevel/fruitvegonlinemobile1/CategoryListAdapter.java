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

	 private LayoutInflater inflater1;

	 private double[][] prc1;
     boolean cb111,cb222;
	List<String> cat;
	private final TextView subHeader, taxHeader;
	private final String currsymbol;
	private final NumberFormat formatter;
	public CategoryListAdapter(Context cont, List<String> catlist,double[][] catprice1,boolean cb1,boolean cb2) {
		this(cont, catlist, catprice1, cb1, cb2, SalesByMonth.textviewsubttl, SalesByMonth.textviewtaxttl,
				SalesByMonth.currsymbol, SalesByMonth.formatter);
	}
	/** The rows of a screen whose column headers, currency and number format are these. */
	CategoryListAdapter(Context cont, List<String> catlist,double[][] catprice1,boolean cb1,boolean cb2,
			TextView subHeader, TextView taxHeader, String currsymbol, NumberFormat formatter) {
		 this.subHeader = subHeader;
		 this.taxHeader = taxHeader;
		 this.currsymbol = currsymbol;
		 this.formatter = formatter;
		 inflater1 = LayoutInflater.from(cont);
		 prc1 = catprice1;
		 cat = catlist;
		 cb111 = cb1;
		 cb222 = cb2;
	}
	@Override
	public int getCount() {
		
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
			convertView = inflater1.inflate(R.layout.categoryhorizontallist,null);
			holder = new ViewHolder();
			
			holder.bt1 = (TextView) convertView.findViewById(R.id.textView111);
			holder.bt2 = (TextView) convertView.findViewById(R.id.textView222);
			holder.bt3 = (TextView) convertView.findViewById(R.id.textView333);
			holder.bt4 = (TextView) convertView.findViewById(R.id.textView444);
			holder.bt5 = (TextView) convertView.findViewById(R.id.textView555);
			   convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
				
		taxHeader.setVisibility(View.INVISIBLE);
		subHeader.setVisibility(View.INVISIBLE);
		holder.bt4.setVisibility(View.INVISIBLE);
		holder.bt3.setVisibility(View.INVISIBLE);
		if (cb222) {
			holder.bt4.setVisibility(View.VISIBLE);
			taxHeader.setVisibility(View.VISIBLE);
		}
		if (cb111)
		{
			holder.bt3.setVisibility(View.VISIBLE);
			subHeader.setVisibility(View.VISIBLE);
		}
		holder.bt1.setText("" + cat.get(position));
		holder.bt2.setText(currsymbol+ formatter.format(prc1[position][2]));
		holder.bt4.setText(currsymbol+formatter.format(prc1[position][1]));
		holder.bt3.setText(currsymbol+ formatter.format(prc1[position][0]));
		holder.bt5.setText(currsymbol+ formatter.format(prc1[position][3]));
		
		return convertView;
	}

	static class ViewHolder {
		 TextView  bt1,bt2,bt3,bt4,bt5;
	}

}
