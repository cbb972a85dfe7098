/*
 * Shows a form for creating one product record and the dialogs that maintain the base-unit and
 * category lists it picks from. onCreate inflates the form, binds its widgets and attaches click
 * handlers, and onStart fills both spinners from DaoService. Every read and write goes through
 * DaoService.executeService with an entity name and an operation name ("count", "find", "insert",
 * "update"). The save handler reads the form, resolves the selected base unit and category to
 * stored records by name, assigns the next id and inserts the product. The image picker shares the
 * cursor and columnIndex fields with ImageAdapter, which draws the gallery grid from them.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The form is added to dataContainer and built with layoutInflater, neither of which is declared
 * in this class.
 */
public class ProductSetting  extends PocketClinicalBaseActivity {
	private LinearLayout prdSetting;
	private Button btnbrowseimage;
	private Context cont;
	/**
	 * columnIndex and cursor are shared with ImageAdapter. The adapter reads whatever cursor and
	 * column these fields point to at the moment it draws a cell.
	 */
	private int columnIndex;
	private Cursor cursor;
	private EditText edtuploadimage;
	public static NumberFormat formatter = new DecimalFormat("#0.00");
	private ArrayAdapter<String> adapterbaseunit;
	private ArrayAdapter<String> adaptercategory;
	private EditText edtbase;
	private Button btncancel;
	private EditText edtlongname;
	private EditText edtprice;
	private EditText edtshortname;
	private EditText edttaxrate;
	private RadioButton radioButtonServer1;
	private RadioButton radioButtonServer2;
	private RadioButton radioButtonServer3;
	private Button btnaddbaseunit;
	private Button btneditbaseunit;
	private Button btnsave;
	private Spinner spinbaseunit;
	private CheckBox checkBoxeditprice;
	private Button btnaddcategory;
	private Button btneditcategory;
	private Spinner spincategory;
	/**
	 * catgry and bsunit are overwritten by the save, add and edit handlers. Each handler sets them
	 * before use, so no value carries over from one handler to another.
	 */
	private Category catgry;
	private BaseUnit bsunit;	
	/**
	 * A new Product is created on each save click and is filled only after validation passes.
	 */
	protected Product prdList;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The DaoService calls and MediaStore queries in this class run on the UI thread inside
		// click handlers. With permitAll, StrictMode reports no violation for that disk work.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		// The layout is inflated with no parent, so it gets no parent layout params. The next
		// lines give it explicit fill-parent params before it is added to dataContainer.
		prdSetting = (LinearLayout) layoutInflater.inflate(R.layout.productsetting_layout, null);    
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		prdSetting.setLayoutParams(params);		
		dataContainer.addView(prdSetting);	
		
		cont = this;			
		// The returned instance is discarded here. Every later call fetches it again through
		// getInstance(cont).
		DaoService.getInstance(this);
		
		spinbaseunit = (Spinner)prdSetting.findViewById(R.id.spinbaseunit);
		spincategory = (Spinner)prdSetting.findViewById(R.id.spincategory);
		edttaxrate = (EditText)prdSetting.findViewById(R.id.edttaxrate);
		edtshortname = (EditText)prdSetting.findViewById(R.id.edtshortname);
		edtlongname = (EditText)prdSetting.findViewById(R.id.edtlongname);
		radioButtonServer1 = (RadioButton)prdSetting.findViewById(R.id.radioButtonServer1);
		radioButtonServer2 = (RadioButton)prdSetting.findViewById(R.id.radioButtonServer2);
		radioButtonServer3 = (RadioButton)prdSetting.findViewById(R.id.radioButtonServer3);
		checkBoxeditprice = (CheckBox)prdSetting.findViewById(R.id.checkBoxeditprice);
		edtuploadimage = (EditText)prdSetting.findViewById(R.id.edtuploadimage);
		edtprice = (EditText)prdSetting.findViewById(R.id.edtprice);		
		edtbase = (EditText)prdSetting.findViewById(R.id.edtbase);				
		
