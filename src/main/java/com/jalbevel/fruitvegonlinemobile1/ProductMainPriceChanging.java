/*
 * Lists every product for price editing and narrows the list by product id, name or both. Static
 * fields share state with PrdprcchgListAdapter. contprchg is the context its dialogs and
 * DaoService calls use, formatter prints prices, and adapterprdprcchg is the adapter redrawn after
 * a save. onCreate builds the layout and search buttons. Each onStart reloads all products into a
 * new adapter, and searches go to that adapter's filter as an "id#name" string.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class ProductMainPriceChanging extends PocketClinicalBaseActivity
{
	
	static Context contprchg;

	protected static PrdprcchgListAdapter adapterprdprcchg;

	private static ListView lvprddisplistprc;

	protected static List<Product> productsprchg;
	
	private EditText edtprdidchgprc, edtprdcustnamechgprc;

	private Button btnprdclearnamechgprc, btnprdsearchcustchgprc;
	
	private LinearLayout prdMain;
	
	static String currsymbllll = "";

	/**
	 * Two decimal places and at least one integer digit, so 0.5 prints as 0.50 and 12 as 12.00.
	 */
	protected static NumberFormat formatter = new DecimalFormat("#0.00"); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		prdMain = (LinearLayout) layoutInflater.inflate(R.layout.productspriceeditlist, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		prdMain.setLayoutParams(params);

		dataContainer.addView(prdMain);
		
		
		// Set before onStart calls loadlistproducts, because that method and the adapter's dialogs
		// read it.
		contprchg = this;
		DaoService.getInstance(this);
	
		lvprddisplistprc=(ListView)prdMain.findViewById(R.id.lvprddisplist);
		
		AppSetting appSett = (AppSetting) DaoService.getInstance(contprchg).executeService(
				"AppSetting", "get", new BaseEntity(1L), null);
						
		// String concatenation turns the currency into text, and a null currency becomes "null".
		currsymbllll=appSett.getCurrency()+"";
				
				btnprdclearnamechgprc = (Button) prdMain.findViewById(R.id.btnprdclearnamechgprc);
				edtprdidchgprc = (EditText) prdMain.findViewById(R.id.edtprdidchgprc);
		edtprdcustnamechgprc = (EditText) prdMain.findViewById(R.id.edtprdcustnamechgprc);
				btnprdsearchcustchgprc = (Button) prdMain.findViewById(R.id.btnprdsearchcustchgprc);

					btnprdclearnamechgprc.setOnClickListener(new View.OnClickListener() 
					{				
						@Override
						public void onClick(View arg0) 
						{			
							// Clearing both fields and reloading installs a new adapter with the
							// full list, which drops any active search.
							edtprdidchgprc.setText("");
							edtprdcustnamechgprc.setText("");
							
							loadlistproducts();
						}
					});

					btnprdsearchcustchgprc.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							String searchId = edtprdidchgprc.getText().toString().trim();
							String searchName = edtprdcustnamechgprc.getText().toString().trim();
							
							// filter text is "id#name", "-" marks an empty field
							if ((searchId.length() <= 0) && (searchName.length() <= 0))
							{
								Toast.makeText(ProductMainPriceChanging.this,
										"Atleast one field must to Search.", Toast.LENGTH_LONG).show();
							}
							else if ((searchId.length() <= 0) && (searchName.length() > 0))
							{
								// Name "apple" alone gives "-#apple", id 12 alone gives "12#-",
								// and both give "12#apple".
								String fnlsrch = "-" + "#" + searchName;

								adapterprdprcchg.getFilter().filter(fnlsrch);

							} 
							else if ((searchId.length() > 0) && (searchName.length() <= 0))
							{
								String fnlsrch = searchId + "#" + "-";

								adapterprdprcchg.getFilter().filter(fnlsrch);

							} 
							else if ((searchId.length() > 0) && (searchName.length() > 0))
							{
								String fnlsrch = searchId + "#" + searchName;

								adapterprdprcchg.getFilter().filter(fnlsrch);

							}
							
						}
					});
						
	}

	

	@Override
	public void onBackPressed()
	{
		// super already finishes the activity, and ProductMain is then started so that going back
		// lands there.
		super.onBackPressed();
		
		finish();
		Intent productMainIntent = new Intent(ProductMainPriceChanging.this,
				ProductMain.class);
		startActivity(productMainIntent);
	}


	@Override
	protected void onStart() 
	{
		super.onStart();

		loadlistproducts();

	}

	private void loadlistproducts()
	{

		// The product count is read first and passed as the maximum record count, so find is asked
		// for as many products as exist.
		long itemcount = (Long) DaoService.getInstance(contprchg).executeService(
				"Product", "count", new Product(), null);
		
		ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);

		productsprchg = (List) DaoService.getInstance(contprchg).executeService(
				"Product", "find", new Product(), countitem);

		// The same list is passed as both the shown list and the full list, so an empty search
		// restores exactly what was loaded. Each load builds a new adapter.
		adapterprdprcchg = new PrdprcchgListAdapter(contprchg, productsprchg,
				productsprchg);
		lvprddisplistprc.setAdapter(adapterprdprcchg);
		adapterprdprcchg.notifyDataSetChanged();
		
	}
	

}
