/*
 * Shows products in a list with one edit button per row, lets the user change a product's retail
 * price in a dialog, and narrows the list with an id/name search. Several static fields of
 * ProductMainPriceChanging are read here: the context used for dialogs and DaoService, the price
 * formatter, and the adapter that is redrawn after a save. A search string goes to RecordFilter.
 * Its background pass builds a new list from allProducts, and its result pass swaps that list into
 * dataprddisp and redraws.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists products with an edit button per row. dataprddisp is the list on screen and allProducts
 * is the full list that filtering reads from.
 */
class PrdprcchgListAdapter extends BaseAdapter
{
	private List<Product> dataprddisp;
	private List<Product> allProducts;
	private Filter fRecords;
	
	private LayoutInflater inflater;
	
	public PrdprcchgListAdapter(Context cont, List<Product> products,List<Product> fullProducts)
	{
		dataprddisp = products;
		// The two lists may be the same object. Filtering only ever reassigns dataprddisp, and
		// allProducts stays as given.
		allProducts = fullProducts;
		inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	@Override
	public int getCount() 
	{
		return dataprddisp.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	/**
	 * Creates the RecordFilter on the first call and returns that same instance afterwards, so
	 * every search goes through one filter object.
	 */
	public Filter getFilter()
	{
		if(fRecords==null)
		{
			fRecords= new RecordFilter();
		}
		return fRecords;
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		View vi = convertView;
		ViewHolder holder;

		// Rows are recycled. A new row is inflated and its views looked up once, with the holder
		// stored as the view tag. A reused row takes its holder from the tag instead.
		if (convertView == null) 
		{
			vi = inflater.inflate(R.layout.prddisplayprcchglist, parent,
					false);
			holder = new ViewHolder();

			holder.textprddispidd = (TextView) vi.findViewById(R.id.textprddispidd);
			holder.textprddispshortname = (TextView) vi.findViewById(R.id.textprddispshortname);
			holder.textprddisplongname = (TextView) vi.findViewById(R.id.textprddisplongname);
			holder.textprddispprice = (TextView) vi.findViewById(R.id.textprddispprice);
			holder.buttonprddispedit = (Button) vi.findViewById(R.id.buttonprddispedit);	
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		// Read by position from the list currently shown, so after a search a row shows the
		// filtered product and not the one at that index in allProducts. Prices use the shared
		// "#0.00" formatter, so 3.5 shows as 3.50.
		final Product tempProduct = dataprddisp.get(position);		
		holder.textprddispidd.setText(""+tempProduct.getId());
		holder.textprddispshortname.setText(""+tempProduct.getPrdShortName());
		holder.textprddisplongname.setText(""+tempProduct.getPrdLongName());	
		holder.textprddispprice.setText(""+ProductMainPriceChanging.formatter.format(tempProduct.getPrdRetailPrice()));
	
	// The listener is set on every bind because a recycled button would otherwise still open the
	// dialog for the product it showed before.
	holder.buttonprddispedit.setOnClickListener(new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(ProductMainPriceChanging.contprchg);

			alert.setTitle("Edit Item Price");
			alert.setMessage(""+tempProduct.getPrdShortName());

			final EditText input = new EditText(ProductMainPriceChanging.contprchg);
			alert.setView(input);
			
			input.setSelectAllOnFocus(true);
			// Opens a number keyboard with a decimal point. The field is prefilled with the
			// formatted current price and fully selected, so typing replaces it.
			input.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			input.setText(""+ProductMainPriceChanging.formatter.format(tempProduct.getPrdRetailPrice()));

			alert.setPositiveButton("Save",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String edtqty = input.getText().toString().trim();
							// Blank input gives the blank message. Text that fails to parse shows
							// the invalid message and leaves qty at 0, which then also gives the
							// zero message. Any value of 0 or less, such as -2, gives the zero
							// message. Only a positive value such as 4.25 is saved.
							double qty = 0;
							if (edtqty.length() > 0) 
							{
								try {
									qty = Double.parseDouble(edtqty);
								}
								catch (Exception e) 
								{
									
									Toast.makeText(ProductMainPriceChanging.contprchg,
											"You Enter Invalid Price!!!", Toast.LENGTH_LONG).show();
								}
								
								if (qty > 0) 
								{
									// The product changed here is the same object the list holds,
									// so redrawing the adapter shows the new price without a
									// reload. The same object is then handed to DaoService as an
									// update.
									tempProduct.setPrdRetailPrice(qty);
									
									DaoService.getInstance(ProductMainPriceChanging.contprchg).executeService(
											"Product", "update", tempProduct, null);
									
									dialog.dismiss();
									ProductMainPriceChanging.adapterprdprcchg.notifyDataSetChanged();
								} else
								{
									Toast.makeText(ProductMainPriceChanging.contprchg,
											"Price can not be 0.", Toast.LENGTH_LONG).show();
								}
							} else
							{
								Toast.makeText(ProductMainPriceChanging.contprchg,
										"Price can not be blank.",
										Toast.LENGTH_LONG).show();
							}
						}
					});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							dialog.dismiss();
						}
					});