		//=============================================================================================
		//                                     UNITS
		//=============================================================================================
		
		
		btnaddbaseunit = (Button)prdSetting.findViewById(R.id.btnaddbaseunit);
		// These helpers only attach click listeners. The spinners are empty until onStart calls
		// loadBaseUnit and loadCategory.
		addBaseUnit(btnaddbaseunit);
		
		btneditbaseunit = (Button)prdSetting.findViewById(R.id.btneditbaseunit);
		editBaseUnit(btneditbaseunit);
		
		//=============================================================================================
		//                                     CATEGORY
		//=============================================================================================
		
		
		btnaddcategory = (Button)prdSetting.findViewById(R.id.btnaddcategory);
		addCategory(btnaddcategory);
		
		btneditcategory = (Button)prdSetting.findViewById(R.id.btneditcategory);
		editCategory(btneditcategory);
		
		
		//=============================================================================================
		//                                     BROWSE IMAGE
		//=============================================================================================
		
		
		btnbrowseimage = (Button)prdSetting.findViewById(R.id.btnbrowseimage);
		chooseImageFileButton(btnbrowseimage);
		
		//=============================================================================================
		//                                      BUTTON SAVE
		//=============================================================================================
		
		
		btnsave = (Button)prdSetting.findViewById(R.id.btnsave);
		saveProduct(btnsave);
		
		//=============================================================================================
		//                                    BUTTON CANCEL
		//=============================================================================================
		
