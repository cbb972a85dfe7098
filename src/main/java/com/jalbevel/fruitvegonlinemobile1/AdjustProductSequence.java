/*
 * Builds the product-order screen inside the base activity's dataContainer and reloads the full
 * product list from DaoService after every change. The row click listener only records selectedpos
 * and redraws. The up and down buttons call moveSelected, which swaps two adjacent products'
 * prdseq values, writes both through DaoService update and calls loadSequence so the list is
 * fetched again in sequence order. selectedpos is shared by the listener, moveSelected and the
 * adapter's getView, which reads it to colour one row.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the products in sequence order (DaoService "sequence", ascending seqid) and moves the
 * selected one up or down by swapping its sequence number with its neighbour's, saving both
 * products. The sell screen's quick keys follow this order.
 */
public class AdjustProductSequence extends PocketClinicalBaseActivity {
	private LinearLayout seqLayout;
	private Context cont;
	private ListView lvprddisplistsequence;
	private Button btnupprdseq, btndownprdseq;
	private List<Product> listOfProductseq = new ArrayList<Product>();
	private SequenceAdapter adapterseq;
	/** Position of the selected row, or -1 while none is selected. */
	private int selectedpos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		seqLayout = (LinearLayout) layoutInflater.inflate(R.layout.prdsequencelayout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		seqLayout.setLayoutParams(params);
		// dataContainer and layoutInflater come from PocketClinicalBaseActivity; the list and
		// buttons are looked up in seqLayout, not in the activity's own content view.
		dataContainer.addView(seqLayout);
		cont = this;
		DaoService.getInstance(this);

		lvprddisplistsequence = (ListView) seqLayout.findViewById(R.id.lvprddisplistsequence);
		btnupprdseq = (Button) seqLayout.findViewById(R.id.btnupprdseq);
		btndownprdseq = (Button) seqLayout.findViewById(R.id.btndownprdseq);
		// loadSequence must run after lvprddisplistsequence is found, because it sets that list's
		// adapter.
		loadSequence();

		lvprddisplistsequence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the position is stored; the redraw lets getView paint the new row with
				// pur_selected, and since every row is inflated fresh, the old highlight
				// disappears without being cleared.
				selectedpos = position;
				adapterseq.notifyDataSetChanged();
			}
		});
		btnupprdseq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveSelected(-1);
			}
		});
		btndownprdseq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveSelected(1);
			}
		});
	}

	private void loadSequence() {
		DaoService daoService = DaoService.getInstance(cont);
		// The count is passed as the maximum record count so that every product is listed.
		long itemcount = (Long) daoService.executeService("Product", "count", new Product(), null);
		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);
		listOfProductseq = (List<Product>) daoService.executeService("Product", "sequence", new Product(), countitem);
		// A new adapter is built over the freshly fetched list on each reload, so adapter
		// positions and listOfProductseq indexes used by moveSelected always match.
		adapterseq = new SequenceAdapter(cont, listOfProductseq);
		lvprddisplistsequence.setAdapter(adapterseq);
		adapterseq.notifyDataSetChanged();
	}

	/**
	 * step -1 moves the selected product up, 1 moves it down. At the top or bottom nothing changes.
	 */
	private void moveSelected(int step) {
		if (selectedpos < 0) {
			Toast.makeText(cont, "Please Select Product!!!", Toast.LENGTH_LONG).show();
			return;
		}
		int otherpos = selectedpos + step;
		// Example: with 5 products, up on row 0 gives otherpos -1 and down on row 4 gives 5; both
		// return without saving and the selection stays where it was.
		if (otherpos < 0 || otherpos >= listOfProductseq.size()) {
			return;
		}
		Product prd = listOfProductseq.get(selectedpos);
		Product prdother = listOfProductseq.get(otherpos);
		// Example: selected prdseq 3 and neighbour prdseq 4 end as 4 and 3; the swap keeps the
		// same set of sequence numbers in use.
		int seq = prd.getPrdseq();
		prd.setPrdseq(prdother.getPrdseq());
		prdother.setPrdseq(seq);
		DaoService daoService = DaoService.getInstance(cont);
		daoService.executeService("Product", "update", prd, null);
		daoService.executeService("Product", "update", prdother, null);
		// The selection follows the moved product.
		selectedpos = otherpos;
		// The reload replaces listOfProductseq with newly fetched objects; selectedpos already
		// points at the moved product's new row before the adapter redraws.
		loadSequence();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After finishing, SellActivity is started anew, so back from this screen leads to the
		// sell screen.
		finish();
		Intent sellIntent = new Intent(AdjustProductSequence.this, SellActivity.class);
		startActivity(sellIntent);
	}

	/** One row per product: sequence number, short name, long name and category. */
	class SequenceAdapter extends BaseAdapter {
		List<Product> dashboardDetailItems;
		LayoutInflater inflater;

		public SequenceAdapter(Context context, List<Product> deviceList) {
			this.dashboardDetailItems = deviceList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a row is inflated on every call, so no highlight or
			// category text carries over from another product's row.
			View v = inflater.inflate(R.layout.prddisplaylistsequence, null);
			LinearLayout listrowsequence = (LinearLayout) v.findViewById(R.id.listrowsequence);
			TextView textprddispiddseq = (TextView) v.findViewById(R.id.textprddispiddseq);
			TextView textprddispshortname = (TextView) v.findViewById(R.id.textprddispshortname);
			TextView textprddisplongname = (TextView) v.findViewById(R.id.textprddisplongname);
			TextView textprddispcategory = (TextView) v.findViewById(R.id.textprddispcategory);

			Product prd = dashboardDetailItems.get(position);
			textprddispiddseq.setText("" + prd.getPrdseq());
			textprddispshortname.setText("" + prd.getPrdShortName());
			textprddisplongname.setText("" + prd.getPrdLongName());
			// A product without a category leaves the category text as the layout sets it.
			if (prd.getCategoryType() != null) {
				textprddispcategory.setText("" + prd.getCategoryType().getCategoryName());
			}
			if (position == selectedpos) {
				listrowsequence.setBackgroundResource(R.color.pur_selected);
			}
			return v;
		}
	}
}