			alert.show();

		}
	});			
			
		return vi;
	}

	
	static class ViewHolder
	{
		public TextView textprddispidd,textprddispshortname,textprddisplongname,textprddispprice;
		public Button buttonprddispedit;
	}
	
	
	private class RecordFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();

			System.out.println("filter text====" + constraint);

			// An empty search returns the full list object itself, which is how the unfiltered
			// list comes back after a search.
			if (constraint == null|| constraint.length() == 0)
			{
				System.out.println("---------No need for filter--------");
				List<Product> fRecords = allProducts;
				results.values = fRecords;
				results.count = fRecords.size();

			}

			else
			{
				List<Product> fRecords = new ArrayList<Product>();

				try
				{
					// constraint format is "id#name", with "-" for an unused part
					if (constraint.toString().contains("#"))
					{
						// A constraint without "#" gives an empty result. So does one with nothing
						// after "#": split drops the trailing empty part, so "5#" yields one
						// element, and reading the second element throws into the catch below.
						String[] spltary = constraint.toString().split("#");
						String idPart = spltary[0].trim();

						String namePart = spltary[1].trim();

						if (!idPart.equalsIgnoreCase("-"))
						{
							// A non-numeric id such as "abc#-" throws here before anything is
							// added, so the catch returns an empty list.
							long productId = Long.parseLong(idPart);

							for (Product s : allProducts)
							{
								if (s.getId() ==productId)
								{
									fRecords.add(s);
								}
							}
						}
						// The id and name parts are alternatives. Id matches are added first, then
						// every product whose long or short name contains the name part ignoring
						// case, so "app" matches "Apple". A product matching both is added in each
						// pass.
						if (!namePart.equalsIgnoreCase("-")) 
						{
							for (Product s : allProducts)
							{
								if ((s.getPrdLongName().toUpperCase()
										.contains(namePart.toUpperCase()))
										|| (s.getPrdShortName().toUpperCase()
												.contains(namePart.toUpperCase())))
								{

									fRecords.add(s);
								}
							}
						}
						results.values = fRecords;
						results.count = fRecords.size();
					} else
					{
						results.values = fRecords;
						results.count = fRecords.size();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();

					results.values = fRecords;
					results.count = fRecords.size();
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results)
		{
			// Runs on the UI thread with the list from performFiltering. Both branches replace the
			// shown list and redraw, so an empty result just shows an empty list.
			if (results.count == 0)
			{
				System.out.println("if results.count == 0");
				dataprddisp = (List<Product>) results.values;
				notifyDataSetChanged();
			}

			else
			{
				System.out.println("else results.count == 0");
				dataprddisp = (List<Product>) results.values;

				notifyDataSetChanged();
			}
		}

	}

}
