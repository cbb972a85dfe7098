package com.jalbevel.fruitvegonlinemobile1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.util.List;

/**
 * Grid adapter for the purchase screen's quick keys, the purchase twin of QuickKeysAdapter. The
 * three lists are read at the same position: dataQuickKeys supplies the label and the row count,
 * imageQuickKeys the image path and productslist the product. A click opens the purchase dialog for
 * quantity and purchase price. Cart lines live in PurchaseActivity.sbsidlistpp and are matched to a
 * key by the product's short name, ignoring case.
 */
class QuickKeysAdapterPP extends BaseAdapter {
	private List<String> dataQuickKeys;
	private List<Product> productslist;
	private LayoutInflater inflater;
	private List<String> imageQuickKeys;

	public QuickKeysAdapterPP(Context context, List<String> keyLabels, List<String> dataimg, List<Product> products) {
		dataQuickKeys = keyLabels;
		imageQuickKeys = dataimg;
		productslist = products;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public static class ViewHolder {
		private ImageView imgview;
		private TextView txtview;
		public TextView txtqkqty, txtqkbaseunit, txtqkbtntotal;
		public Button btnqkcleare;
		public LinearLayout linlaimage, linlaymainqk;
	}

	/**
	 * Binds one key: the image, the label and, when the product is in the cart, its quantity and
	 * line total on a pressed background.
	 */
	@Override
	public View getView(final int poss, View view, ViewGroup parent) {
		View rowView = view;
		final ViewHolder holder;
		if (view == null) {
			rowView = inflater.inflate(R.layout.gridimagetextpurchase, parent, false);
			holder = new ViewHolder();
			holder.imgview = (ImageView) rowView.findViewById(R.id.imgGrid);
			holder.linlaimage = (LinearLayout) rowView.findViewById(R.id.linlaimage);
			holder.linlaymainqk = (LinearLayout) rowView.findViewById(R.id.linlaymainqk);
			holder.txtview = (TextView) rowView.findViewById(R.id.txtTitle);
			holder.txtqkqty = (TextView) rowView.findViewById(R.id.txtqkqty);
			holder.txtqkbaseunit = (TextView) rowView.findViewById(R.id.txtqkbaseunit);
			holder.txtqkbtntotal = (TextView) rowView.findViewById(R.id.txtqkbtntotal);
			holder.btnqkcleare = (Button) rowView.findViewById(R.id.btnqkcleare);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		final Product prd = productslist.get(poss);
		holder.txtview.setText(dataQuickKeys.get(poss));
		try {
			// A path of ten characters or fewer counts as no image, as on the sell screen.
			if (imageQuickKeys.get(poss).length() > 10) {
				holder.imgview.setVisibility(View.VISIBLE);
				holder.imgview.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imageQuickKeys.get(poss)), 180, 180, false));
			} else {
				holder.imgview.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder.imgview.setVisibility(View.GONE);
		}
		holder.txtqkbaseunit.setText("");
		if (prd.getBaseUnitType() != null) {
			holder.txtqkbaseunit.setText(" " + prd.getBaseUnitType().getBaseUnitName());
		}
		double qty = 0, ttl = 0;
		for (int j = 0; j < PurchaseActivity.sbsidlistpp.size(); j++) {
			PurchaseActivity.sbsidpp = PurchaseActivity.sbsidlistpp.get(j);
			if (PurchaseActivity.sbsidpp.getSbItemshortName().equalsIgnoreCase(prd.getPrdShortName())) {
				qty = PurchaseActivity.sbsidpp.getSbItemQty();
				ttl = PurchaseActivity.sbsidpp.getSbItemTotalPrice();
			}
		}
		holder.txtqkqty.setText("" + qty);
		holder.txtqkbtntotal.setText("" + PurchaseActivity.formatter.format(ttl));
		if (qty > 0) {
			holder.linlaymainqk.setBackgroundResource(R.drawable.quickpressed);
		} else {
			holder.linlaymainqk.setBackgroundResource(R.drawable.quicknormal);
		}
		// Takes the product off the cart.
		holder.btnqkcleare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = PurchaseActivity.sbsidlistpp.size() - 1; i >= 0; i--) {
					PurchaseActivity.sbsidpp = PurchaseActivity.sbsidlistpp.get(i);
					if (PurchaseActivity.sbsidpp.getSbItemshortName().equalsIgnoreCase(prd.getPrdShortName())) {
						PurchaseActivity.sbsidlistpp.remove(i);
					}
				}
				PurchaseActivity.loadListview();
				PurchaseActivity.refreshTotal();
				PurchaseActivity.quickKeysAdapter.notifyDataSetChanged();
			}
		});
		View.OnClickListener openDialog = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				purchaseDialog(prd);
			}
		};
		holder.linlaimage.setOnClickListener(openDialog);
		holder.linlaymainqk.setOnClickListener(openDialog);
		return rowView;
	}

	/**
	 * Asks for the purchase price per unit and the quantity. A product already in the cart opens
	 * with its line's figures, and saving replaces them; otherwise a new cart line is added.
	 */
	private void purchaseDialog(final Product prd) {
		final Dialog dialog = new Dialog(PurchaseActivity.cont);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.purchasedialog);
		dialog.getWindow().setLayout(
				android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		TextView txtproductname = (TextView) dialog.findViewById(R.id.txtproductname);
		TextView txtproductbaseunit = (TextView) dialog.findViewById(R.id.txtproductbaseunit);
		final EditText txtproductperprice = (EditText) dialog.findViewById(R.id.txtproductperprice);
		final EditText txtproductttlqty = (EditText) dialog.findViewById(R.id.txtproductttlqty);
		final TextView txtproductttlprice = (TextView) dialog.findViewById(R.id.txtproductttlprice);
		Button btnpurchaseok = (Button) dialog.findViewById(R.id.btnpurchaseok);
		Button btnpurchasecancel = (Button) dialog.findViewById(R.id.btnpurchasecancel);

		final String nam = prd.getPrdShortName();
		final String baseunit = prd.getBaseUnitType() != null ? prd.getBaseUnitType().getBaseUnitName() : "";
		txtproductname.setText(nam);
		txtproductbaseunit.setText(baseunit);
		for (int i = 0; i < PurchaseActivity.sbsidlistpp.size(); i++) {
			PurchaseActivity.sbsidpp = PurchaseActivity.sbsidlistpp.get(i);
			if (PurchaseActivity.sbsidpp.getSbItemshortName().equalsIgnoreCase(nam)) {
				txtproductperprice.setText("" + PurchaseActivity.sbsidpp.getSbItemPrice());
				txtproductttlqty.setText("" + PurchaseActivity.sbsidpp.getSbItemQty());
			}
		}
		// The total follows the two fields as they are typed; text that does not parse shows 0.00.
		TextWatcher totalWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				double ttl = 0;
				try {
					ttl = Double.parseDouble(txtproductperprice.getText().toString().trim())
							* Double.parseDouble(txtproductttlqty.getText().toString().trim());
				} catch (Exception e) {
				}
				txtproductttlprice.setText(PurchaseActivity.formatter.format(ttl));
			}
		};
		txtproductperprice.addTextChangedListener(totalWatcher);
		txtproductttlqty.addTextChangedListener(totalWatcher);
		totalWatcher.afterTextChanged(null);

		btnpurchaseok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String edtqty = txtproductttlqty.getText().toString().trim();
				String edtprc = txtproductperprice.getText().toString().trim();
				if (edtqty.length() <= 0) {
					Toast.makeText(PurchaseActivity.cont, "Qantity Field can not be blank.", Toast.LENGTH_LONG).show();
					return;
				}
				if (edtprc.length() <= 0) {
					Toast.makeText(PurchaseActivity.cont, "Price Field can not be blank.", Toast.LENGTH_LONG).show();
					return;
				}
				double enteredQty = 0, enteredPrice = 0;
				try {
					enteredQty = Double.parseDouble(edtqty);
					enteredPrice = Double.parseDouble(edtprc);
				} catch (Exception e) {
					Toast.makeText(PurchaseActivity.cont, "You Enter Invalid Formate!!!", Toast.LENGTH_LONG).show();
					return;
				}
				if (enteredQty <= 0 || enteredPrice <= 0) {
					Toast.makeText(PurchaseActivity.cont, "Qantity and Price can not be 0.", Toast.LENGTH_LONG).show();
					return;
				}
				double total = enteredQty * enteredPrice;
				// The first matching line takes the new figures; without one a new line is added.
				boolean found = false;
				for (int i = 0; i < PurchaseActivity.sbsidlistpp.size() && !found; i++) {
					PurchaseActivity.sbsidpp = PurchaseActivity.sbsidlistpp.get(i);
					if (PurchaseActivity.sbsidpp.getSbItemshortName().equalsIgnoreCase(nam)) {
						PurchaseActivity.sbsidpp.setSbItemQty(enteredQty);
						PurchaseActivity.sbsidpp.setSbItemPrice(enteredPrice);
						PurchaseActivity.sbsidpp.setSbItemTotalPrice(total);
						found = true;
					}
				}
				if (!found) {
					// The id is the stored product id, which opening stock rows also carry, and
					// the category name must not be null, since the pay step reads its length.
					PurchaseActivity.sbsidpp = new StockBeanPurchaseItemDetail();
					PurchaseActivity.sbsidpp.setSbItemId((int) prd.getId());
					PurchaseActivity.sbsidpp.setSbItemshortName(nam);
					PurchaseActivity.sbsidpp.setSbItemLongName(prd.getPrdLongName());
					PurchaseActivity.sbsidpp.setCategoryName(prd.getCategoryType() != null ? prd.getCategoryType().getCategoryName() : "");
					PurchaseActivity.sbsidpp.setSbbaseunit(baseunit);
					PurchaseActivity.sbsidpp.setSbItemQty(enteredQty);
					PurchaseActivity.sbsidpp.setSbItemPrice(enteredPrice);
					PurchaseActivity.sbsidpp.setSbItemTotalPrice(total);
					PurchaseActivity.sbsidlistpp.add(PurchaseActivity.sbsidpp);
				}
				PurchaseActivity.loadListview();
				PurchaseActivity.refreshTotal();
				PurchaseActivity.quickKeysAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		btnpurchasecancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
