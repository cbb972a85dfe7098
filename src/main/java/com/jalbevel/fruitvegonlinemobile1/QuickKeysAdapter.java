/*
 * Builds the cells of a quick-key grid for a sell screen and turns taps on those cells into
 * changes to a shared cart. Each cell shows one product's label, optional image, catalog price,
 * unit price, quantity and line total. When a product already has a cart line, the cell shows that
 * line's figures instead. The cart list, the current cart line, the scale socket and the scale
 * settings are static fields of SellActivity, and every path here reads or writes them directly. A
 * tap goes through OnClickQuickKeys, which picks a price (catalog, stored or prompted) and then a
 * quantity (prompt, network scale, on-screen weight or one more base quantity). It then updates or
 * appends the cart line whose short name matches the key label, and refreshes the list, the totals
 * and the quickadd adapter. A long press edits the quantity and the X button removes the product's
 * lines.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.Product;
import com.jalbevel.fruitvegonlinemobile1.model.WeightscaleSettings;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Serves three lists in parallel by position: key labels, image paths and products. getCount uses
 * the label list, so the product and image lists need at least as many entries as there are
 * labels, or getView fails with an index error. The doubles qty and ttl belong to the adapter, not
 * to a cell. Every cell, and every listener created in getView, reads and overwrites the same two
 * fields.
 */
