/*
 * Shows each Sale as a row with date, receipt number, totals and customer, and narrows the rows by
 * customer text. getFilter lazily creates one RecordFilter; performFiltering scans sourceItems,
 * and publishResults swaps dashboardDetailItems, which getCount, getItem and getView then read.
 * Each row's print button reloads the print and app settings with id 1 and passes the sale to
 * PrintUtil.print. Its delete button asks for confirmation, deletes the sale through DaoService,
 * and then works on SalesHistory's static bydaylist and paging.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Sales Summary rows of SalesHistory. The second list given to the constructor is the source the
 * filter reads; the filter result replaces the shown list, so the source is never changed.
 */
public class ByHistoryListAdapter extends BaseAdapter implements Filterable
{
	private Filter fRecords;
	Context context;
	List<Sale> dashboardDetailItems, sourceItems;
	LayoutInflater inflater;
	/**
	 * Day before month, 24-hour clock, minutes but no seconds.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	/**
	 * Rows come from shown until the first filter result arrives; after that, shown is no longer
	 * referenced here.
	 */
	public ByHistoryListAdapter(Context context, List<Sale> shown, List<Sale> source)
	{
		this.context = context;
		this.dashboardDetailItems = shown;
		this.sourceItems = source;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return dashboardDetailItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dashboardDetailItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public Filter getFilter()
	{
		// One filter is created on first request and reused for every later search.
		if (fRecords == null)
		{
			fRecords = new RecordFilter();
		}
		return fRecords;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored and a row is inflated per call, so each row gets fresh button
		// listeners bound to its own sale.
		View view = inflater.inflate(R.layout.historylist, null);
		// Final so that the print and delete listeners below capture this row's sale.
		final Sale sal = dashboardDetailItems.get(position);
		// Same forms as the export in SalesHistory.
		((TextView) view.findViewById(R.id.texthistorydate)).setText("" + df.format(sal.getPaymentDate()));
		((TextView) view.findViewById(R.id.texthistoryreceipt)).setText("" + sal.getBillid());
		((TextView) view.findViewById(R.id.texthistorygrandttl)).setText(SalesHistory.currsybl + SalesHistory.formatter.format(sal.getGrandTotal()));
		((TextView) view.findViewById(R.id.texthistorysubttl)).setText(SalesHistory.currsybl + SalesHistory.formatter.format(sal.getSubTotal()));
		((TextView) view.findViewById(R.id.texthistorytaxttl)).setText(SalesHistory.currsybl + SalesHistory.formatter.format(sal.getTaxTotal()));
		((TextView) view.findViewById(R.id.texthistorydiscttl)).setText(SalesHistory.currsybl + SalesHistory.formatter.format(sal.getDiscountTotal()));
		((TextView) view.findViewById(R.id.texthistorycust)).setText(sal.getCustName() + " " + sal.getCustMobile());

		Button btnprint = (Button) view.findViewById(R.id.btnprint);
		btnprint.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reprints the stored sale as the sell screen printed it.
				PrintSettings ps = (PrintSettings) DaoService.getInstance(context).executeService("PrintSettings", "get", new BaseEntity(1L), null);
				// Both records are read at click time, so a settings change applies to the next
				// reprint; the store name comes from AppSetting.
				AppSetting appSett = (AppSetting) DaoService.getInstance(context).executeService("AppSetting", "get", new BaseEntity(1L), null);
				PrintUtil.print(sal, ps, appSett.getStoreName(), context, "Yes");
			}
		});

		Button btndeletesale = (Button) view.findViewById(R.id.btndeletesale);
		btndeletesale.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle("Delete!!!");
				alert.setMessage("Are you sure want to delete - " + sal.getBillid() + " ?" + "\n");
				alert.setPositiveButton("Delete", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The database delete comes first; removing from bydaylist then does
						// nothing if the sale is not in it, and paging still runs.
						DaoService.getInstance(context).executeService("Sale", "delete", sal, null);
						// The page is rebuilt from the date range's list, which is kept without
						// this sale.
						SalesHistory.bydaylist.remove(sal);
						SalesHistory.paging();
						dialog.dismiss();
					}
				});
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				alert.show();
			}
		});
		return view;
	}

	private class RecordFilter extends Filter
	{
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			// Null or empty text gives back the source list itself as the result, not a copy.
			if (constraint == null || constraint.length() == 0)
			{
				results.values = sourceItems;
				results.count = sourceItems.size();
			} else
			{
				// This local list hides the fRecords field, which keeps holding the Filter object.
				List<Sale> fRecords = new ArrayList<Sale>();
				// Example: text "ann" matches a sale named "Joanne" with mobile "0400", because
				// "JOANNE 0400" contains "ANN".
				for (Sale s : sourceItems)
				{
					// Matches case-insensitively when the text occurs in the customer's name or
					// mobile number.
					if ((s.getCustName() + " " + s.getCustMobile()).toUpperCase().contains(constraint.toString().toUpperCase()))
					{
						// performFiltering runs on a worker thread, so sourceItems is read off the
						// UI thread while matches are collected.
						fRecords.add(s);
					}
				}
				results.values = fRecords;
				results.count = fRecords.size();
			}
			return results;
		}

		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// publishResults runs on the UI thread, so the shown list is swapped there just before
			// the redraw.
			dashboardDetailItems = (List<Sale>) results.values;
			notifyDataSetChanged();
		}
	}
}
