/*
 * Runs a purchase-entry screen: it inflates a layout into the base activity's container, fills a
 * category spinner and a vendor spinner through DaoService, and shows the selected category's
 * products as a grid of quick keys through QuickKeysAdapterPP. Chosen items are kept in the static
 * list sbsidlistpp, which PrdPurchaseListAdapter displays and refreshTotal sums into sbtotpp and
 * the total label. The pay button stores a Purchase, then for each item raises the matching
 * OpenStock closing balance, adds a Ladger row and saves a PurchaseProduct, and finally clears the
 * list. Most views and lists are static so the static helpers can reach them without an instance,
 * which means onCreate must bind them before any helper runs.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Ladger;
import com.jalbevel.fruitvegonlinemobile1.model.OpenStock;
import com.jalbevel.fruitvegonlinemobile1.model.Product;
import com.jalbevel.fruitvegonlinemobile1.model.Purchase;
import com.jalbevel.fruitvegonlinemobile1.model.PurchaseProduct;
import com.jalbevel.fruitvegonlinemobile1.model.Vendor;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseActivity extends PocketClinicalBaseActivity {
	/**
	 * Products of the current category from the last viewQuickKeys lookup; they are handed to
	 * QuickKeysAdapterPP with prdTitles and prdImagePaths, which are built in the same order.
	 */
	private static List<Product> products;
	private static ListView lvprdcurrentsell;
	private static PrdPurchaseListAdapter adapterprdsellpp;
	private static TextView txttotal;
	static Context cont;
	private static GridView gridViewQuickKeys;
	private Button btnprevpage, btnnextpage;
	/**
	 * Public; this class only resets it to 0, in onCreate and in clearSellItem.
	 */
	public static int counter = 0;
	/**
	 * Maps each category name shown in the spinner to its Category row; loadCategory fills it and
	 * viewQuickKeys uses it to turn the spinner text into a search bean. Entries are only added or
	 * overwritten, so a repeated name keeps the last row loaded.
	 */
	public static Map<String, Category> categoryMap = new HashMap<String, Category>();
	static QuickKeysAdapterPP quickKeysAdapter;
	private Button btnsellpay, btnsellclear;
	private static Spinner spinsellcategory;
	private ArrayAdapter<String> adaptersellcategory;
	private LinearLayout sellLayout;
	private Button btnaddvendor;
	private static Spinner spinvendor;
	private ArrayAdapter<String> adaptervendor;
	private EditText edtpurbillno;
	/**
	 * quickNames and quickImages are rebuilt from prdTitles and prdImagePaths on every grid
	 * refresh, and all four lists share one index per product.
	 */
	static List<String> quickNames = new ArrayList<String>();
	static List<String> quickImages = new ArrayList<String>();
	static List<String> prdTitles = new ArrayList<String>();
	static List<String> prdImagePaths = new ArrayList<String>();
	/**
	 * Two decimals with at least one integer digit, e.g. 12.5 is shown as "12.50" and 0 as "0.00".
	 */
	protected static NumberFormat formatter = new DecimalFormat("#0.00");
	/**
	 * Items of the purchase being built: loadListview hands this list to PrdPurchaseListAdapter,
	 * refreshTotal sums it, the pay handler saves it and clearSellItem empties it.
	 */
	static List<StockBeanPurchaseItemDetail> sbsidlistpp = new ArrayList<StockBeanPurchaseItemDetail>();
	/**
	 * Reassigned by refreshTotal and the pay loop to each item they visit, so after either one
	 * runs it holds the last item of the list.
	 */
	public static StockBeanPurchaseItemDetail sbsidpp = new StockBeanPurchaseItemDetail();
	/**
	 * Replaced with a new object by refreshTotal and clearSellItem; the pay handler stores its
	 * getTot() as the purchase grand total.
	 */
	public static StockBeanTotalPP sbtotpp = new StockBeanTotalPP();
	protected Category catgry;
	/**
	 * Set by the pay handler to the stored Vendor matching the spinner's name, or to a Vendor
	 * holding only that name when the lookup finds none.
	 */
	protected Vendor vendpp;
	/**
	 * Backs the vendor spinner; loadVendor clears and refills it, and the add-vendor dialog checks
	 * new names against it.
	 */
	private List<String> vendname = new ArrayList<String>();
	protected PurchaseProduct purchaseProduct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("on create");
		// Permits every operation on the main thread, so the synchronous DaoService calls made
		// from the listeners below are not flagged by the thread policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sellLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.purchaselandscape, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		sellLayout.setLayoutParams(params);
		dataContainer.addView(sellLayout);
		// cont has to be set before any DaoService call or static helper, since they all use it as
		// their Context.
		cont = this;

		DaoService.getInstance(PurchaseActivity.this);
		spinvendor = (Spinner) sellLayout.findViewById(R.id.spinvendor);
		btnaddvendor = (Button) sellLayout.findViewById(R.id.btnaddvendor);
		edtpurbillno = (EditText) sellLayout.findViewById(R.id.edtpurbillno);
		spinsellcategory = (Spinner) sellLayout
				.findViewById(R.id.spinsellcategory);

		btnprevpage = (Button) sellLayout.findViewById(R.id.btnprevpage);
		// The previous and next listeners read spinsellcategory when clicked, so the spinner is
		// bound before them.
		previousCategory(btnprevpage);

		btnnextpage = (Button) sellLayout.findViewById(R.id.btnnextpage);
		nextCategory(btnnextpage);

		counter = 0;
		btnsellpay = (Button) sellLayout.findViewById(R.id.btnsellpay);
		btnsellclear = (Button) sellLayout.findViewById(R.id.btnsellclear);
		gridViewQuickKeys = (GridView) sellLayout
				.findViewById(R.id.gridViewQuickKeys);
		txttotal = (TextView) sellLayout.findViewById(R.id.txttotal);

		// loadCategory fills the spinner and categoryMap, which the selection listener from
		// otherMethod and viewQuickKeys depend on; lvprdcurrentsell is found before loadListview
		// sets its adapter.
		loadCategory(spinsellcategory);
		loadVendor(spinvendor);
		otherMethod();
		lvprdcurrentsell = (ListView) sellLayout
				.findViewById(R.id.lvprdcurrentsell);
		loadListview();
		payBillMethod(btnsellpay);

		// Keeps the soft keyboard hidden when the screen opens, even though the bill-number field
		// can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Opens a non-cancelable dialog for a new vendor; save validates the fields, rejects a
		// name already in vendname, inserts the vendor and reloads the spinner. On any rejection
		// the dialog stays open.
		btnaddvendor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Click by OnClickQuickKeys=========");
				final Dialog vendorDialog = new Dialog(cont);
				vendorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				vendorDialog.setContentView(R.layout.addvendordialog);
				vendorDialog.getWindow().setLayout(
						android.view.WindowManager.LayoutParams.MATCH_PARENT,
						android.view.WindowManager.LayoutParams.WRAP_CONTENT);
				final EditText txtvendorname = (EditText) vendorDialog
						.findViewById(R.id.txtvendorname);
				final EditText txtvendormobile = (EditText) vendorDialog
						.findViewById(R.id.txtvendormobile);
				final EditText txtvendoraddress = (EditText) vendorDialog
						.findViewById(R.id.txtvendoraddress);

				vendorDialog.setCancelable(false);
				Button btnvendorsave = (Button) vendorDialog
						.findViewById(R.id.btnvendorsave);
				Button btnvendorcancel = (Button) vendorDialog
						.findViewById(R.id.btnvendorcancel);

				btnvendorsave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String edtvnm = txtvendorname.getText().toString()
								.trim();
						String edtvmob = txtvendormobile.getText().toString()
								.trim();
						String edtvadd = txtvendoraddress.getText().toString()
								.trim();
						DaoService daoService = DaoService
								.getInstance(PurchaseActivity.cont);

						// Only lengths are checked after trimming: the name must be non-empty and
						// the mobile exactly 10 characters, digits or not; a 9-character mobile
						// shows the toast and keeps the dialog open.
						if (edtvnm.length() <= 0) {
							Toast.makeText(PurchaseActivity.cont,
									"You Enter Invalid Vendor Name!!!",
									Toast.LENGTH_LONG).show();
						} else if (edtvmob.length() != 10) {
							Toast.makeText(PurchaseActivity.cont,
									"You Enter Invalid Vendor Mobile!!!",
									Toast.LENGTH_LONG).show();
						} else {
							if (edtvadd.length() <= 0) {
								// An empty address is stored as the text "NA".
								edtvadd = "NA";
							}

							// The duplicate test is exact String equality against the names last
							// loaded, so "Green Farm" is rejected when it exists while "green
							// farm" is accepted.
							if (vendname.size() > 0) {
								// DB contains some vendors
								// check duplication
								if (vendname.contains(edtvnm)) {
									// duplicate condition
									Toast.makeText(
											PurchaseActivity.cont,
											"Vendor Name already exist!!! Please change Vendor Name.",
											Toast.LENGTH_LONG).show();
									return;
								} else {
									// if not available than save new one
									Vendor vendor = new Vendor();
									vendor.setVendNamenew(edtvnm);
									vendor.setVendMobilenew(edtvmob);
									vendor.setVendaddressnew(edtvadd);
									daoService.executeService("Vendor",
											"insert", vendor, null);

								}

							} else {
								// no any vendor available

								// than save new vendor

								Vendor vendor = new Vendor();
								vendor.setVendNamenew(edtvnm);
								vendor.setVendMobilenew(edtvmob);
								vendor.setVendaddressnew(edtvadd);
								daoService.executeService("Vendor", "insert",
										vendor, null);

							}
							// The spinner is reloaded so the new vendor appears; the dialog is
							// dismissed only on this successful path.
							loadVendor(spinvendor);
							vendorDialog.dismiss();

						}

					}

				});

				btnvendorcancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						vendorDialog.dismiss();
					}
				});
				vendorDialog.show();
			}
		});

	}

	/**
	 * Counts Vendor rows first and passes that count as maxrecord, so the find returns every
	 * vendor. It then refills vendname in query order and sets a new adapter over it on the given
	 * spinner.
	 */
	private void loadVendor(Spinner vendorSpinner) {
		DaoService daoService = DaoService.getInstance(PurchaseActivity.cont);

		long itemcount = (Long) daoService.executeService("Vendor", "count",
				new Vendor(), null);
		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);

		List<Vendor> cat = (List<Vendor>) daoService.executeService("Vendor",
				"find", new Vendor(), countitem);

		vendname.clear();
		for (Vendor brl : cat) {
			vendname.add(brl.getVendNamenew());
		}

		adaptervendor = new ArrayAdapter<String>(PurchaseActivity.cont,
				R.layout.custom_spinner_list, vendname);
		adaptervendor.setDropDownViewResource(R.layout.customer_spinner);
		vendorSpinner.setAdapter(adaptervendor);
		adaptervendor.notifyDataSetChanged();

	}

	/**
	 * The back key finishes the activity, sends the task to the background and is reported as
	 * handled; every other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			moveTaskToBack(true);
			return true;
		}
		return false;
	}

	/**
	 * Each click moves the category spinner one position back and reloads the quick keys, hiding
	 * this button at position 0. E.g. at position 1 a click selects 0, reloads, then hides the
	 * button; at 0 a click only hides it. The next button is always made visible again.
	 */
	private void previousCategory(Button prevButton) {
		final Button nb = prevButton;
		prevButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnnextpage.setVisibility(View.VISIBLE);
				nb.setVisibility(View.VISIBLE);

				int sel = spinsellcategory.getSelectedItemPosition();
				if (sel <= 0) {
					nb.setVisibility(View.INVISIBLE);
				} else {
					sel = sel - 1;
					spinsellcategory.setSelection(sel);
					viewQuickKeys();

					if (sel <= 0) {
						nb.setVisibility(View.INVISIBLE);
					}
				}

			}
		});

	}

	/**
	 * Mirror of previousCategory: with 4 categories ttlsel is 3, so from position 2 a click
	 * selects 3, reloads and hides this button. With an empty spinner the position is -1 and
	 * ttlsel is -1, so the button is simply hidden.
	 */
	private void nextCategory(Button nextButton) {
		final Button nb = nextButton;
		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				nb.setVisibility(View.VISIBLE);
				btnprevpage.setVisibility(View.VISIBLE);

				int sel = spinsellcategory.getSelectedItemPosition();
				int ttlsel = spinsellcategory.getCount() - 1;
				if (sel >= ttlsel) {
					nb.setVisibility(View.INVISIBLE);
				} else {
					sel = sel + 1;
					spinsellcategory.setSelection(sel);
					viewQuickKeys();

					if (sel >= ttlsel) {
						nb.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

	}

	/**
	 * The pay handler validates that items exist, stores the Purchase, updates stock and ledger
	 * per item, saves each PurchaseProduct and clears the screen.
	 */
	private void payBillMethod(Button payButton) {
		payButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					// With no items an alert is shown and nothing is stored.
					if (sbsidlistpp.size() <= 0) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								PurchaseActivity.cont);
						alert.setTitle("Sorry!!!");
						alert.setMessage("There is no any Item for Sell.");
						alert.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								});
						alert.show();

					} else {

						Purchase purchase = new Purchase();

						Calendar c = Calendar.getInstance();
						// Formatting to minutes and parsing back drops seconds and milliseconds,
						// e.g. 14:05:37.250 becomes 14:05:00.000; if parsing fails billdate stays
						// null.
						SimpleDateFormat df = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm");
						String formattedDate = df.format(c.getTime());
						Date billdate = null;
						try {
							billdate = df.parse(formattedDate);
						} catch (ParseException e2) {
							e2.printStackTrace();
						}

						String pbillnostr = edtpurbillno.getText().toString()
								.trim();
						// A blank bill number gives 0, and so does one that parseInt rejects, e.g.
						// "A12" or "99999999999" (beyond int range), because the catch leaves the
						// 0 in place.
						int pbillno = 0;
						if (pbillnostr.length() <= 0) {
							pbillno = 0;
						} else {
							try {
								pbillno = Integer.parseInt(pbillnostr);
							} catch (Exception e) {
							}
						}

						purchase.setBillidp(pbillno);
						// Uses the total last computed by refreshTotal, not a fresh sum of
						// sbsidlistpp.
						purchase.setGrandTotalp(sbtotpp.getTot());
						purchase.setPaymentDatep(billdate);

						// The vendor name is resolved to its stored row by a find that is bounded
						// by the vendor count.
						String vend_category = spinvendor.getSelectedItem().toString();
						if (vend_category.length() > 0) {
							DaoService daoService = DaoService
									.getInstance(PurchaseActivity.cont);
							long itemcount = (Long) daoService.executeService(
									"Vendor", "count", new Vendor(), null);
							ExtraParams countitem = new ExtraParams();
							countitem.setMaxrecord(itemcount);
							vendpp = new Vendor();
							vendpp.setVendNamenew(vend_category);

							List<Vendor> prdTypes = (List<Vendor>) daoService
									.executeService("Vendor", "find", vendpp,
											countitem);
							if (prdTypes.size() > 0) {
								vendpp = prdTypes.get(0);
							}
						}

						purchase.setVendorForeignp(vendpp);

						DaoService daoService = DaoService
								.getInstance(PurchaseActivity.cont);
						// The purchase is inserted before its items so that each PurchaseProduct
						// and ledger row can refer to it through purchase.
						daoService.executeService("Purchase", "insert",
								purchase, null);

						// The same ExtraParams variable is reused for the stock and category
						// lookups of every item.
						ExtraParams countitem = null;

						for (int i = 0; i < sbsidlistpp.size(); i++) {

							purchaseProduct = new PurchaseProduct();
							sbsidpp = sbsidlistpp.get(i);

							// a failure while updating stock or ledger is reported; the item is still saved
							try {
								long itemcount = (Long) daoService.executeService(
										"OpenStock", "count", new OpenStock(), null);
								countitem = new ExtraParams();
								countitem.setMaxrecord(itemcount);
								OpenStock searchHistoryBean = new OpenStock();
								searchHistoryBean.setOsprid(sbsidpp.getSbItemId());
								searchHistoryBean.setOsprname(sbsidpp
										.getSbItemshortName());
								List<OpenStock> openStocks = (List<OpenStock>) daoService
										.executeService("OpenStock", "find",
												searchHistoryBean, countitem);

								// The find matches on id and short name, and only rows whose
								// osprid equals the item's id are changed. E.g. closing balance
								// 20.0 plus quantity 5.5 gives 25.5, and the ledger row records
								// open 20.0, plus 5.5, minus 0.0 and close 25.5.
								if(openStocks.size()>0){
									for (int j = 0; j < openStocks.size(); j++) {

										OpenStock os = openStocks.get(j);
										double oscl = os.getOsclosebal();
										double fnlclsbal = 0;
										int osidpr = os.getOsprid();

										if (osidpr == sbsidpp.getSbItemId()) {
											BaseUnit bsunt = os.getOsproductForeign().getBaseUnitType();
											fnlclsbal = oscl + sbsidpp.getSbItemQty();
											os.setOsclosebal(fnlclsbal);
											DaoService stockDao = DaoService.getInstance(ProductMain.cont);
											stockDao.executeService("OpenStock", "update", os, null);

											Ladger ldgr = new Ladger();
											ldgr.setLadgerDate(billdate);
											ldgr.setLadgertype("Purchase");
											ldgr.setLadgerprid(sbsidpp.getSbItemId());
											ldgr.setLadgerprname(sbsidpp.getSbItemshortName());
											// The ledger row holds the purchase's id as text in
											// docautono and the bill number in docno, which is "0"
											// when the field was blank or invalid.
											ldgr.setDocautono(purchase.getId() + "");
											ldgr.setDocno(pbillno + "");
											ldgr.setQtyplus(sbsidpp.getSbItemQty());
											ldgr.setQtyminus(0.0);
											ldgr.setLdopenbal(oscl);
											ldgr.setLdclosebal(fnlclsbal);
											ldgr.setLbaseunitForeign(bsunt);


											DaoService.getInstance(PurchaseActivity.cont).executeService("Ladger", "insert",
													ldgr, null);
										}
									}
								}
							} catch (Exception e1) {
								e1.printStackTrace();
								Toast.makeText(PurchaseActivity.cont, "Stock could not be updated for "
										+ sbsidpp.getSbItemshortName() + ".", Toast.LENGTH_LONG).show();
							}


							purchaseProduct.setPpitmidd(sbsidpp.getSbItemId());
							purchaseProduct.setPitmbaseunt(sbsidpp.getSbbaseunit());
							purchaseProduct.setPitemName(sbsidpp.getSbItemshortName());
							purchaseProduct.setPitemLongName(sbsidpp.getSbItemLongName());
							purchaseProduct.setPitemQty(sbsidpp.getSbItemQty());
							purchaseProduct.setPitemPrice(sbsidpp.getSbItemPrice());
							purchaseProduct.setPitemTtlPrice(sbsidpp.getSbItemTotalPrice());
							purchaseProduct.setPurchaseForeign(purchase);
							purchaseProduct.setPvendorForeign(vendpp);

							// The item's category name is resolved to its Category row. An empty
							// name leaves catgry as the previous item set it, and a name with no
							// match leaves a Category holding only that name.
							String prd_category = sbsidpp.getCategoryName();
							if (prd_category.length() > 0) {
								DaoService categoryDao = DaoService.getInstance(PurchaseActivity.cont);

								long itemcount = (Long) categoryDao.executeService("Category", "count", new Category(), null);
								countitem = new ExtraParams();
								countitem.setMaxrecord(itemcount);
								catgry = new Category();
								catgry.setCategoryName(prd_category);

								List<Category> prdTypes = (List<Category>) categoryDao.executeService("Category", "find", catgry, countitem);
								if (prdTypes.size() > 0) {
									catgry = prdTypes.get(0);
								}
							}

							purchaseProduct.setPcatForeign(catgry);
							DaoService purchaseProductDao = DaoService.getInstance(PurchaseActivity.cont);
							purchaseProductDao.executeService("PurchaseProduct","insert", purchaseProduct, null);
						}

						// Runs only after every item is saved; it empties the list and zeroes the
						// total.
						clearSellItem();
					}
				} catch (Exception e) {
					// An exception outside the per-item stock block is only printed, so the user
					// sees no message.
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Wires the clear button and the category spinner, whose selection listener reloads the quick
	 * keys and hides the previous or next button at either end of the list.
	 */
	private void otherMethod() {

		btnsellclear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearSellItem();
			}
		});

		spinsellcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				btnprevpage.setVisibility(View.VISIBLE);
				btnnextpage.setVisibility(View.VISIBLE);

				spinsellcategory.setSelection(arg2);

				viewQuickKeys();

				// With 5 categories ttlsel is 4: choosing 0 hides the previous button, choosing 4
				// hides the next one, and a single category hides both.
				int ttlsel = spinsellcategory.getCount() - 1;
				if (arg2 <= 0) {
					btnprevpage.setVisibility(View.INVISIBLE);
				}

				if (arg2 >= ttlsel) {
					btnnextpage.setVisibility(View.INVISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Sums item totals and skips any that are zero or negative, e.g. 12.5, 0 and 7.25 give 19.75,
	 * shown as "19.75"; an empty list shows "0.00". The result is stored in a new
	 * StockBeanTotalPP.
	 */
	static void refreshTotal() {
		double total = 0;

		for (int i = 0; i < sbsidlistpp.size(); i++) {
			double prdttl = 0;
			sbsidpp = sbsidlistpp.get(i);
			prdttl = sbsidpp.getSbItemTotalPrice();

			if (prdttl > 0) {
				total = total + prdttl;
			}
		}
		txttotal.setText(formatter.format(total));
		sbtotpp = new StockBeanTotalPP();
		sbtotpp.setTot(total);
	}

	/**
	 * Empties the items and zeroes sbtotpp; viewQuickKeys then rebuilds the grid and, when a
	 * category is selected, ends in refreshTotal, which writes 0.00 to the label.
	 */
	protected void clearSellItem() {
		sbsidlistpp.clear();
		counter = 0;
		double subtotal = 0;
		sbtotpp = new StockBeanTotalPP();
		sbtotpp.setTot(subtotal);
		viewQuickKeys();
	}

	/**
	 * Inflates a layout again and rebinds the static views and listeners in the same order as
	 * onCreate. The category position is read before the spinner is replaced and applied again
	 * after loadCategory has refilled it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int cat = spinsellcategory.getSelectedItemPosition();

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sellLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.selllandscape, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		sellLayout.setLayoutParams(params);
		dataContainer.addView(sellLayout);

		spinsellcategory = (Spinner) sellLayout
				.findViewById(R.id.spinsellcategory);
		btnprevpage = (Button) sellLayout.findViewById(R.id.btnprevpage);
		previousCategory(btnprevpage);
		btnnextpage = (Button) sellLayout.findViewById(R.id.btnnextpage);
		nextCategory(btnnextpage);
		btnsellpay = (Button) sellLayout.findViewById(R.id.btnsellpay);
		btnsellclear = (Button) sellLayout.findViewById(R.id.btnsellclear);
		gridViewQuickKeys = (GridView) sellLayout
				.findViewById(R.id.gridViewQuickKeys);

		txttotal = (TextView) sellLayout.findViewById(R.id.txttotal);
		lvprdcurrentsell = (ListView) sellLayout
				.findViewById(R.id.lvprdcurrentsell);

		loadCategory(spinsellcategory);
		loadVendor(spinvendor);
		otherMethod();
		spinsellcategory.setSelection(cat);
		loadListview();
		payBillMethod(btnsellpay);
	}

	/**
	 * Needs cont and lvprdcurrentsell to be set; it builds a new PrdPurchaseListAdapter over
	 * sbsidlistpp and keeps it in adapterprdsellpp.
	 */
	static void loadListview() {

		PrdPurchaseListAdapter adapter = new PrdPurchaseListAdapter(cont,
				sbsidlistpp);
		lvprdcurrentsell.setAdapter(adapter);
		adapterprdsellpp = adapter;
		adapterprdsellpp.notifyDataSetChanged();

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("on pause");
	}

	/**
	 * Clears the four quick-key lists, takes the selected category from categoryMap and finds its
	 * products with maxrecord set to the product count. It then records each product's image path
	 * and short name in the same order before refreshQuickKeysGrid rebuilds the grid. A blank
	 * category name shows a toast and leaves the lists empty.
	 */
	static void viewQuickKeys() {
		prdTitles.clear();
		prdImagePaths.clear();
		quickNames.clear();
		quickImages.clear();

		String categoryName = spinsellcategory.getSelectedItem().toString()
				.trim();
		if (categoryName.length() <= 0) {
			Toast.makeText(PurchaseActivity.cont,
					"Sorry!!!\n\nThere is no any Category selected.",
					Toast.LENGTH_LONG).show();
		} else {

			DaoService daoService = DaoService
					.getInstance(PurchaseActivity.cont);
			long itemcount = (Long) daoService.executeService("Product",
					"count", new Product(), null);
			ExtraParams countitem = new ExtraParams();
			countitem.setMaxrecord(itemcount);
			Product searchProductBean = new Product();
			Category searchCategoryBean = categoryMap.get(categoryName);
			searchProductBean.setCategoryType(searchCategoryBean);
			products = (List<Product>) daoService.executeService("Product",
					"find", searchProductBean, countitem);

			for (Product prl : products) {
				String prdimage = prl.getPrdImage();

				// An empty image path is replaced by "No Image" so prdImagePaths, prdTitles and
				// products stay index-aligned.
				if (prdimage.length() > 0) {
					prdImagePaths.add(prdimage);
				} else {
					prdImagePaths.add("No Image");
				}
				prdTitles.add(prl.getPrdShortName());
			}

			refreshQuickKeysGrid();
		}
	}

	/**
	 * Copies the titles and image paths pair by pair, sets a new QuickKeysAdapterPP on the grid
	 * and then refreshes the total. Any exception is swallowed without a message, which skips the
	 * rest of the refresh, including the total.
	 */
	private static void refreshQuickKeysGrid() {
		quickNames.clear();
		quickImages.clear();

		try {

			for (int i = 0; i < prdTitles.size(); i++) {
				String itemname = prdTitles.get(i);
				String prdimg = prdImagePaths.get(i);
				quickImages.add(prdimg);
				quickNames.add(itemname);
			}
			quickKeysAdapter = new QuickKeysAdapterPP(cont, quickNames, quickImages,
					products);
			gridViewQuickKeys.setAdapter(quickKeysAdapter);
			quickKeysAdapter.notifyDataSetChanged();

			refreshTotal();

		} catch (Exception e) {
		}
	}

	/**
	 * Loads every Category, with maxrecord set to the category count, into a new name list for the
	 * spinner and into categoryMap, so the map holds every name the spinner can show.
	 */
	private void loadCategory(Spinner categorySpinner) {
		DaoService daoService = DaoService.getInstance(PurchaseActivity.cont);

		long itemcount = (Long) daoService.executeService("Category", "count",
				new Category(), null);
		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);

		List<Category> cat = (List<Category>) daoService.executeService(
				"Category", "find", new Category(), countitem);
		List<String> catname = new ArrayList<String>();

		for (Category brl : cat) {
			catname.add(brl.getCategoryName());
			categoryMap.put(brl.getCategoryName(), brl);
		}

		adaptersellcategory = new ArrayAdapter<String>(PurchaseActivity.cont,
				R.layout.custom_spinner_list, catname);
		adaptersellcategory.setDropDownViewResource(R.layout.customer_spinner);
		categorySpinner.setAdapter(adaptersellcategory);
		adaptersellcategory.notifyDataSetChanged();

	}

	/**
	 * super.onBackPressed finishes the activity by default; the extra calls also send the task to
	 * the background, as onKeyDown does.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		moveTaskToBack(true);
	}

}