		btncancel = (Button)prdSetting.findViewById(R.id.btncancel);
		btncancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() removes this screen before ProductMain is started, so pressing back
				// from ProductMain does not come back to this form.
				finish();
				Intent edit = new Intent(cont, ProductMain.class);
				startActivity(edit);					
			}
		});		
		
		
	}//END ON CREATE METHEAD
	
	
	@Override
	public void onBackPressed() {  
		
		// The default back handling runs first, and then ProductMain is opened the same way as
		// with the cancel button.
		super.onBackPressed();  
			finish();
			Intent intent = new Intent(ProductSetting.this, ProductMain.class);
	    	startActivity(intent);
	    	
	}
	
	
	/**
	 * Attaches the save handler. It reads and rounds the fields, resolves the spinner choices to
	 * stored records, and maps the radio buttons and checkbox to codes. Then it validates and
	 * either flags the empty fields or inserts the product and returns to ProductMain.
	 */
	private void saveProduct(Button saveButton)  {
		saveButton.setOnClickListener(new View.OnClickListener()  {  				
			@Override
			public void onClick(View v)  {
				
				prdList = new Product();
				
				
				String prd_short_name = edtshortname.getText().toString().trim();
				String prd_long_name = edtlongname.getText().toString().trim();
				String prd_image_path = edtuploadimage.getText().toString().trim();
				
				String prd_price = edtprice.getText().toString().trim();
				if(prd_price.length()<=0){
				    prd_price="0";
				   }
				  // parseDouble accepts only numeric text. Anything else, such as "12,5" or "abc",
				  // throws NumberFormatException, and no code here catches it.
				  Double price = Double.parseDouble(prd_price);
				  // Rounds the value to two decimals, e.g. 3.14159 -> 3.14. An empty field was
				  // replaced by "0" just above.
				  price = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
				
				
				String prd_base = edtbase.getText().toString().trim();
				
				String prd_tax = edttaxrate.getText().toString().trim();
				
				if(prd_tax.length()<=0){
				    prd_tax="0";
				   }
				  Double tax = Double.parseDouble(prd_tax);
				  // HALF_EVEN rounds an exact tie to the even digit. For example, 7.125 becomes
				  // 7.12 and 7.135 becomes 7.14.
				  tax = BigDecimal.valueOf(tax).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
			
				//======================================================================================================
				// BASEUNIT
				//======================================================================================================
				
				String prd_baseunit = spinbaseunit.getSelectedItem().toString().trim();
				// The base-unit spinner always holds at least the blank entry, so a selection
				// exists. Picking the blank entry skips the lookup, and no base unit is saved.
				bsunit = null;
				if (prd_baseunit.length() > 0){
				// The total row count is passed as the record limit, so the name-filtered find
				// below can return every matching row.
				long itemcount = (Long) DaoService.getInstance(cont).executeService("BaseUnit", "count", new BaseUnit(), null);
				final ExtraParams countitem = new ExtraParams();
				countitem.setMaxrecord(itemcount);		
				bsunit = new BaseUnit();
				bsunit.setBaseUnitName(prd_baseunit);
				
				@SuppressWarnings("unchecked")
				List<BaseUnit> prdTypes = (List<BaseUnit>) DaoService.getInstance(cont).executeService("BaseUnit", "find", bsunit ,countitem);
				
				// When several base units share the name, the first one returned is used. When
				// none matches, bsunit stays the name-only object built above.
				if (prdTypes.size()>0) {
					
					bsunit = prdTypes.get(0);					
				}
				}
				//======================================================================================================
				// CATEGORY
				//======================================================================================================
				
				
				// The category list may still be empty, so nothing is selected
				Object selectedCategory = spincategory.getSelectedItem();
				// Unlike the base-unit spinner, the category list has no blank entry. An empty
				// string here means only that no category exists.
				String prd_category = selectedCategory == null ? "" : selectedCategory.toString().trim();
				catgry = null;
				if (prd_category.length() > 0){
				long itemcount = (Long) DaoService.getInstance(cont).executeService("Category", "count", new Category(), null);
				final ExtraParams countitem = new ExtraParams();
				countitem.setMaxrecord(itemcount);		
				catgry = new Category ();				
				catgry.setCategoryName(prd_category);				
				
				@SuppressWarnings("unchecked")
				List<Category> prdTypes = (List<Category>) DaoService.getInstance(cont).executeService("Category", "find", catgry ,countitem);
				
				if (prdTypes.size()>0) {
					
					catgry = prdTypes.get(0);					
				}
				}
				
				String reqURL ="";
				// The radio choice is mapped to a code later stored with setWeightAuto. Button 1
				// gives "1" and sets ONOFF to "OFF". Button 2 gives "0" and sets "ON". Button 3
				// gives "2" and leaves ONOFF unchanged. No choice is treated like button 1.
				if (radioButtonServer1.isChecked()){  
					  reqURL = "1";
					  SharedPrefrenceManager.setString((Activity) ProductMain.cont, SharedPrefrenceManager.ONOFF, "OFF");
					  
					  
					  } else if (radioButtonServer2.isChecked()){
						  reqURL = "0";
						  SharedPrefrenceManager.setString((Activity) ProductMain.cont, SharedPrefrenceManager.ONOFF, "ON");
						  
					  }
					  else if (radioButtonServer3.isChecked()){
						  reqURL = "2";
						 
					  }else{  
						  reqURL = "1";
						  SharedPrefrenceManager.setString((Activity) ProductMain.cont, SharedPrefrenceManager.ONOFF, "OFF");
					  }
				Log.e("DEVLOG  ","reqURL   "+ reqURL);
				String chkeditprc;
				// The price-edit flag is stored as the text "yes" or "no", not as a boolean.
				if (checkBoxeditprice.isChecked()) {
					chkeditprc = "yes";
				} else {
					chkeditprc = "no";
				}
				
				

				
				// The non-short-circuit | evaluates every operand. Whichever fields are empty,
				// each one is then marked by its own check below before the single error dialog is
				// shown.
				if(prd_short_name.isEmpty() | prd_long_name.isEmpty()| prd_image_path.isEmpty() |chkeditprc.isEmpty()|reqURL.isEmpty()
						| edtprice.getText().toString().isEmpty()| edttaxrate.getText().toString().isEmpty()| prd_base.isEmpty() ){  
					
                    if (prd_short_name.isEmpty()){                    		
                    	edtshortname.setError("Field can't be empty");                    	
                    }
                    if (prd_long_name.isEmpty()){                    		
                    	edtlongname.setError("Field can't be empty");                    	
                    }
                    if (prd_image_path.isEmpty()){                    		
                    	edtuploadimage.setError("Field can't be empty");                    	
                    }                    
                    if (edtprice.getText().toString().isEmpty()){                    		
                    	edtprice.setError("Field can't be empty");                    	
                    }
                    if (edttaxrate.getText().toString().isEmpty()){                    		
                    	edttaxrate.setError("Field can't be empty");                    	
                    }
                    if (prd_base.isEmpty()){                    		
                    	edtbase.setError("Field can't be empty");                    	
                    }
                    
 				   // On this path nothing is saved and the form stays open, so the user can fill
 				   // the marked fields and press save again.
 				   new AlertDialog.Builder(cont)
 				   .setTitle("Error")
 				   .setMessage("Please enter every details")
 				   .setNegativeButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
						}
					}).show();
				}else{
					
					// The product count is used as the record limit so that the find below returns
					// every stored product for the id scan.
					long productCount = (Long) DaoService.getInstance(cont).executeService("Product", "count", new Product(), null);
					final ExtraParams allProducts = new ExtraParams();
					allProducts.setMaxrecord(productCount);
				
					// The new product's id and sequence are both one more than the highest id or
					// sequence stored, so an id left free by a deleted product is not given twice.
					int highest = 0;
					// For example, stored ids 1, 2 and 5 with sequences up to 3 give highest 5, so
					// the new product gets id and sequence 6. With no stored products, it gets 1.
					for (Product stored : (List<Product>) DaoService.getInstance(cont).executeService("Product", "find", new Product(), allProducts)) {
						highest = Math.max(highest, Math.max(stored.getIdprd(), stored.getPrdseq()));
					}
					final int lastpos = highest + 1;
					
				
				prdList.setPrdseq(lastpos);
				prdList.setIdprd(lastpos);
				prdList.setPrdShortName(prd_short_name);
				prdList.setPrdLongName(prd_long_name);
				prdList.setPrdImage(prd_image_path);
				prdList.setPrdPriceEdit(chkeditprc);
				prdList.setWeightAuto(reqURL);
				prdList.setPrdRetailPrice(price);
				prdList.setPrdTaxRate(tax);
				prdList.setBase(prd_base);
				// bsunit is null when the blank base unit was selected, and catgry is null when no
				// category exists. In those cases the product is saved without that link.
				prdList.setBaseUnitType(bsunit);
				prdList.setCategoryType(catgry);					
				
				// The toast is queued before the insert call runs, so it appears even if the
				// insert does not complete.
				Toast.makeText(cont, "Product Successfully Saved.", Toast.LENGTH_LONG).show();
				DaoService.getInstance(cont).executeService("Product", "insert", prdList, null);
				
				finish();
				Intent edit = new Intent(cont, ProductMain.class);
				startActivity(edit);	
				}
				
			}
		});
		
	}


	/**
	 * Attaches the rename handler for the selected category. It looks the category up by its name,
	 * opens a dialog prefilled with that name, and on confirm updates the record and reloads the
	 * spinner.
	 */
	private void editCategory(Button  editCategoryButton) {
		editCategoryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Object selectedCategory = spincategory.getSelectedItem();
				String prd_baseunit = selectedCategory == null ? "" : selectedCategory.toString().trim();
				System.out.println("prd_baseunit=="+prd_baseunit);
				// With no category selected, the click does nothing and no dialog opens.
				if (prd_baseunit.length() > 0){
				long itemcount = (Long) DaoService.getInstance(cont).executeService("Category", "count", new Category(), null);
				final ExtraParams countitem = new ExtraParams();
				countitem.setMaxrecord(itemcount);				
				catgry = new Category ();
				catgry.setCategoryName(prd_baseunit);
				
				@SuppressWarnings("unchecked")
				List<Category> prdTypes = (List<Category>) DaoService.getInstance(cont).executeService("Category", "find", catgry ,countitem);
				
				if (prdTypes.size()>0) {
					
					// The first stored category with the selected name is the one renamed. The
					// dialog callbacks below read catgry when they run, not when the dialog is
					// built.
					catgry = prdTypes.get(0);					
				}
				
				AlertDialog.Builder alert = new AlertDialog.Builder(cont);  
		        alert.setTitle("Edit Category");
		        final EditText input = new EditText(cont); 
		        input.setText(prd_baseunit);
		        input.setHint("Category Name");
		        alert.setView(input);
		        
		        alert.setPositiveButton("Edit Category", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int whichButton) {  
		          
		        	 String catname = input.getText().toString().trim();		        	
		        	 // A blank name closes the dialog with a toast and leaves the stored category
		        	 // unchanged.
		        	 if (catname != null && catname.length() > 0){
		        	 
		         catgry.setCategoryName(catname);	        	 
		        DaoService.getInstance(cont).executeService("Category", "update", catgry, null);
		        dialog.dismiss();
		        // Reloading replaces the adapter, so the renamed entry is selected again by
		        // looking up its new name in the new adapter.
		        loadCategory(spincategory);
		        spincategory.setSelection(adaptercategory.getPosition(catname));
		        Toast.makeText(cont, "Category Successful Edited.", Toast.LENGTH_LONG).show(); 
		        }else{
		        	dialog.dismiss();
		        	Toast.makeText(cont, "Category not saved!!!\n--------------------- \nCategory Name Field is empty.", Toast.LENGTH_LONG).show();
		        }
		        } 		             
		        });  
		        
		        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int whichButton) {  
		              
		        dialog.cancel();  
		          
		        }  
		        });  
		        
		        alert.show();	    
		        
			}
		}
		});
	}
		
	
	/**
	 * Attaches the handler that asks for a new category name in a dialog, inserts it, reloads the
	 * spinner and selects the new entry.
	 */
	private void addCategory(Button addCategoryButton) {
		addCategoryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			    AlertDialog.Builder alert = new AlertDialog.Builder(cont);  
			        alert.setTitle("Add New Category");
			        final EditText input = new EditText(cont); 
			        input.setHint("Category Name");
			        alert.setView(input);
			        
			        alert.setPositiveButton("Add Category", new DialogInterface.OnClickListener() {  
			        public void onClick(DialogInterface dialog, int whichButton) {  
			          
			        	 // The Category object is created before the name is checked, but it is
			        	 // inserted only when the trimmed name is non-blank.
			        	 catgry = new Category();
			        	String catname = input.getText().toString().trim();		        	
			        	 if (catname != null && catname.length() > 0){
			        	 
			         catgry.setCategoryName(catname);	        	 
			        DaoService.getInstance(cont).executeService("Category", "insert", catgry, null);
			        dialog.dismiss();
			        // Names are not checked for duplicates. If a name is added twice, getPosition
			        // selects the first entry with that name.
			        loadCategory(spincategory);
			        spincategory.setSelection(adaptercategory.getPosition(catname));
			        Toast.makeText(cont, "Category Successful Added.", Toast.LENGTH_LONG).show(); 
			        }else{
			        	dialog.dismiss();
			        	Toast.makeText(cont, "Category not saved!!!\n--------------------- \nCategory Name Field is empty.", Toast.LENGTH_LONG).show();
			        }
			        } 		             
			        });  
			        
			        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
			        public void onClick(DialogInterface dialog, int whichButton) {  
			              
			        dialog.cancel();  
			          
			        }  
			        });  
			        
			        alert.show();
					
					
				}
				});
		
	}
	
	
	
	/**
	 * Attaches the rename handler for base units, which mirrors editCategory. The spinner always
	 * holds at least the blank entry, so getSelectedItem has a value, and choosing the blank entry
	 * does nothing.
	 */
	private void editBaseUnit(Button editBaseUnitButton) {
		editBaseUnitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String prd_baseunit = spinbaseunit.getSelectedItem().toString().trim();
				System.out.println("prd_baseunit=="+prd_baseunit);
				if (prd_baseunit.length() > 0){
				long itemcount = (Long) DaoService.getInstance(cont).executeService("BaseUnit", "count", new BaseUnit(), null);
				final ExtraParams countitem = new ExtraParams();
				countitem.setMaxrecord(itemcount);				
				bsunit = new BaseUnit ();
				bsunit.setBaseUnitName(prd_baseunit);
				
				@SuppressWarnings("unchecked")
				List<BaseUnit> prdTypes = (List<BaseUnit>) DaoService.getInstance(cont).executeService("BaseUnit", "find", bsunit ,countitem);
				
				if (prdTypes.size()>0) {
					
					// The first stored base unit with this name is the one renamed.
					bsunit = prdTypes.get(0);					
				}
				
				AlertDialog.Builder alert = new AlertDialog.Builder(cont);  
		        alert.setTitle("Edit BaseUnit");
		        final EditText input = new EditText(cont); 
		        input.setText(prd_baseunit);
		        input.setHint("BaseUnit Name");
		        alert.setView(input);
		        
		        alert.setPositiveButton("Edit BaseUnit", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int whichButton) {  
		          
		        	 String bsunitname = input.getText().toString().trim();		        	
		        	 if (bsunitname != null && bsunitname.length() > 0){
		        	 
		         bsunit.setBaseUnitName(bsunitname);	        	 
		        DaoService.getInstance(cont).executeService("BaseUnit", "update", bsunit, null);
		        dialog.dismiss();
		        loadBaseUnit(spinbaseunit);
		        // loadBaseUnit puts the blank entry at index 0, so the renamed unit is found at
		        // its list position plus one.
		        spinbaseunit.setSelection(adapterbaseunit.getPosition(bsunitname));
		        Toast.makeText(cont, "BaseUnit Successful Edited.", Toast.LENGTH_LONG).show(); 
		        }else{
		        	dialog.dismiss();
		        	Toast.makeText(cont, "BaseUnit not saved!!!\n--------------------- \nBaseUnit Name Field is empty.", Toast.LENGTH_LONG).show();
		        }
		        } 		             
		        });  
		        
		        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int whichButton) {  
		              
		        dialog.cancel();  
		          
		        }  
		        });  
		        
		        alert.show();	    
		        
			}
		}
		});
	}
		
	

	/**
	 * Attaches the handler that asks for a new base-unit name, inserts it, reloads the spinner and
	 * selects the new entry. A blank name only shows a toast.
	 */
	private void addBaseUnit(Button addBaseUnitButton) {
		addBaseUnitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			    AlertDialog.Builder alert = new AlertDialog.Builder(cont);  
			        alert.setTitle("Add New BaseUnit");
			        final EditText input = new EditText(cont); 
			        input.setHint("BaseUnit Name");
			        alert.setView(input);
			        
			        alert.setPositiveButton("Add BaseUnit", new DialogInterface.OnClickListener() {  
			        public void onClick(DialogInterface dialog, int whichButton) {  
			          
			        	 bsunit = new BaseUnit();
			        	String bsunitname = input.getText().toString().trim();		        	
			        	 if (bsunitname != null && bsunitname.length() > 0){
			        	 
			         bsunit.setBaseUnitName(bsunitname);	        	 
			        DaoService.getInstance(cont).executeService("BaseUnit", "insert", bsunit, null);
			        dialog.dismiss();
			        loadBaseUnit(spinbaseunit);
			        // After the reload, the new unit's index includes the leading blank entry. For
			        // example, the first unit ever added ends up at position 1.
			        spinbaseunit.setSelection(adapterbaseunit.getPosition(bsunitname));
			        Toast.makeText(cont, "BaseUnit Successful Added.", Toast.LENGTH_LONG).show(); 
			        }else{
			        	dialog.dismiss();
			        	Toast.makeText(cont, "BaseUnit not saved!!!\n--------------------- \nBaseUnit Name Field is empty.", Toast.LENGTH_LONG).show();
			        }
			        } 		             
			        });  
			        
			        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
			        public void onClick(DialogInterface dialog, int whichButton) {  
			              
			        dialog.cancel();  
			          
			        }  
			        });  
			        
			        alert.show();
					
					
				}
				});
		
	}

	
	/**
	 * Attaches the image picker. It opens a dialog whose grid shows every image from external
	 * media storage, and a tapped image's file path is written into edtuploadimage.
	 */
	private void chooseImageFileButton(Button browseImageButton) {
		browseImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final Dialog viewDialog = new  Dialog(cont);        
				// FLAG_DIM_BEHIND darkens the form behind the picker while it is open.
				viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);       
				viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.selectproductimage,null);
				
				viewDialog.setContentView(dialogView);  
			    viewDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);			  				
				  
				// The dialog is shown before the cursor is queried and the grid adapter is set, so
				// the grid fills in once the adapter is attached below.
				viewDialog.show();  
				Button btncancelimage = (Button) dialogView.findViewById(R.id.btncancelimage);
				btncancelimage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						viewDialog.cancel();
					}
				});			
				
				
				String[] projection = {
		             MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		             MediaStore.Images.Media.DATA,
		             MediaStore.Images.Media._ID
		    };      
		    // The query result is stored in the shared cursor field, which ImageAdapter reads.
		    // Passing null for the selection, its arguments and the sort order returns all rows in
		    // the provider's default order.
		    cursor = context.getContentResolver().query(
		        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		        projection, // Which columns to return
		        null,       // Return all rows
		        null,
		        null);
		    columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		    
		    final Cursor imageCursor = cursor;
		    // Dismissing the dialog closes the cursor captured here. Cancel, the image tap and the
		    // cancel button all end in a dismiss, so each of them closes it.
		    viewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		      @Override
		      public void onDismiss(DialogInterface dialog) {
		          imageCursor.close();
		      }
		    });
		    GridView sdcardImages = (GridView)dialogView.findViewById(R.id.sdcardgrid);
		    sdcardImages.setAdapter(new ImageAdapter(cont));     

		    sdcardImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		      @Override
		      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		          
		            String[] projection = { MediaStore.Images.Media.DATA }; 
		              // On each tap, a second query for the DATA column is made through
		              // managedQuery and stored in the cursor field, replacing the reference the
		              // adapter was reading.
		              cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , projection,       
		                                    null, null,
		                                    null);
		                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		                       // The grid position is used as the row index in this new query, so
		                       // the path comes from the row at the same position.
		                       cursor.moveToPosition(position);
		                    String imagePath = cursor.getString(columnIndex);
		                    // Only the file path is kept. The product stores this text, not the
		                    // image data.
		                    edtuploadimage.setText("" + imagePath);
		                    
		                    viewDialog.dismiss();

		      }
		    }); 
		    
			}
		});
	}
	
	
	/**
	 * Feeds the picker grid. Each cell is one row of the shared cursor, decoded from the file path
	 * in columnIndex. It depends on the field being set by chooseImageFileButton before the grid
	 * asks for views.
	 */
	public class ImageAdapter extends BaseAdapter {
	  private Context context;

	  public ImageAdapter(Context localContext) {
	    context = localContext;
	  }

	  @Override
	  public int getCount() {
	    // The grid gets one cell per row of whichever cursor the field points to when it asks.
	    return cursor.getCount();
	  }

	  @Override
	  public Object getItem(int position) {
	    // Items and ids are just the position, because the data is fetched from the cursor in
	    // getView.
	    return position;
	  }

	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    ImageView picturesView;
	    
	    // Recycled cells are reused as ImageViews. Only ImageViews are ever created here, so the
	    // cast holds.
	    if (convertView == null) {
	      picturesView = new ImageView(context);         
	    } else {
	      picturesView = (ImageView) convertView;
	    }
	    
	    // The cursor is moved to the cell's row before its DATA column is read. Each call
	    // repositions the shared cursor.
	    cursor.moveToPosition(position);  

	    picturesView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    
	    picturesView.setPadding(8, 8, 8, 8);
	    
	    // Each cell is fixed at 100 by 100 pixels with 8 pixels of padding on every side, and the
	    // image is scaled to fit inside it.
	    picturesView.setLayoutParams(new GridView.LayoutParams(100, 100));
	    
	    BitmapFactory.Options options = new BitmapFactory.Options();    
    options.inJustDecodeBounds = false;    
    // inSampleSize 8 decodes at one eighth of the width and height, for example a 4000x3000 photo
    // as 500x375, about 1/64 of the pixels.
    options.inSampleSize = 8;     
    // decodeFile returns null for a file it cannot decode, and setImageBitmap with null leaves the
    // cell empty.
    picturesView.setImageBitmap(BitmapFactory.decodeFile(cursor.getString(columnIndex), options));
	             
	    return picturesView;    
	  }
	}

	@Override
	protected void onStart() 
	{
		// The spinners are refilled on every start, after onCreate has bound them. Their previous
		// selections are therefore reset to the first entry.
		super.onStart();		
		loadBaseUnit(spinbaseunit);
		loadCategory(spincategory);
		
	}

	/**
	 * Rebuilds the base-unit spinner from every stored base unit. The list is a blank entry at
	 * index 0 followed by the names in the order find returns them.
	 */
	private void loadBaseUnit(Spinner spinner) {
        long itemcount = (Long) DaoService.getInstance(cont).executeService("BaseUnit","count", new BaseUnit(), null);		        
        final ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);		
		@SuppressWarnings("unchecked")
		List<BaseUnit> bu = (List<BaseUnit>) DaoService.getInstance(cont).executeService("BaseUnit", "find", new BaseUnit(),countitem );
		
		List<String> buname = new ArrayList<String>();		
	
		String br = "";
		// buname was created empty just above, so this check always passes and the blank entry is
		// always first.
		if (!buname.contains(br)) {
			buname.add(br);
		}
		for (BaseUnit brl : bu) {
			buname.add(brl.getBaseUnitName());
		}		
	    // The adapter is stored in the field so that the add and edit handlers can look up
	    // positions by name after a reload.
	    adapterbaseunit = new ArrayAdapter<String>(cont,R.layout.custom_spinner_list, buname);
		adapterbaseunit.setDropDownViewResource(R.layout.customer_spinner);
	
		spinner.setAdapter(adapterbaseunit);
	}
	
/**
 * Rebuilds the category spinner from every stored category. There is no blank entry, so with no
 * categories the spinner is empty and getSelectedItem returns null.
 */
private void loadCategory(Spinner spinner) {
        
	   long itemcount = (Long) DaoService.getInstance(cont).executeService("Category","count", new Category(), null);		        
	   final ExtraParams countitem = new ExtraParams();
		countitem.setMaxrecord(itemcount);		
		@SuppressWarnings("unchecked")
		List<Category> cat = (List<Category>) DaoService.getInstance(cont).executeService("Category", "find", new Category(),countitem );
		
		List<String> catname = new ArrayList<String>();
			
		for (Category brl : cat) {
			catname.add(brl.getCategoryName());
		}
	    // The adapter field is replaced on every reload. Callers look up positions with
	    // getPosition only after the reload has finished.
	    adaptercategory = new ArrayAdapter<String>(cont,R.layout.custom_spinner_list, catname);
	    adaptercategory.setDropDownViewResource(R.layout.customer_spinner);
		spinner.setAdapter(adaptercategory);
	}


}