class QuickKeysAdapter extends BaseAdapter {
	private List<String> dataQuickKeys;
	private List<Product> productslist;
	private LayoutInflater inflater;
	private Context cont;
	private List<String> imageQuickKeys;
	private double qty = 0, ttl = 0,price=0;
	private int[] img = { R.drawable.noimages };
	/**
	 * The constructor stores the references it receives rather than building new lists, so later
	 * changes the caller makes to these lists show up in the next getView pass. The size printouts
	 * dereference the product and label lists, so a null list fails here at construction rather
	 * than later.
	 */
	public QuickKeysAdapter(Context context, List<String> keyLabels,List<String> dataimg,List<Product> products) {
		cont=context;
		dataQuickKeys = keyLabels;
		imageQuickKeys=dataimg;
		productslist = products;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		System.out.println("productslist=="+ productslist.size());
		System.out.println("dataQuickKeys=="+ dataQuickKeys.size());
	}
	@Override
	public int getCount() {
		return dataQuickKeys.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	/**
	 * Holds the views of one inflated cell so that findViewById runs once per new row and not on
	 * every rebind. getView stores it as the row's tag and takes it back when the row is recycled.
	 */
	public static class ViewHolder {

		private ImageView imgview;
		private TextView txtview;
		public TextView txtqkprice, txtqkbase, txtqkbaseunit,
				txtqkqty, textx, txtqkprdprice, txtqkequal, txtqkbtntotal;
		public Button btnqkcleare, btnqkinfo;
		public LinearLayout linlaimage, linlaymainqk;

	}

	@Override
	public View getView(final int poss, View view, ViewGroup parent) {
		View rowView = view;
		final ViewHolder holder;
		if (view == null) {
			// The STYLE preference picks one of seven layouts, and only when a new row is
			// inflated. "1" maps to gridimagetext, "2" to gridimagetext1, and so on up to "7" to
			// gridimagetext6. A null value or any other string falls back to gridimagetext.
			// Recycled rows keep the layout they were inflated with, so a style change reaches
			// existing rows only when the grid makes new ones.
			String style=SharedPref.getString(SellActivity.cont, SharedPref.STYLE);
			if(style!=null) {
				if (style.equalsIgnoreCase("1")) {
					rowView = inflater.inflate(R.layout.gridimagetext, parent, false);
				} else if (style.equalsIgnoreCase("2")) {
					rowView = inflater.inflate(R.layout.gridimagetext1, parent, false);
				} else if (style.equalsIgnoreCase("3")) {
					rowView = inflater.inflate(R.layout.gridimagetext2, parent, false);
				} else if (style.equalsIgnoreCase("4")) {
					rowView = inflater.inflate(R.layout.gridimagetext3, parent, false);
				} else if (style.equalsIgnoreCase("5")) {
					rowView = inflater.inflate(R.layout.gridimagetext4, parent, false);
				} else if (style.equalsIgnoreCase("6")) {
					rowView = inflater.inflate(R.layout.gridimagetext5, parent, false);
				} else if (style.equalsIgnoreCase("7")) {
					rowView = inflater.inflate(R.layout.gridimagetext6, parent, false);
				} else {
					rowView = inflater.inflate(R.layout.gridimagetext, parent, false);
				}
			}else{
				rowView = inflater.inflate(R.layout.gridimagetext, parent, false);
			}

			// The binding below calls every one of these views without a null check. Each layout
			// selectable above therefore has to contain all of these ids, or the first setText or
			// listener call on a missing one throws.
			holder = new ViewHolder();
			holder.imgview = (ImageView) rowView.findViewById(R.id.imgGrid);
			holder.linlaimage = (LinearLayout) rowView.findViewById(R.id.linlaimage);
			holder.linlaymainqk = (LinearLayout) rowView.findViewById(R.id.linlaymainqk);
			holder.txtview = (TextView) rowView.findViewById(R.id.txtTitle);
			holder.txtqkprice = (TextView) rowView.findViewById(R.id.txtqkprice);
			holder.txtqkbase = (TextView) rowView.findViewById(R.id.txtqkbase);
			holder.txtqkbaseunit = (TextView) rowView.findViewById(R.id.txtqkbaseunit);
			holder.txtqkqty = (TextView) rowView.findViewById(R.id.txtqkqty);
			holder.textx = (TextView) rowView.findViewById(R.id.textx);
			holder.txtqkprdprice = (TextView) rowView.findViewById(R.id.txtqkprdprice);
			holder.txtqkequal = (TextView) rowView.findViewById(R.id.txtqkequal);
			holder.txtqkbtntotal = (TextView) rowView.findViewById(R.id.txtqkbtntotal);
			holder.btnqkcleare = (Button) rowView.findViewById(R.id.btnqkcleare);
			holder.btnqkinfo = (Button) rowView.findViewById(R.id.btnqkinfo);
			rowView.setTag(holder);

		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// The same position indexes the product list and the label list, and the image list below.
		// The label shown on the key and the product whose prices it shows are tied together only
		// by this shared index.
		final Product prd = productslist.get(poss);
		final  String dataquick=dataQuickKeys.get(poss);
		// The price field first shows the catalog retail price, which is the price for one base
		// quantity. The base unit name is appended only when the product has a base unit type.
		// Otherwise the unit field keeps whatever text it held, which on a recycled row is the
		// previous product's unit.
		holder.txtqkprice.setText(""+ SellActivity.formatter.format(prd.getPrdRetailPrice()));
		holder.txtqkbase.setText(""+prd.getBase());
		if (prd.getBaseUnitType() != null) {
			holder.txtqkbaseunit.setText(" "+ prd.getBaseUnitType().getBaseUnitName());
		}
		try {
			Log.e(SellActivity.TAG, "imageQuickKeys   "+imageQuickKeys.get(poss));
            // An image entry longer than 10 characters is treated as a file path, decoded and
            // scaled to 180 by 180 pixels. Shorter entries hide the image.
            // BitmapFactory.decodeFile returns null for a file it cannot decode, so
            // createScaledBitmap then throws. That error, like an image list shorter than the
            // position, lands in the catch below and also hides the image.
            if(imageQuickKeys.get(poss).length()>10){
                holder.imgview.setVisibility(View.VISIBLE);
                File imgFile = new File(imageQuickKeys.get(poss));
                Log.e(SellActivity.TAG, "imgFile  "+imgFile.exists());
                holder.imgview.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imageQuickKeys.get(poss)), 180, 180,false));
            }
            else
            {
                holder.imgview.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.e(SellActivity.TAG, "imageQuickKeys Exception  "+e);
            holder.imgview.setVisibility(View.GONE);
        }

		holder.txtview.setText(dataquick);
		// qty is reset for every bind. The cell therefore starts at quantity 0 before any cart
		// overlay, and the listeners created at the end of this method always receive 0 as their
		// starting quantity.
		qty=0;
		// The unit price is the retail price divided by the base quantity. For example, 5.00 for
		// base "2" gives 2.5 per unit. The base string must parse as a number, or parseDouble
		// throws out of getView. A base of "0" gives an infinite unit price. The long-press dialog
		// below captures this value as its default price.
		double prcf= 1 *prd.getPrdRetailPrice() / Double.parseDouble(prd.getBase()) ;
		holder.txtqkprdprice.setText(""+ SellActivity.formatter.format(prcf));
		holder.txtqkqty.setText(""+qty);
		ttl=qty*prcf;
		holder.txtqkbtntotal.setText(""+ SellActivity.formatter.format(ttl));
		// Overlays the cart onto the cell. Each cart line whose short name equals the product's
		// short name, ignoring case, rewrites the price fields from the line's stored unit price.
		// For example, a stored price of 2.5 with base "2" shows 5.00 for the base quantity and
		// 2.5 per unit. A quantity of 3 then gives a total of 7.5. The loop leaves
		// SellActivity.sbsid pointing at the last cart line, whether or not it matched.
		if(SellActivity.sbsidlist.size()>0){
			for(int j=0;j<SellActivity.sbsidlist.size();j++){
				SellActivity.sbsid=SellActivity.sbsidlist.get(j);
				if(SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(prd.getPrdShortName())){
					double cartBasePrice= 1 *SellActivity.sbsid.getSbItemPrice()*Double.parseDouble(prd.getBase()) ;
					holder.txtqkprice.setText(""+ SellActivity.formatter.format(cartBasePrice));
					double cartUnitPrice= 1 *SellActivity.sbsid.getSbItemPrice() ;
					holder.txtqkprdprice.setText(""+ SellActivity.formatter.format(cartUnitPrice));
					holder.txtqkqty.setText(""+SellActivity.sbsid.getSbItemQty());
					ttl=SellActivity.sbsid.getSbItemQty()*cartUnitPrice;
					holder.txtqkbtntotal.setText(""+ SellActivity.formatter.format(ttl));
					if(SellActivity.sbsid.getSbItemQty()>0){
						holder.linlaymainqk.setBackgroundResource(R.drawable.quickpressed);
					}
				}
			}
		}
		// Recomputes the sale totals on every bind, so the totals shown follow the cart even when
		// only the grid is redrawn.
		SellActivity.refreshTotal();
		// The info button shows a read-only summary of the product. Unlike the binding above, this
		// summary calls the category and base unit types without checking for null, so both must
		// be set for the dialog to open. A price-edit flag of "yes" in any case shows YES, and
		// everything else shows NO. Weight mode "0" shows Auto, "2" shows Manual, and every other
		// value shows None.
		holder.btnqkinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String idLine = "Product ID : " + prd.getIdprd();
				String shortNameLine = "Short Name : " + prd.getPrdShortName();
				String longNameLine = "Long Name : " + prd.getPrdLongName();
				String categoryLine = "Category : " + prd.getCategoryType().getCategoryName();
				String baseUnitLine = "Base Unit : " + prd.getBaseUnitType().getBaseUnitName();
				String priceLine = "Price : " + prd.getPrdRetailPrice().toString() + "@" + prd.getBaseUnitType().getBaseUnitName();
				String editpr;
				if (prd.getPrdPriceEdit().toString().equalsIgnoreCase("yes")) {
					editpr = "Price Editable : YES";
				} else {
					editpr = "Price Editable : NO";
				}
				String weightTypeLine;
				String weightMode = prd.getWeightAuto().toString();
				System.out.println("weight=" + weightMode);
				if (weightMode.equalsIgnoreCase("0")) {
					weightTypeLine = "Weight Type : Auto";
				} else if (weightMode.equalsIgnoreCase("2")) {
					weightTypeLine = "Weight Type : Manual";
				} else {
					weightTypeLine = "Weight Type : None";
				}
				String prdinfo = idLine + "\n" + shortNameLine + "\n" + longNameLine + "\n" + categoryLine + "\n" + baseUnitLine + "\n" + priceLine + "\n" + editpr + "\n" + weightTypeLine;
				AlertDialog.Builder alert = new AlertDialog.Builder(SellActivity.cont);
				alert.setTitle("Product Info");
				alert.setMessage("" + prdinfo);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {
						dialog.dismiss();
					}
				});
				alert.show();
			}
		});
		// The clear button resets the cell to quantity 0 and the normal background. It then
		// removes cart lines whose short name matches the product's short name, ignoring case, and
		// recomputes the totals after each removal. Reloading the list and notifying quickadd
		// afterwards redraws the cart and the grid, so every key shows its remaining cart state.
		holder.btnqkcleare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nam = prd.getPrdShortName();
				holder.linlaymainqk.setBackgroundResource(R.drawable.quicknormal);
				qty = 0;
				ttl = 0;
				holder.txtqkqty.setText("" + qty);
				holder.txtqkbtntotal.setText("" + ttl);
				for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
					SellActivity.sbsid = SellActivity.sbsidlist.get(i);
					if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(
							nam)) {
						SellActivity.sbsidlist.remove(i);
						SellActivity.refreshTotal();
					}
				}
				SellActivity.loadListview();
				SellActivity.quickadd.notifyDataSetChanged();
			}
		});
		// A long press edits the quantity only while the cell shows a quantity above zero. The
		// shown text must parse as a number, and it always does after a bind because getView
		// writes either 0 or a cart quantity. At zero the press is not consumed and false is
		// returned, so the key falls through to its normal click.
		holder.linlaymainqk.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				System.out.println("click edit key========");
				final String qtyedit;
				qtyedit = holder.txtqkqty.getText().toString().trim();
				if (Double.parseDouble(qtyedit) > 0) {
					AlertDialog.Builder alert = new AlertDialog.Builder(SellActivity.cont);
					alert.setTitle("Edit Item Quantity");
					// Set an EditText view to get user input
					final EditText input = new EditText(SellActivity.cont);
					alert.setView(input);
					input.setSelectAllOnFocus(true);
					input.setInputType(InputType.TYPE_CLASS_NUMBER	| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					input.setText("" + qtyedit);
					alert.setPositiveButton("Save",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
							String edtqty = input.getText().toString().trim();
							// The price for the edit starts as the catalog unit price computed in
							// this bind. It is replaced by the stored price of any cart line whose
							// short name matches, and the last match wins. If the text does not
							// parse, the toast appears and qty keeps the value the shared field
							// already held. The qty > 0 check below then decides on that older
							// value.
							double itempric = prcf;
							if (edtqty.length() > 0) {
								try {
									qty = Double.parseDouble(edtqty);
								} catch (Exception e) {
									Toast.makeText(SellActivity.cont,	"You Enter Invalid Formate!!!",	Toast.LENGTH_LONG).show();
								}
								if (qty > 0) {
									final String nam = prd.getPrdShortName();
									holder.txtqkqty.setText("" + qty);
									for (int i = 0;i < SellActivity.sbsidlist	.size(); i++) {
										SellActivity.sbsid = SellActivity.sbsidlist.get(i);
										if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(nam)) {
											itempric = SellActivity.sbsid.getSbItemPrice();
										}
									}
									// Only the quantity, the line total and the tax total are
									// written back, so the line keeps its stored unit price. Tax
									// is the floor of total times rate, divided by 100. For
									// example, a total of 3.33 at rate 5 gives 16.65, which floors
									// to 16, so the tax total is 0.16.
									ttl = qty*itempric;
									double tax = prd.getPrdTaxRate();
									double taxtot = Math.floor((ttl*tax))/ 100;
									holder.txtqkbtntotal.setText("" + SellActivity.formatter.format(ttl));
									if (qty > 0) {
										holder.linlaymainqk.setBackgroundResource(R.drawable.quickpressed);
									}
									for (int i = 0;i < SellActivity.sbsidlist	.size(); i++) {
										SellActivity.sbsid = SellActivity.sbsidlist.get(i);
										if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(nam)) {
											SellActivity.sbsid.setSbItemQty(qty);
											SellActivity.sbsid.setSbItemTotalPrice(ttl);
											SellActivity.sbsid.setSbItemTaxTotal(taxtot);
										}
									}
									SellActivity.refreshTotal();
									SellActivity.loadListview();
									SellActivity.quickadd.notifyDataSetChanged();
								} else {
									Toast.makeText(SellActivity.cont,"Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",	Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(SellActivity.cont,"Qantity Field can not be blank.",Toast.LENGTH_LONG).show();
							}
						}
					});
					alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
							dialog.dismiss();
						}
					});
					alert.show();
					// Consumed, so the tap's own add does not follow the edit dialog.
					return true;
				}
				return false;
			}
		});
		// The highlight is recomputed from the quantity text that ends up on screen after the cart
		// overlay. Recycled rows otherwise keep the previous product's background. Text that does
		// not parse counts as 0, which gives the normal background.
		String s = holder.txtqkqty.getText().toString().trim();
		double shownQty = 0;
		try {
			shownQty = Double.parseDouble(s);
		}catch (Exception e){}
		if(shownQty>0){
			holder.linlaymainqk.setBackgroundResource(R.drawable.quickpressed);
		}else{
			holder.linlaymainqk.setBackgroundResource(R.drawable.quicknormal);
		}
		// The image area and the whole cell each get their own OnClickQuickKeys, so each keeps
		// separate itemQty, itemPrice and pricemain values between taps. The qty passed in is the
		// 0 set above, boxed to a Double. A rebind replaces both listeners, so that per-listener
		// state lasts only until the cell is bound again.
		holder.linlaimage.setOnClickListener(new OnClickQuickKeys(dataquick, holder.linlaymainqk,
				holder.txtqkqty, holder.txtqkbtntotal,
				qty, prd));
		holder.linlaymainqk.setOnClickListener(new OnClickQuickKeys(dataquick, holder.linlaymainqk,
				holder.txtqkqty, holder.txtqkbtntotal,
				qty, prd));
		return rowView;
	}

	/**
	 * Click handler for one key. btnname is the key label and is compared with cart short names.
	 * The label must therefore equal the product's short name, ignoring case, for repeated clicks
	 * to update one cart line instead of appending another. itemPrice is the unit price charged and
	 * pricemain the reference unit price stored with it.
	 */
	class OnClickQuickKeys implements View.OnClickListener {
		/**
		 * These are the cell views captured when the listener is created. Every tap writes the new
		 * quantity, total and highlight straight into them, without waiting for the next getView
		 * pass.
		 */
		private LinearLayout keyLayout;
		private TextView  qtyText,totalText;
		private Product product;
		 private String btnname;
		/**
		 * These values persist across taps on the same listener and are also overwritten by each
		 * add path. methodwithoutpriceedit passes the current itemPrice and pricemain to
		 * manuallyaddweight when the scale fails. So what an earlier tap left here can decide the
		 * price of a later manual add.
		 */
		private double itemQty = 0, itemPrice = 0,pricemain = 0;

		/**
		 * qty is unboxed into itemQty, so it must not be null.
		 */
		public OnClickQuickKeys(String btnName, LinearLayout linlaymainqk,
								TextView  txtqkqty,TextView txtqkbtntotal,Double qty,Product prd) {
			this.btnname = btnName;
			keyLayout = linlaymainqk;
			qtyText = txtqkqty;
			totalText=txtqkbtntotal;
			itemQty=qty;
			product=prd;
		}

		@Override
		public void onClick(View v) {
			System.out.println(SellActivity.TAG+"  Click by OnClickQuickKeys=========");
			final String prcedtyn=product.getPrdPriceEdit();
			Log.e(SellActivity.TAG, "prcedt==" + prcedtyn + ",name==" + product.getPrdShortName());
			if(prcedtyn.equalsIgnoreCase("yes")){
                Log.e("POSAPP", "if 1\n\n");
				int yesno=0;
				// Seeds both prices with the catalog unit price, for example 6.00 for base "3"
				// giving 2.0. The cart search below compares cart short names with the key label
				// btnname, not with the product's short name. When several lines match, the last
				// one's price is used.
				itemPrice= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
				pricemain= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
				// If the product is already in the cart, its stored price is reused for both
				// itemPrice and pricemain, and no price prompt appears.
				if(SellActivity.sbsidlist.size()>0){
					for(int i=0;i<SellActivity.sbsidlist.size();i++){
						SellActivity.sbsid=SellActivity.sbsidlist.get(i);
						if(SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(btnname)){
							itemPrice=SellActivity.sbsid.getSbItemPrice();
							pricemain=SellActivity.sbsid.getSbItemPrice();
							yesno=yesno+1;
						}
					}
				}
				if(yesno>0){
                    Log.e("POSAPP", "yesno > 0   \n\n");
					methodwithpriceedit(itemPrice,pricemain);
				}
				else
				{
                    Log.e("POSAPP", "yesno < 0   \n\n");
					// The catalog unit price is recomputed before the prompt so the dialog opens
					// on it, for example 2.0. The prompt appears only for a product not yet in the
					// cart. Later taps on the same product skip it because the cart search above
					// then finds a line.
					itemPrice= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
					pricemain= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
					AlertDialog.Builder priceAlert = new AlertDialog.Builder(SellActivity.cont);
					priceAlert.setTitle("Add Item Price");
					// Set an EditText view to get user input
					final EditText priceInput = new EditText(SellActivity.cont);
					priceAlert.setView(priceInput);
					priceInput.setSelectAllOnFocus(true);
					priceInput.setInputType(InputType.TYPE_CLASS_NUMBER	| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					priceInput.setText("" + itemPrice);
					priceAlert.setPositiveButton("Add",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
							String edtprc = priceInput.getText().toString().trim();
							// Blank input closes the dialog without adding anything. Text that
							// does not parse leaves enteredPrice at 0, so the invalid-format toast is
							// followed by the zero-price toast and nothing is added.
							if(edtprc.length()>0) {
								double enteredPrice=0;
							try {
								enteredPrice = Double.parseDouble(edtprc);
							} catch (Exception e) {
								Toast.makeText(SellActivity.cont,"You Enter Invalid Formate!!!",Toast.LENGTH_LONG).show();
							}
								if(enteredPrice>0)
								{
									// Only itemPrice takes the entered price; pricemain stays the
									// catalog unit price.
									itemPrice=enteredPrice;
							// For example, an entered price of 3.0 for a product whose catalog
							// unit price is 2.0 calls methodwithpriceedit with 3.0 as the charged
							// price and 2.0 as the reference price.
							methodwithpriceedit(itemPrice,pricemain);
								}
							else{
								Toast.makeText(SellActivity.cont,"Price can not be 0.",Toast.LENGTH_LONG).show();
								return;
							}
						}
						dialog.dismiss();
						}
					});
					priceAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
							dialog.dismiss();
						}
					});
					priceAlert.show();
				}
			}else{
				Log.e(SellActivity.TAG, "onclick else    \n\n");
				methodwithoutpriceedit();
			}
}

		/**
		 * Adds or updates the cart line for a price-edited item. chargedPrice is the unit price to
		 * charge and mainPrice the reference unit price stored with it. The weight mode decides
		 * how the quantity is found: "2" prompts, "0" reads the network scale, and anything else
		 * adds one base quantity.
		 */
		private void methodwithpriceedit(double chargedPrice,double mainPrice) {
			// With the ONOFF preference "ON", weight mode "0" is rewritten to "1". That sends the
			// tap to the final add-one-base-quantity branch instead of the network scale. The
			// single & evaluates both sides, so the preference value and the weight mode must both
			// be non-null.
			String serverpos = product.getWeightAuto();
			if(SharedPrefrenceManager.getString(SellActivity.cont, SharedPrefrenceManager.ONOFF).equalsIgnoreCase("ON")&serverpos.equalsIgnoreCase("0")){
				serverpos="1";
			}
			System.out.println(serverpos+"=="+chargedPrice);
            Log.e("PosApp","                      \n\n\nmethodwithpriceedit");
			if (serverpos.equalsIgnoreCase("2")) {
                Log.e("PosApp","                      \n\n\nmethodwithpriceedit\nif");
				// Mode "2" opens a quantity prompt filled with the shown quantity plus one base
				// quantity. For example, a shown 1.0 with base "0.5" opens at 1.5. Whatever is
				// entered replaces the cart quantity rather than adding to it, and the shown
				// quantity text must parse as a number.
				itemQty = Double.parseDouble(qtyText.getText().toString().trim()) + Double.parseDouble(product.getBase());
				AlertDialog.Builder alert = new AlertDialog.Builder(SellActivity.cont);
				alert.setTitle("Add Item Quantity");
				// Set an EditText view to get user input
				final EditText input = new EditText(SellActivity.cont);
				alert.setView(input);
				input.setSelectAllOnFocus(true);
				input.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				input.setText("" + itemQty);
				alert.setPositiveButton("Add",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
						double enteredQty = 0;
						String edtqty = input.getText().toString().trim();
						if (edtqty.length() > 0) {
							try {
								enteredQty = Double.parseDouble(edtqty);
							} catch (Exception e) {
								Toast.makeText(SellActivity.cont,"You Enter Invalid Formate!!!",Toast.LENGTH_LONG).show();
							}
							if(enteredQty>0) {
								itemQty=enteredQty;
								keyLayout.setBackgroundResource(R.drawable.quickpressed);
								itemPrice = chargedPrice;
								// The line total is quantity times the charged price, and tax is
								// computed by the same floor rule as the long-press edit. For
								// example, a quantity of 1.5 at 3.0 gives 4.5, and at rate 10 that
								// gives floor(45)/100, which is 0.45.
								double total = itemQty* itemPrice;
								double tax = product.getPrdTaxRate();
								double taxtot = Math.floor((total *tax)) / 100;
								qtyText.setText("" +itemQty);
								totalText.setText(""+ SellActivity.formatter.format(total));
								// Updates the first cart line whose short name matches the key
								// label, ignoring case, then returns from the dialog listener at
								// once. On that path, refreshTotal and dismiss below are not
								// reached. Only lines appended here or in the empty-cart branch
								// reach them.
								if (SellActivity.sbsidlist.size() > 0) {
									for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
										SellActivity.sbsid = SellActivity.sbsidlist.get(i);
										if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(btnname)) {
											SellActivity.sbsid.setSbItemQty(itemQty);
											SellActivity.sbsid.setSbItemTotalPrice(total);
											SellActivity.sbsid.setSbItemPrice(itemPrice);
											SellActivity.sbsid.setPricemain(mainPrice);
											SellActivity.sbsid.setSbItemTaxTotal(taxtot);
											SellActivity.loadListview();
											SellActivity.quickadd.notifyDataSetChanged();
											return;
										}
									}
									// A new cart line takes the product id narrowed to int, the
									// item code from idprd as text, and the category and base unit
									// names only when those types exist. It also stores the tax
									// rate alongside the computed tax total, so the rate stays on
									// the line.
									SellActivity.sbsid = new StockBeanSellItemDetail();
									SellActivity.sbsid.setSbItemQty(itemQty);
									SellActivity.sbsid.setSbItemprid((int) product.getId());
									SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
									SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
									SellActivity.sbsid.setItemcode(""+ product.getIdprd());
									if (product.getCategoryType() != null) {
										SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
									}
									if (product.getBaseUnitType() != null) {
										SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
									}
									SellActivity.sbsid.setSbItemPrice(itemPrice);
									SellActivity.sbsid.setPricemain(mainPrice);
									SellActivity.sbsid.setSbItemTotalPrice(total);
									SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
									SellActivity.sbsid.setSbItemTaxTotal(taxtot);
									SellActivity.sbsidlist.add(SellActivity.sbsid);
									SellActivity.loadListview();
									SellActivity.quickadd.notifyDataSetChanged();
								} else {
									SellActivity.sbsid = new StockBeanSellItemDetail();
									SellActivity.sbsid.setSbItemQty(itemQty);
									SellActivity.sbsid.setSbItemprid((int) product.getId());
									SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
									SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
									SellActivity.sbsid.setItemcode(""+ product.getIdprd());
									if (product.getCategoryType() != null) {
										SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
									}
									if (product.getBaseUnitType() != null) {
										SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
									}
									SellActivity.sbsid.setSbItemPrice(itemPrice);
									SellActivity.sbsid.setPricemain(mainPrice);
									SellActivity.sbsid.setSbItemTotalPrice(total);
									SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
									SellActivity.sbsid.setSbItemTaxTotal(taxtot);
									SellActivity.sbsidlist.add(SellActivity.sbsid);
									SellActivity.loadListview();
								}
								SellActivity.refreshTotal();
								SellActivity.quickadd.notifyDataSetChanged();
								dialog.dismiss();
							}else{
								Toast.makeText(SellActivity.cont,"Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(SellActivity.cont,"Qantity Field can not be blank.",Toast.LENGTH_LONG).show();
						}
					}
				});
				alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
						dialog.dismiss();
					}
				});
				alert.show();
			} else if (serverpos.equalsIgnoreCase("0")) {
                Log.e("PosApp","                      \n\n\nmethodwithpriceedit\nelse if");
				// Mode "0" reads the scale over a socket. The settings come from the
				// WeightscaleSettings entity with id 1, which supplies the host, the port text and
				// the number of matching readings required. Port 20109 is used when the port text
				// is blank or does not parse as an integer. The settings object and its host and
				// port must be non-null, since they are dereferenced without checks.
				SellActivity.weightsett=(WeightscaleSettings) DaoService.getInstance(SellActivity.cont).executeService("WeightscaleSettings", "get", new BaseEntity(1L), null);
				String wip=SellActivity.weightsett.getWeightip();
				String wprt=SellActivity.weightsett.getWeightport();
				int wrdcnt=SellActivity.weightsett.getReadingcount();
				SellActivity.weightsett.getReadingformat();
				int wprtint=20109;
				if(wprt.trim().length()>0){
					try{
						wprtint=Integer.parseInt(wprt.trim());
					}catch (Exception e){
					}
				}
				int countrd=0;
				String readstr = null;
				// Any socket left in the shared field is closed first, so at most one scale
				// connection is held at a time. The 10-second read timeout makes a silent scale
				// raise SocketTimeoutException, an IOException. That sends the tap to the manual
				// quantity prompt instead of blocking indefinitely.
				try {
					if (SellActivity.socket != null) {
						SellActivity.socket.close();
					}
					SellActivity.socket = new Socket(wip, wprtint);
					SellActivity.socket.setSoTimeout(10 * 1000);
					DataInputStream dataInputStream = new DataInputStream(SellActivity.socket.getInputStream());
					BufferedReader inp = new BufferedReader(new InputStreamReader(dataInputStream));
					readstr=inp.readLine();
					System.out.println("readstr33==="+readstr);
					// read until the same non-empty reading repeats wrdcnt times
					do {
						String nextReading = inp.readLine();
						// A scale that closes the connection ends the read like any other failed read.
						if (nextReading == null) {
							throw new EOFException();
						}
						System.out.println("enter in while inp ready==="+nextReading);
						if (readstr.equalsIgnoreCase(nextReading)) {
							countrd++;
							readstr=nextReading;
						} else {
							if (nextReading.equalsIgnoreCase("")) {

							} else {
								countrd = 0;
								readstr=nextReading;
							}
						}
					}while (countrd != wrdcnt);
					// Closes the socket and the stream once a reading is accepted and clears the
					// shared socket field, so the next tap opens a fresh connection. Each close is
					// wrapped on its own, so a failure in one still lets the others run.
					try {
						if (SellActivity.socket != null) {
							SellActivity.socket.close();
							SellActivity.socket = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						dataInputStream.close();
						dataInputStream = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (SellActivity.socket != null) {
							SellActivity.socket.close();
							SellActivity.socket = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (dataInputStream != null) {
						try {
							dataInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (UnknownHostException e) {
					try {
						if (SellActivity.socket != null) {
							SellActivity.socket.close();
							SellActivity.socket = null;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
					manuallyaddweight(chargedPrice,mainPrice);
					return;
				} catch (IOException e) {
					try{
						if (SellActivity.socket != null) {
							SellActivity.socket.close();
							SellActivity.socket = null;
						}
					}catch (IOException e1){
						e1.printStackTrace();
					}
					e.printStackTrace();
					manuallyaddweight(chargedPrice,mainPrice);
					return;
				}
					if (countrd != wrdcnt) {
						return;
					}
				// The accepted reading is trimmed and divided by 1000 to give the quantity. For
				// example, "1250" gives 1.25. A reading that does not parse leaves the quantity at
				// 0, so the toast and the manual prompt below follow, just as for a scale that
				// reads zero.
				double dbqt=0.0;	
				if(readstr.trim().length()>0){
					try {
						dbqt = Double.parseDouble(readstr.trim())/1000;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// A positive scale quantity replaces the cart quantity rather than adding to it,
				// and it is charged at the price chosen for this tap. The update-or-append block
				// below follows the same rules as the prompt branch, including the early return
				// after updating an existing line.
				if(dbqt>0){
					keyLayout.setBackgroundResource(R.drawable.quickpressed);
					itemQty=dbqt;
					itemPrice = chargedPrice;
					double total = itemQty* itemPrice;
					double tax = product.getPrdTaxRate();
					double taxtot = Math.floor((total*tax))/100;
					qtyText.setText(""+ itemQty);
					totalText.setText(""+ SellActivity.formatter.format(total));
					if (SellActivity.sbsidlist.size() > 0) {
						for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
							SellActivity.sbsid = SellActivity.sbsidlist.get(i);
							if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(btnname)) {
								SellActivity.sbsid.setSbItemQty(itemQty);
								SellActivity.sbsid.setSbItemTotalPrice(total);
								SellActivity.sbsid.setSbItemPrice(itemPrice);
								SellActivity.sbsid.setPricemain(mainPrice);
								SellActivity.sbsid.setSbItemTaxTotal(taxtot);
								SellActivity.loadListview();
								SellActivity.quickadd.notifyDataSetChanged();
								return;
							}
						}
						SellActivity.sbsid = new StockBeanSellItemDetail();
						SellActivity.sbsid.setSbItemQty(itemQty);
						SellActivity.sbsid.setSbItemprid((int) product.getId());
						SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
						SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
						SellActivity.sbsid.setItemcode(""+ product.getIdprd());
						if (product.getCategoryType() != null) {
							SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
						}
						if (product.getBaseUnitType() != null) {
							SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
						}
						SellActivity.sbsid.setSbItemPrice(itemPrice);
						SellActivity.sbsid.setPricemain(mainPrice);
						SellActivity.sbsid.setSbItemTotalPrice(total);
						SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
						SellActivity.sbsid.setSbItemTaxTotal(taxtot);
						SellActivity.sbsidlist.add(SellActivity.sbsid);
						SellActivity.loadListview();
						SellActivity.quickadd.notifyDataSetChanged();
					} else {
						SellActivity.sbsid = new StockBeanSellItemDetail();
						SellActivity.sbsid.setSbItemQty(itemQty);
						SellActivity.sbsid.setSbItemprid((int) product.getId());
						SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
						SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
						SellActivity.sbsid.setItemcode(""+ product.getIdprd());
						if (product.getCategoryType() != null) {
							SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
						}
						if (product.getBaseUnitType() != null) {
							SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
						}
						SellActivity.sbsid.setSbItemPrice(itemPrice);
						SellActivity.sbsid.setPricemain(mainPrice);
						SellActivity.sbsid.setSbItemTotalPrice(total);
						SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
						SellActivity.sbsid.setSbItemTaxTotal(taxtot);
						SellActivity.sbsidlist.add(SellActivity.sbsid);
						SellActivity.loadListview();
					}
					SellActivity.refreshTotal();
					SellActivity.quickadd.notifyDataSetChanged();
				}
				else{
					Toast.makeText(SellActivity.cont, "Weight getting 0 so please enter manualy.", Toast.LENGTH_LONG).show();
					manuallyaddweight(chargedPrice,mainPrice);
				}
			}else{
				// The last branch covers every mode other than "0" and "2", including "0"
				// rewritten to "1" when ONOFF is "ON". It adds one base quantity to the shown
				// quantity. For example, a shown 2.0 with base "0.5" becomes 2.5, and a fresh key
				// at 0 with base "1" becomes 1.0.
				keyLayout.setBackgroundResource(R.drawable.quickpressed);
				itemQty = Double.parseDouble(qtyText.getText().toString().trim()) + Double.parseDouble(product.getBase());
				itemPrice=chargedPrice;
				double total = itemQty* chargedPrice;
				double tax = product.getPrdTaxRate();
				double taxtot = Math.floor((total * tax)) / 100;
				qtyText.setText(""+ itemQty);
				totalText.setText(""+ SellActivity.formatter.format(total));
				if (SellActivity.sbsidlist.size() > 0) {
					for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
						SellActivity.sbsid = SellActivity.sbsidlist.get(i);
						// An existing line keeps its stored price and pricemain on this path. Only
						// the quantity and the totals computed from chargedPrice are written.
						if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(
								btnname)) {
							SellActivity.sbsid.setSbItemQty(itemQty);
							SellActivity.sbsid.setSbItemTotalPrice(total);
							SellActivity.sbsid.setSbItemTaxTotal(taxtot);
							SellActivity.loadListview();
							SellActivity.quickadd.notifyDataSetChanged();
							return;
						}
					}
					SellActivity.sbsid = new StockBeanSellItemDetail();
					SellActivity.sbsid.setSbItemQty(itemQty);
					SellActivity.sbsid.setSbItemprid((int) product.getId());
					SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
					SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
					SellActivity.sbsid.setItemcode(""+ product.getIdprd());
					if (product.getCategoryType() != null) {
						SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
					}
					if (product.getBaseUnitType() != null) {
						SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
					}
					SellActivity.sbsid.setSbItemPrice(itemPrice);
					SellActivity.sbsid.setPricemain(mainPrice);
					SellActivity.sbsid.setSbItemTotalPrice(total);
					SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
					SellActivity.sbsid.setSbItemTaxTotal(taxtot);
					SellActivity.sbsidlist.add(SellActivity.sbsid);
					SellActivity.loadListview();
					SellActivity.quickadd.notifyDataSetChanged();
				} else {
					SellActivity.sbsid = new StockBeanSellItemDetail();
					SellActivity.sbsid.setSbItemQty(itemQty);
					SellActivity.sbsid.setSbItemprid((int) product.getId());
					SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
					SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
					SellActivity.sbsid.setItemcode(""+ product.getIdprd());
					if (product.getCategoryType() != null) {
						SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
					}
					if (product.getBaseUnitType() != null) {
						SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
					}
					SellActivity.sbsid.setSbItemPrice(itemPrice);
					SellActivity.sbsid.setPricemain(mainPrice);
					SellActivity.sbsid.setSbItemTotalPrice(total);
					SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
					SellActivity.sbsid.setSbItemTaxTotal(taxtot);
					SellActivity.sbsidlist.add(SellActivity.sbsid);
					SellActivity.loadListview();
				}
				SellActivity.refreshTotal();
				SellActivity.quickadd.notifyDataSetChanged();
			}
		}

		/**
		 * Adds or updates the cart line for an item priced from the catalog. The unit price is the
		 * retail price divided by base and is used for both itemPrice and pricemain. Mode handling
		 * follows methodwithpriceedit, except that with the ONOFF preference "ON" the remaining
		 * branch takes the quantity from the on-screen weight display.
		 */
		private void methodwithoutpriceedit() {
			// Mirrors methodwithpriceedit, but always prices from the catalog. Every add here
			// writes the catalog unit price into both itemPrice and pricemain, including updates
			// to an existing cart line. A price typed in through the price-edit path is therefore
			// overwritten if the same line is later reached from here.
			String serverpos =product.getWeightAuto();
			String tempBlue= SharedPrefrenceManager.getString(SellActivity.cont, SharedPrefrenceManager.ONOFF);
			Log.e(SellActivity.TAG, "serverpos   "+serverpos);
			Log.e(SellActivity.TAG, "tempBlue   "+tempBlue);
			if(tempBlue.equalsIgnoreCase("ON")&serverpos.equalsIgnoreCase("0")){
				serverpos="1";
			}
			Log.e(SellActivity.TAG, "serverpos   after "+serverpos);
			if (serverpos.equalsIgnoreCase("2")) {
				// Mode "2" prompt: it opens at the shown quantity plus one base quantity, and the
				// entered value replaces the cart quantity. For example, shown 0.0 with base "1"
				// opens at 1.0. Blank input and input that does not parse or is zero each show a
				// toast, and no line is written.
				itemQty = Double.parseDouble(qtyText.getText().toString().trim())
						+ Double.parseDouble(product.getBase());
				AlertDialog.Builder alert = new AlertDialog.Builder(SellActivity.cont);
				alert.setTitle("Add Item Quantity");
				// Set an EditText view to get user input
				final EditText input = new EditText(SellActivity.cont);
				alert.setView(input);
				input.setSelectAllOnFocus(true);
				input.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				input.setText("" + itemQty);
				alert.setPositiveButton("Add",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
						double enteredQty = 0;
						String edtqty = input.getText().toString().trim();
						if (edtqty.length() > 0) {
							try {
								enteredQty = Double.parseDouble(edtqty);
							} catch (Exception e) {
								Toast.makeText(SellActivity.cont,	"You Enter Invalid Formate!!!",Toast.LENGTH_LONG).show();
							}
							if(enteredQty>0) {
								itemQty=enteredQty;
								keyLayout.setBackgroundResource(R.drawable.quickpressed);
								// The price is recomputed from the catalog when the add is
								// confirmed rather than when the prompt opens. Both itemPrice and
								// pricemain end up as retail price divided by base, so an existing
								// line's stored price is replaced by the catalog value.
								itemPrice= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
								pricemain= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
								double total = itemQty* itemPrice;
								double tax = product.getPrdTaxRate();
								double taxtot = Math.floor((total *tax)) / 100;
								qtyText.setText("" +itemQty);
								totalText.setText(""+ SellActivity.formatter.format(total));
								if (SellActivity.sbsidlist.size() > 0) {
									for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
										SellActivity.sbsid = SellActivity.sbsidlist.get(i);
										if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(btnname)) {
											SellActivity.sbsid.setSbItemQty(itemQty);
											SellActivity.sbsid.setSbItemTotalPrice(total);
											SellActivity.sbsid.setSbItemPrice(itemPrice);
											SellActivity.sbsid.setPricemain(pricemain);
											SellActivity.sbsid.setSbItemTaxTotal(taxtot);
											SellActivity.loadListview();
											SellActivity.quickadd.notifyDataSetChanged();
											return;
										}
									}
									SellActivity.sbsid = new StockBeanSellItemDetail();
									SellActivity.sbsid.setSbItemQty(itemQty);
									SellActivity.sbsid.setSbItemprid((int) product.getId());
									SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
									SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
									SellActivity.sbsid.setItemcode(""+ product.getIdprd());
									if (product.getCategoryType() != null) {
										SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
									}
									if (product.getBaseUnitType() != null) {
										SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
									}
									SellActivity.sbsid.setSbItemPrice(itemPrice);
									SellActivity.sbsid.setPricemain(pricemain);
									SellActivity.sbsid.setSbItemTotalPrice(total);
									SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
									SellActivity.sbsid.setSbItemTaxTotal(taxtot);
									SellActivity.sbsidlist.add(SellActivity.sbsid);
									SellActivity.loadListview();
									SellActivity.quickadd.notifyDataSetChanged();
								} else {
									SellActivity.sbsid = new StockBeanSellItemDetail();
									SellActivity.sbsid.setSbItemQty(itemQty);
									SellActivity.sbsid.setSbItemprid((int) product.getId());
									SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
									SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
									SellActivity.sbsid.setItemcode(""+ product.getIdprd());
									if (product.getCategoryType() != null) {
										SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
									}
									if (product.getBaseUnitType() != null) {
										SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
									}
									SellActivity.sbsid.setSbItemPrice(itemPrice);
									SellActivity.sbsid.setPricemain(pricemain);
									SellActivity.sbsid.setSbItemTotalPrice(total);
									SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
									SellActivity.sbsid.setSbItemTaxTotal(taxtot);
									SellActivity.sbsidlist.add(SellActivity.sbsid);
									SellActivity.loadListview();
								}
								SellActivity.refreshTotal();
								SellActivity.quickadd.notifyDataSetChanged();
								dialog.dismiss();
							}else{
								Toast.makeText(SellActivity.cont,"Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(SellActivity.cont,	"Qantity Field can not be blank.",	Toast.LENGTH_LONG).show();
						}
					}
				});
				alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
						dialog.dismiss();
					}
				});
				alert.show();
			} else if (serverpos.equalsIgnoreCase("0")) {
				// The same scale read as in methodwithpriceedit: the settings entity with id 1, a
				// port default of 20109, a 10-second read timeout, and the same rule for matching
				// readings. The reading format value is read and logged but plays no part in how
				// the reading is parsed.
				SellActivity.weightsett=(WeightscaleSettings) DaoService.getInstance(SellActivity.cont).executeService("WeightscaleSettings", "get", new BaseEntity(1L), null);
				String wip=SellActivity.weightsett.getWeightip();
				String wprt=SellActivity.weightsett.getWeightport();
				int wrdcnt=SellActivity.weightsett.getReadingcount();
				int wrdfmt=SellActivity.weightsett.getReadingformat();
				int wprtint=20109;
				Log.e(SellActivity.TAG, "wip...... "+wip);
				Log.e(SellActivity.TAG, "wprt...... "+wprt);
				Log.e(SellActivity.TAG, "wrdcnt...... "+wrdcnt);
				Log.e(SellActivity.TAG, "wrdfmt...... "+wrdfmt);
				if(wprt.trim().length()>0){
					try{
						wprtint=Integer.parseInt(wprt.trim());
					}catch (Exception e){
						Log.e(SellActivity.TAG, "wprt Exception...... "+e);
						wprtint=20109;
					}
				}
				Log.e(SellActivity.TAG, "wprtint...... "+wprtint);
				int countrd=0;
				String readstr = null;
				try {
					if (SellActivity.socket != null) {
						SellActivity.socket.close();
						System.out.println("socket closee start=======");
					}
					SellActivity.socket = new Socket(wip, wprtint);
					SellActivity.socket.setSoTimeout(10 * 1000);
					DataInputStream dataInputStream = new DataInputStream(SellActivity.socket.getInputStream());
					BufferedReader inp = new BufferedReader(new InputStreamReader(dataInputStream));
					readstr=inp.readLine();
					System.out.println("readstr44==="+readstr);
					// read until the same non-empty reading repeats wrdcnt times
					do {
						String nextReading = inp.readLine();
						// A scale that closes the connection ends the read like any other failed read.
						if (nextReading == null) {
							throw new EOFException();
						}
						System.out.println("enter in while inp ready==="+nextReading);
						if (readstr.equalsIgnoreCase(nextReading)) {
							countrd++;
							readstr=nextReading;
						} else {
							if (nextReading.equalsIgnoreCase("")) {

							} else {
								countrd = 0;
								readstr=nextReading;
							}
						}
					}while (countrd != wrdcnt);
					System.out.println(countrd+"==sett=="+wrdcnt);
					try {
						if (SellActivity.socket != null) {
							SellActivity.socket.close();
							SellActivity.socket = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						dataInputStream.close();
						dataInputStream = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (SellActivity.socket != null) {
							SellActivity.socket.close();
							SellActivity.socket = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (dataInputStream != null) {
						try {
							dataInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (UnknownHostException e) {
					try {
						Log.e(SellActivity.TAG, "UnknownHostException   "+e);
						if (SellActivity.socket != null) {
							SellActivity.socket.close();
							SellActivity.socket = null;
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
					// Passes the listener's current itemPrice and pricemain. On this path they are
					// still 0 unless an earlier click on this listener priced an item, and
					// manuallyaddweight treats 0 or less as "use the catalog unit price".
					manuallyaddweight(itemPrice,pricemain);
					return;
				} catch (IOException e) {
					Log.e(SellActivity.TAG, "IOException   "+e);
					try{
						if (SellActivity.socket != null) {
							SellActivity.socket.close();
							SellActivity.socket = null;
						}
					}catch (IOException e1){
						e1.printStackTrace();
					}
					e.printStackTrace();
					manuallyaddweight(itemPrice,pricemain);
					return;
				}
				if (countrd != wrdcnt) {
					return;
				}
				double dbqt=0.0;
				// As in the price-edit path, the accepted reading divided by 1000 becomes the
				// quantity. For example, "500" gives 0.5. It is then priced at the catalog unit
				// price, with a toast and the manual prompt when the result is not positive.
				if(readstr.trim().length()>0){
					try {
						dbqt = Double.parseDouble(readstr.trim())/1000;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(dbqt>0){
					keyLayout.setBackgroundResource(R.drawable.quickpressed);
					itemQty=dbqt;
					itemPrice= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
					pricemain= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
					double total = itemQty* itemPrice;
					double tax = product.getPrdTaxRate();
					double taxtot = Math.floor((total*tax))/100;
					qtyText.setText(""+ itemQty);
					totalText.setText(""+ SellActivity.formatter.format(total));
					if (SellActivity.sbsidlist.size() > 0) {
						for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
							SellActivity.sbsid = SellActivity.sbsidlist.get(i);
							if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(btnname)) {
								SellActivity.sbsid.setSbItemQty(itemQty);
								SellActivity.sbsid.setSbItemTotalPrice(total);
								SellActivity.sbsid.setSbItemPrice(itemPrice);
								SellActivity.sbsid.setPricemain(pricemain);
								SellActivity.sbsid.setSbItemTaxTotal(taxtot);
								SellActivity.loadListview();
								SellActivity.quickadd.notifyDataSetChanged();
								return;
							}
						}
						SellActivity.sbsid = new StockBeanSellItemDetail();
						SellActivity.sbsid.setSbItemQty(itemQty);
						SellActivity.sbsid.setSbItemprid((int) product.getId());
						SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
						SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
						SellActivity.sbsid.setItemcode(""+ product.getIdprd());
						if (product.getCategoryType() != null) {
							SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
						}
						if (product.getBaseUnitType() != null) {
							SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
						}
						SellActivity.sbsid.setSbItemPrice(itemPrice);
						SellActivity.sbsid.setPricemain(pricemain);
						SellActivity.sbsid.setSbItemTotalPrice(total);
						SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
						SellActivity.sbsid.setSbItemTaxTotal(taxtot);
						SellActivity.sbsidlist.add(SellActivity.sbsid);
						SellActivity.loadListview();
						SellActivity.quickadd.notifyDataSetChanged();
					}else{
						SellActivity.sbsid = new StockBeanSellItemDetail();
						SellActivity.sbsid.setSbItemQty(itemQty);
						SellActivity.sbsid.setSbItemprid((int) product.getId());
						SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
						SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
						SellActivity.sbsid.setItemcode(""+ product.getIdprd());
						if (product.getCategoryType() != null) {
							SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
						}
						if (product.getBaseUnitType() != null) {
							SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
						}
						SellActivity.sbsid.setSbItemPrice(itemPrice);
						SellActivity.sbsid.setPricemain(pricemain);
						SellActivity.sbsid.setSbItemTotalPrice(total);
						SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
						SellActivity.sbsid.setSbItemTaxTotal(taxtot);
						SellActivity.sbsidlist.add(SellActivity.sbsid);
						SellActivity.loadListview();
					}
					SellActivity.refreshTotal();
					SellActivity.quickadd.notifyDataSetChanged();
				}
				else{
					Toast.makeText(SellActivity.cont, "Weight getting 0 so please enter manualy.", Toast.LENGTH_LONG).show();
					// Reaching this fallback, itemPrice and pricemain have not been set by this
					// tap. They hold whatever an earlier tap on this listener left, or 0 for a
					// listener that has never priced an item.
					manuallyaddweight(itemPrice,pricemain);
				}
			}else{
				Log.e(SellActivity.TAG, "target    \n\n");
				// Reached for modes other than "0" and "2", and for "0" when ONOFF is "ON". With
				// ONOFF "ON", the quantity comes from the weight text shown on the sell screen.
				// With it off, one base quantity is added to the shown quantity.
				String onOffSetting= SharedPrefrenceManager.getString(SellActivity.cont, SharedPrefrenceManager.ONOFF);
				Log.e(SellActivity.TAG, "onOffSetting    "+onOffSetting);
				if(onOffSetting.equalsIgnoreCase("ON")){
					String weight=SellActivity.WeightDisplayM.getText().toString().trim();
					// A display of "-----" or an empty display means there is no weight to use, so
					// the quantity prompt opens at the shown quantity plus one base quantity. The
					// single | evaluates both comparisons. Any other display text is parsed as a
					// number below and must be numeric.
					if(weight.equalsIgnoreCase("-----")|weight.equalsIgnoreCase("")){
						itemQty = Double.parseDouble(qtyText.getText().toString().trim())
								+ Double.parseDouble(product.getBase());
						AlertDialog.Builder alert = new AlertDialog.Builder(SellActivity.cont);
						alert.setTitle("Add Item Quantity");
						// Set an EditText view to get user input
						final EditText input = new EditText(SellActivity.cont);
						alert.setView(input);
						input.setSelectAllOnFocus(true);
						input.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
						input.setText("" + itemQty);
						alert.setPositiveButton("Add",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
								double enteredQty = 0;
								String edtqty = input.getText().toString().trim();
								if (edtqty.length() > 0) {
									try {
										enteredQty = Double.parseDouble(edtqty);
									} catch (Exception e) {
										Toast.makeText(SellActivity.cont,	"You Enter Invalid Formate!!!",Toast.LENGTH_LONG).show();
									}
									if(enteredQty>0) {
										itemQty=enteredQty;
										keyLayout.setBackgroundResource(R.drawable.quickpressed);
										itemPrice= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
										pricemain= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
										double total = itemQty* itemPrice;
										double tax = product.getPrdTaxRate();
										double taxtot = Math.floor((total *tax)) / 100;
										qtyText.setText("" +itemQty);
										totalText.setText(""+ SellActivity.formatter.format(total));
										if (SellActivity.sbsidlist.size() > 0) {
											for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
												SellActivity.sbsid = SellActivity.sbsidlist.get(i);
												if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(btnname)) {
													SellActivity.sbsid.setSbItemQty(itemQty);
													SellActivity.sbsid.setSbItemTotalPrice(total);
													SellActivity.sbsid.setSbItemPrice(itemPrice);
													SellActivity.sbsid.setPricemain(pricemain);
													SellActivity.sbsid.setSbItemTaxTotal(taxtot);
													SellActivity.loadListview();
													SellActivity.quickadd.notifyDataSetChanged();
													return;
												}
											}
											SellActivity.sbsid = new StockBeanSellItemDetail();
											SellActivity.sbsid.setSbItemQty(itemQty);
											SellActivity.sbsid.setSbItemprid((int) product.getId());
											SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
											SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
											SellActivity.sbsid.setItemcode(""+ product.getIdprd());
											if (product.getCategoryType() != null) {
												SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
											}
											if (product.getBaseUnitType() != null) {
												SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
											}
											SellActivity.sbsid.setSbItemPrice(itemPrice);
											SellActivity.sbsid.setPricemain(pricemain);
											SellActivity.sbsid.setSbItemTotalPrice(total);
											SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
											SellActivity.sbsid.setSbItemTaxTotal(taxtot);
											SellActivity.sbsidlist.add(SellActivity.sbsid);
											SellActivity.loadListview();
											SellActivity.quickadd.notifyDataSetChanged();
										} else {
											SellActivity.sbsid = new StockBeanSellItemDetail();
											SellActivity.sbsid.setSbItemQty(itemQty);
											SellActivity.sbsid.setSbItemprid((int) product.getId());
											SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
											SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
											SellActivity.sbsid.setItemcode(""+ product.getIdprd());
											if (product.getCategoryType() != null) {
												SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
											}
											if (product.getBaseUnitType() != null) {
												SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
											}
											SellActivity.sbsid.setSbItemPrice(itemPrice);
											SellActivity.sbsid.setPricemain(pricemain);
											SellActivity.sbsid.setSbItemTotalPrice(total);
											SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
											SellActivity.sbsid.setSbItemTaxTotal(taxtot);
											SellActivity.sbsidlist.add(SellActivity.sbsid);
											SellActivity.loadListview();
										}
										SellActivity.refreshTotal();
										SellActivity.quickadd.notifyDataSetChanged();
										dialog.dismiss();
									}else{
										Toast.makeText(SellActivity.cont,"Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(SellActivity.cont,	"Qantity Field can not be blank.",	Toast.LENGTH_LONG).show();
								}
							}
						});
						alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
								dialog.dismiss();
							}
						});
						alert.show();
					}else{
						// The displayed weight is used as the quantity exactly as shown, without
						// the division by 1000 applied to network readings. For example, a display
						// of 1.25 gives quantity 1.25. It replaces any earlier cart quantity and
						// is priced at the catalog unit price.
						double dbqt=Double.parseDouble(SellActivity.WeightDisplayM.getText().toString().trim()) ;
						itemQty=dbqt;
						itemPrice= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
						pricemain= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
						double total = dbqt* itemPrice;
						double tax = product.getPrdTaxRate();
						double taxtot = Math.floor((total*tax))/100;
						qtyText.setText(""+ itemQty);
						totalText.setText(""+ SellActivity.formatter.format(total));
						if (SellActivity.sbsidlist.size() > 0) {
							for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
								SellActivity.sbsid = SellActivity.sbsidlist.get(i);
								if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(btnname)) {
									SellActivity.sbsid.setSbItemQty(dbqt);
									SellActivity.sbsid.setSbItemTotalPrice(total);
									SellActivity.sbsid.setSbItemTaxTotal(taxtot);
									SellActivity.sbsid.setSbItemPrice(itemPrice);
									SellActivity.sbsid.setPricemain(pricemain);
									SellActivity.loadListview();
									SellActivity.quickadd.notifyDataSetChanged();
									return;
								}
							}
							SellActivity.sbsid = new StockBeanSellItemDetail();
							SellActivity.sbsid.setSbItemQty(dbqt);
							SellActivity.sbsid.setSbItemprid((int) product.getId());
							SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
							SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
							SellActivity.sbsid.setItemcode(""+ product.getIdprd());
							if (product.getCategoryType() != null) {
								SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
							}
							if (product.getBaseUnitType() != null) {
								SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
							}
							SellActivity.sbsid.setSbItemPrice(itemPrice);
							SellActivity.sbsid.setPricemain(pricemain);
							SellActivity.sbsid.setSbItemTotalPrice(total);
							SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
							SellActivity.sbsid.setSbItemTaxTotal(taxtot);
							SellActivity.sbsidlist.add(SellActivity.sbsid);
							SellActivity.loadListview();
							SellActivity.quickadd.notifyDataSetChanged();
						} else {
							SellActivity.sbsid = new StockBeanSellItemDetail();
							SellActivity.sbsid.setSbItemQty(dbqt);
							SellActivity.sbsid.setSbItemprid((int) product.getId());
							SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
							SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
							SellActivity.sbsid.setItemcode(""+ product.getIdprd());
							if (product.getCategoryType() != null) {
								SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
							}
							if (product.getBaseUnitType() != null) {
								SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
							}
							SellActivity.sbsid.setSbItemPrice(itemPrice);
							SellActivity.sbsid.setPricemain(pricemain);
							SellActivity.sbsid.setSbItemTotalPrice(total);
							SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
							SellActivity.sbsid.setSbItemTaxTotal(taxtot);
							SellActivity.sbsidlist.add(SellActivity.sbsid);
							SellActivity.loadListview();
						}
						SellActivity.refreshTotal();
						SellActivity.quickadd.notifyDataSetChanged();
					}
				}else{
					// With ONOFF off, one base quantity is added to the shown quantity. For
					// example, shown 1.0 with base "1" becomes 2.0. Unlike the matching branch in
					// methodwithpriceedit, an existing cart line here also has its unit price and
					// reference price reset to the catalog value.
					keyLayout.setBackgroundResource(R.drawable.quickpressed);
					itemQty = Double.parseDouble(qtyText.getText().toString().trim())
							+ Double.parseDouble(product.getBase());
					itemPrice= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
					pricemain= 1*product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
					double total = itemQty* itemPrice;
					double tax = product.getPrdTaxRate();
					double taxtot = Math.floor((total *tax)) / 100;
					qtyText.setText(""+ itemQty);
					totalText.setText(""+ SellActivity.formatter.format(total));
					if (SellActivity.sbsidlist.size() > 0) {
						for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
							SellActivity.sbsid = SellActivity.sbsidlist.get(i);
							if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(
									btnname)) {
								SellActivity.sbsid.setSbItemQty(itemQty);
								SellActivity.sbsid.setSbItemTotalPrice(total);
								SellActivity.sbsid.setSbItemTaxTotal(taxtot);
								SellActivity.sbsid.setSbItemPrice(itemPrice);
								SellActivity.sbsid.setPricemain(pricemain);
								SellActivity.loadListview();
								SellActivity.quickadd.notifyDataSetChanged();
								return;
							}
						}
						SellActivity.sbsid = new StockBeanSellItemDetail();
						SellActivity.sbsid.setSbItemQty(itemQty);
						SellActivity.sbsid.setSbItemprid((int) product.getId());
						SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
						SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
						SellActivity.sbsid.setItemcode(""+ product.getIdprd());
						if (product.getCategoryType() != null) {
							SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
						}
						if (product.getBaseUnitType() != null) {
							SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
						}
						SellActivity.sbsid.setSbItemPrice(itemPrice);
						SellActivity.sbsid.setPricemain(pricemain);
						SellActivity.sbsid.setSbItemTotalPrice(total);
						SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
						SellActivity.sbsid.setSbItemTaxTotal(taxtot);
						SellActivity.sbsidlist.add(SellActivity.sbsid);
						SellActivity.loadListview();
						SellActivity.quickadd.notifyDataSetChanged();
					} else {
						SellActivity.sbsid = new StockBeanSellItemDetail();
						SellActivity.sbsid.setSbItemQty(itemQty);
						SellActivity.sbsid.setSbItemprid((int) product.getId());
						SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
						SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
						SellActivity.sbsid.setItemcode(""+ product.getIdprd());
						if (product.getCategoryType() != null) {
							SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
						}
						if (product.getBaseUnitType() != null) {
							SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
						}
						SellActivity.sbsid.setSbItemPrice(itemPrice);
						SellActivity.sbsid.setPricemain(pricemain);
						SellActivity.sbsid.setSbItemTotalPrice(total);
						SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
						SellActivity.sbsid.setSbItemTaxTotal(taxtot);
						SellActivity.sbsidlist.add(SellActivity.sbsid);
						SellActivity.loadListview();
					}
					SellActivity.refreshTotal();
					SellActivity.quickadd.notifyDataSetChanged();

				}
			}
		}

		/**
		 * Prompts for a quantity when no scale reading could be used. The prompt starts at the
		 * shown quantity plus one base quantity, and the entered value replaces the cart quantity.
		 * A chargedPrice of 0 or less means the catalog unit price is used for both prices; otherwise
		 * chargedPrice and mainPrice are used as given.
		 */
		private void manuallyaddweight(double chargedPrice, double mainPrice) {

			// The prompt value is the shown quantity plus one base quantity. For example, shown
			// 0.0 with base "0.25" opens at 0.25. The shown quantity text and the base must both
			// parse as numbers before the dialog can open.
			itemQty = Double.parseDouble(qtyText.getText().toString().trim()) + Double.parseDouble(product.getBase());
			AlertDialog.Builder alert = new AlertDialog.Builder(SellActivity.cont);
			alert.setTitle("Add Item Quantity");
			// Set an EditText view to get user input
			final EditText input = new EditText(SellActivity.cont);
			alert.setView(input);
			input.setSelectAllOnFocus(true);
			input.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input.setText("" + itemQty);
			alert.setPositiveButton("Add",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int whichButton) {
					double enteredQty = 0;
					String edtqty = input.getText().toString().trim();
					if (edtqty.length() > 0) {
						try {
							enteredQty = Double.parseDouble(edtqty);
						} catch (Exception e) {
							Toast.makeText(SellActivity.cont,"You Enter Invalid Formate!!!",Toast.LENGTH_LONG).show();
						}
						if(enteredQty>0) {
							itemQty=enteredQty;
							keyLayout.setBackgroundResource(R.drawable.quickpressed);
							// The price test happens on confirmation, so the prices passed when
							// the prompt opened decide the price even if other taps ran meanwhile.
							// For example, a charged price of 3.0 with a reference price of 2.0
							// stores those two, while 0 stores the catalog unit price twice.
							if(chargedPrice<=0) {
								itemPrice = 1 * product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
								pricemain = 1 * product.getPrdRetailPrice() / Double.parseDouble(product.getBase());
							}else{
								itemPrice = chargedPrice;
								pricemain = mainPrice;
							}
							double total = itemQty* itemPrice;
							double tax = product.getPrdTaxRate();
							double taxtot = Math.floor((total *tax)) / 100;
							qtyText.setText("" +itemQty);
							totalText.setText(""+ SellActivity.formatter.format(total));
							// The update-or-append block follows the same rules as the other
							// paths. The first line matching the key label, ignoring case, is
							// updated and the listener returns before refreshTotal and dismiss.
							// Otherwise a new line is appended, the totals are refreshed and the
							// dialog is dismissed.
							if (SellActivity.sbsidlist.size() > 0) {
								for (int i = 0; i < SellActivity.sbsidlist.size(); i++) {
									SellActivity.sbsid = SellActivity.sbsidlist.get(i);
									if (SellActivity.sbsid.getSbItemshortName().equalsIgnoreCase(btnname)) {
										SellActivity.sbsid.setSbItemQty(itemQty);
										SellActivity.sbsid.setSbItemTotalPrice(total);
										SellActivity.sbsid.setSbItemPrice(itemPrice);
										SellActivity.sbsid.setPricemain(pricemain);
										SellActivity.sbsid.setSbItemTaxTotal(taxtot);
										SellActivity.loadListview();
										SellActivity.quickadd.notifyDataSetChanged();
										return;
									}
								}
								SellActivity.sbsid = new StockBeanSellItemDetail();
								SellActivity.sbsid.setSbItemQty(itemQty);
								SellActivity.sbsid.setSbItemprid((int) product.getId());
								SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
								SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
								SellActivity.sbsid.setItemcode(""+ product.getIdprd());
								if (product.getCategoryType() != null) {
									SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
								}
								if (product.getBaseUnitType() != null) {
									SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
								}
								SellActivity.sbsid.setSbItemPrice(itemPrice);
								SellActivity.sbsid.setPricemain(pricemain);
								SellActivity.sbsid.setSbItemTotalPrice(total);
								SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
								SellActivity.sbsid.setSbItemTaxTotal(taxtot);
								SellActivity.sbsidlist.add(SellActivity.sbsid);
								SellActivity.loadListview();
								SellActivity.quickadd.notifyDataSetChanged();
							} else {
								SellActivity.sbsid = new StockBeanSellItemDetail();
								SellActivity.sbsid.setSbItemQty(itemQty);
								SellActivity.sbsid.setSbItemprid((int) product.getId());
								SellActivity.sbsid.setSbItemshortName(product.getPrdShortName());
								SellActivity.sbsid.setSbItemLongName(product.getPrdLongName());
								SellActivity.sbsid.setItemcode(""+ product.getIdprd());
								if (product.getCategoryType() != null) {
									SellActivity.sbsid.setCategoryName(product.getCategoryType().getCategoryName());
								}
								if (product.getBaseUnitType() != null) {
									SellActivity.sbsid.setBaseunitName(product.getBaseUnitType().getBaseUnitName());
								}
								SellActivity.sbsid.setSbItemPrice(itemPrice);
								SellActivity.sbsid.setPricemain(pricemain);
								SellActivity.sbsid.setSbItemTotalPrice(total);
								SellActivity.sbsid.setSbItemTax(product.getPrdTaxRate());
								SellActivity.sbsid.setSbItemTaxTotal(taxtot);
								SellActivity.sbsidlist.add(SellActivity.sbsid);
								SellActivity.loadListview();
							}
							SellActivity.refreshTotal();
							SellActivity.quickadd.notifyDataSetChanged();
							dialog.dismiss();
						}else{
							Toast.makeText(SellActivity.cont,"Qantity can not be 0. You have to clear Item for 0 Qantity. Press X button to clear.",Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(SellActivity.cont,	"Qantity Field can not be blank.",	Toast.LENGTH_LONG).show();
					}
				}
			});
			alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int whichButton) {
					dialog.dismiss();
				}
			});
			alert.show();
		}

}
}
