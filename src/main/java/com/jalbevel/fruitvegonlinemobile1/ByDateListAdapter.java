/*
 * Displays sales rows held in a String[][] table, one inner array per row with at least five
 * cells. Cell 0 is shown as is. Cells 1 to 4 show a bare "-" when they equal "-"; otherwise they
 * get SalesByDate.cursymbl in front. The symbol is read from that static field each time a row is
 * bound, so a change to it affects rows bound afterwards. A ViewHolder stored in the row's tag
 * avoids repeated view lookups.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class ByDateListAdapter extends BaseAdapter {

	 private LayoutInflater inflater1;

	 private String[][] prc1;

	public ByDateListAdapter(Context cont, String[][] prc) {
		 inflater1 = LayoutInflater.from(cont);
		 prc1 = prc;
	}
	@Override
	public int getCount() {
		
		// Row count is the outer array length; a null table is not guarded against.
		return prc1.length;
	}

	@Override
	public Object getItem(int position) {
		// Always null, with item id always 0, so clicks can't look rows up through the adapter.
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
			convertView = inflater1.inflate(R.layout.salesbydatedisplaylist,null);
			holder = new ViewHolder();
			
			holder.bt1 = (TextView) convertView.findViewById(R.id.textsalesbydate);
			holder.bt2 = (TextView) convertView.findViewById(R.id.textsalesbydatereceipt);
			holder.bt3 = (TextView) convertView.findViewById(R.id.textsalesbydatetax);
			holder.bt4 = (TextView) convertView.findViewById(R.id.textsalesbydatetotal);
			holder.bt5 = (TextView) convertView.findViewById(R.id.textsalesbydatedisc);
						
			   convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
	
		holder.bt1.setText("" + prc1[position][0]);
		// "-" is matched ignoring case. For example, "-" stays "-", while "12.50" with symbol "$"
		// becomes "$12.50".
		if(prc1[position][1].equalsIgnoreCase("-"))
			holder.bt2.setText("" + prc1[position][1]);
		else
			holder.bt2.setText(SalesByDate.cursymbl + prc1[position][1]);
		if(prc1[position][2].equalsIgnoreCase("-"))
			holder.bt3.setText("" + prc1[position][2]);
		else
			holder.bt3.setText(SalesByDate.cursymbl + prc1[position][2]);
		
		if(prc1[position][3].equalsIgnoreCase("-"))
			holder.bt4.setText("" + prc1[position][3]);
		else
			holder.bt4.setText(SalesByDate.cursymbl + prc1[position][3]);
		
		if(prc1[position][4].equalsIgnoreCase("-"))
			holder.bt5.setText("" + prc1[position][4]);
		else
			holder.bt5.setText(SalesByDate.cursymbl + prc1[position][4]);
		
		return convertView;
	}

	static class ViewHolder {
		 TextView  bt1,bt2,bt3,bt4,bt5;
	}

}
