/*
 * Shows a list of products as rows of the prddisplaylist layout and gives each row an edit button
 * and a delete button. getView fills a row from the product at its position and attaches two
 * listeners that capture that product and position. If the "saveapppin" preference is "yes", both
 * buttons first ask for the stored PIN. Edit opens a form filled from the product, with base-unit
 * and category spinners loaded through DaoService, dialogs to add or rename units and categories,
 * and an image picker over MediaStore. Save writes the form back into the same Product and updates
 * it through DaoService. State is shared through static fields of ProductMain: cont, cursor,
 * columnIndex, bsunit, catgry and adapterprdsell.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Product;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a caller-supplied product list. Every view, dialog and toast is built from
 * ProductMain.cont rather than from a context passed in.
 */
class PrdDisplayListAdapter extends BaseAdapter{
	
	/**
	 * The caller's list, kept by reference. Row count and binding read it, and a confirmed delete
	 * removes from it, so the caller sees the change.
	 */
	private List<Product> dataprddisp;
	
	/**
	 * The context argument is not stored. Inflation and dialogs use ProductMain.cont, which must
	 * already be set when the first row is drawn.
	 */
	public PrdDisplayListAdapter(Context cont,List<Product> data) {
		
		this.dataprddisp = data;
		
	}
	
	@Override
	public int getCount() {
		// One row per product. An empty list gives no rows.
		return dataprddisp.size();
				
	}

	@Override
	public Object getItem(int position) {
		// Rows look up their product by position inside getView and never call this method, which
		// returns null for every position.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0. Nothing in this adapter tells rows apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View recycling. A layout is inflated only when the list has no old row to reuse. The
		// ViewHolder is stored as the view's tag, so a reused row skips the findViewById calls.
		// Every field is set again below, because a reused row still shows the text of the product
		// it showed before.
		if (convertView == null) {
			LayoutInflater inflater=(LayoutInflater) ProductMain.cont.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.prddisplaylist, null);
			holder = new ViewHolder();
			
			holder.textprddispidd = (TextView)convertView.findViewById(R.id.textprddispidd);
			holder.textprddispshortname = (TextView) convertView.findViewById(R.id.textprddispshortname);
			holder.textprddisplongname = (TextView) convertView.findViewById(R.id.textprddisplongname);
			holder.textprddispcategory = (TextView) convertView.findViewById(R.id.textprddispcategory);
			holder.textprddispprice = (TextView) convertView.findViewById(R.id.textprddispprice);
			holder.textprddispbase = (TextView)convertView.findViewById(R.id.textprddispbase);
			holder.textprddispbaseunit = (TextView)convertView.findViewById(R.id.textprddispbaseunit);
			holder.textprddispeditprc = (TextView)convertView.findViewById(R.id.textprddispeditprc);
			holder.textprddispweighttyp = (TextView)convertView.findViewById(R.id.textprddispweighttyp);
			holder.buttonprddispedit = (Button)convertView.findViewById(R.id.buttonprddispedit);
			holder.buttonprddispdelete = (Button)convertView.findViewById(R.id.buttonprddispdelete);
			
			convertView.setTag(holder);
			
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listeners below capture this product and this position, so edits and deletes act on
		// the product that was shown when the row was bound.
		final Product tempProduct = dataprddisp.get(position);
		// String concatenation turns a null value into the text "null". For example, a product
		// with no short name shows "null" rather than an empty field.
		holder.textprddispidd.setText(""+tempProduct.getId());
		holder.textprddispshortname.setText(""+tempProduct.getPrdShortName());
		holder.textprddisplongname.setText(""+tempProduct.getPrdLongName());
		// The retail price is formatted with ProductMain.formatter, and ProductMain.currsymbllll
		// is put in front of it.
		holder.textprddispprice.setText(ProductMain.currsymbllll + ProductMain.formatter.format(tempProduct.getPrdRetailPrice()));
		holder.textprddispbase.setText(""+tempProduct.getBase());
		
		// A product may have no category or base unit. The text is then cleared.
		if(tempProduct.getCategoryType() != null)
		{
			holder.textprddispcategory.setText(""+ tempProduct.getCategoryType().getCategoryName());
		}
		else
		{
			holder.textprddispcategory.setText("");
		}
		if(tempProduct.getBaseUnitType() != null)
		{
			holder.textprddispbaseunit.setText(""+ tempProduct.getBaseUnitType().getBaseUnitName());
		}
		else
		{
			holder.textprddispbaseunit.setText("");
		}
		
		// The match ignores case, so "YES" shows "Yes" and any other value, such as "no" or "y",
		// shows "No". A null value would throw NullPointerException here.
		String edtyesno = tempProduct.getPrdPriceEdit();
		if(edtyesno.equalsIgnoreCase("yes"))
		{
			holder.textprddispeditprc.setText("Yes");
		}
		else
		{
			holder.textprddispeditprc.setText("No");
		}
		
		tempProduct.getWeightAuto();
		
		if(edtyesno.equalsIgnoreCase("yes"))
		{
			holder.textprddispeditprc.setText("Yes");
		}
		else
		{
			holder.textprddispeditprc.setText("No");
		}
				
		// The weight code maps "2" to Manual and "0" to Auto. Anything else, such as "1", shows
		// None. This matches the codes the save handler writes: radio 1 gives "1", radio 2 gives
		// "0", radio 3 gives "2".
		String serverpos = tempProduct.getWeightAuto();
				
		if(serverpos.equalsIgnoreCase("2"))
		{
			holder.textprddispweighttyp.setText("Manual");
		}
		else if(serverpos.equalsIgnoreCase("0"))
		{
			holder.textprddispweighttyp.setText("Auto");
		}
		else
		{
			holder.textprddispweighttyp.setText("None");
		}
		
		// A new edit listener is made for each bind. Its fields hold the widgets of the edit form
		// that editProduct opens. The helper methods below attach their own listeners to those
		// widgets, and those listeners later read the fields.
		holder.buttonprddispedit.setOnClickListener(new View.OnClickListener() {
			
			// Created in editProduct. The cancel button and a successful save dismiss it.
			private Dialog editDialog;
			private EditText edtuploadimage;
			private RadioButton radioButtonServer1;
			private RadioButton radioButtonServer2;
			private RadioButton radioButtonServer3;
			private Spinner spinbaseunit;
			private Button btneditbaseunit;
			private Button btnaddbaseunit;
			private Spinner spincategory;
			private Button btneditcategory;
			private Button btnaddcategory;
			private CheckBox checkBoxeditprice;
			private EditText edtshortname;
			private EditText edtlongname;
			private EditText edtprice;
			private EditText edttaxrate;
			private EditText edtbase;
			// Replaced on each loadCategory call. Anything that selects a category by name must
			// run after the load it depends on.
			private ArrayAdapter<String> adaptercategory;
			// Replaced on each loadBaseUnit call. Name lookups through getPosition always see the
			// latest loaded list.
			private ArrayAdapter<String> adapterbaseunit;
			private Button btnbrowseimage;
			private Button btnsave;
			private Button btncancel;

			@Override
			public void onClick(View v) 
			{
	        	
	        	// The PIN gate is on only when "saveapppin" is exactly "yes". A missing preference
	        	// defaults to "no" and goes straight to the form.
	        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ProductMain.cont);
	        	String savepin = sharedPrefs.getString("saveapppin", "no");
	         	final String appin = sharedPrefs.getString("apppin", "");
	         	
	        	if(savepin.equals("yes"))
	        	{
            	// A dialog with no title over a dimmed background, stretched to the screen width.
            	// A wrong PIN keeps it open.
            	final Dialog pinDialog = new Dialog(ProductMain.cont);
    			pinDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    			pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    			LayoutInflater inflater = (LayoutInflater) ProductMain.cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    			View pinDialogView = inflater.inflate(R.layout.apppinopen, null);
    			pinDialog.setContentView(pinDialogView);
    			pinDialog.setCancelable(true);
    			pinDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

    			pinDialog.show();
    			
    			final EditText enterpin = (EditText)pinDialogView.findViewById(R.id.enterpin);
    			Button openpin = (Button)pinDialogView.findViewById(R.id.openpin);
    			
    			openpin.setOnClickListener(new View.OnClickListener() 
    			{
					@Override
					public void onClick(View v) 
					{
						String ui = enterpin.getText().toString().trim();
						
						// The typed PIN is trimmed, and the comparison ignores case. A mismatch
						// only shows a toast. A match closes this dialog and then opens the edit
						// form.
						if(!(appin.equalsIgnoreCase(ui)))
						{
							Toast.makeText(ProductMain.cont, "PIN not match. Please enter correct Old PIN.", Toast.LENGTH_LONG).show();
						}
						else
						{
							pinDialog.dismiss();
							editProduct();
						}
					}
				});
	        		
	        	}
	        	else
	        	{
	        		editProduct();
	        	}
				
			}
	         	
             // Builds the edit form. It finds each widget, attaches the button handlers, loads
             // both spinners, and only then fills the fields. loadEditProductData selects spinner
             // entries through adapterbaseunit and adaptercategory, and those fields stay null
             // until the loads run.
             private void editProduct() 
             {
            	editDialog  = new Dialog(ProductMain.cont);
          		editDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
          		editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

          		LayoutInflater inflater = (LayoutInflater) ProductMain.cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

          		View editDialogView = inflater.inflate(R.layout.productsetting_layout, null);
          		editDialog.setContentView(editDialogView);
          		editDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

          		editDialog.show();
          		
          		spinbaseunit = (Spinner)editDialogView.findViewById(R.id.spinbaseunit);
          		spincategory = (Spinner)editDialogView.findViewById(R.id.spincategory);
          		edttaxrate = (EditText)editDialogView.findViewById(R.id.edttaxrate);
          		
          		edtshortname = (EditText)editDialogView.findViewById(R.id.edtshortname);
          		edtlongname = (EditText)editDialogView.findViewById(R.id.edtlongname);
          		edtuploadimage = (EditText)editDialogView.findViewById(R.id.edtuploadimage);
          		radioButtonServer1 = (RadioButton)editDialogView.findViewById(R.id.radioButtonServer1);
          		radioButtonServer2 = (RadioButton)editDialogView.findViewById(R.id.radioButtonServer2);
          		radioButtonServer3 = (RadioButton)editDialogView.findViewById(R.id.radioButtonServer3);
          		checkBoxeditprice = (CheckBox)editDialogView.findViewById(R.id.checkBoxeditprice);
          		edtprice = (EditText)editDialogView.findViewById(R.id.edtprice);
          		edtbase = (EditText)editDialogView.findViewById(R.id.edtbase);
          		
          		btnaddbaseunit = (Button)editDialogView.findViewById(R.id.btnaddbaseunit);
          		// Each helper only attaches a click listener to the button it is given. Their
          		// dialogs open later, when the button is pressed.
          		addBaseUnit(btnaddbaseunit);
          		btneditbaseunit = (Button)editDialogView.findViewById(R.id.btneditbaseunit);
          		editBaseUnit(btneditbaseunit);
          		btnaddcategory = (Button)editDialogView.findViewById(R.id.btnaddcategory);
          		addCategory(btnaddcategory);
          		btneditcategory = (Button)editDialogView.findViewById(R.id.btneditcategory);
          		editCategory(btneditcategory);
          		
          		btnbrowseimage = (Button)editDialogView.findViewById(R.id.btnbrowseimage);
          		chooseImageFileButton(btnbrowseimage);
          		
          		btnsave = (Button)editDialogView.findViewById(R.id.btnsave);
          		saveProduct(btnsave);
          		btncancel = (Button)editDialogView.findViewById(R.id.btncancel);
          		btncancel.setOnClickListener(new View.OnClickListener() 
          		{
					@Override
					public void onClick(View v) 
					{
						editDialog.dismiss();
					}
				});
          		
          		// Runs before loadEditProductData, so the adapters exist when the product's unit
          		// and category are selected by name.
          		loadBaseUnit(spinbaseunit);
          		loadCategory(spincategory);
          		
          		loadEditProductData();
          		
          		
			}
  
			// Copies the product into the form. Text fields get the concatenated value, so a price
			// of 2.5 shows "2.5" and a null image shows "null". The check box and radio buttons
			// use the same yes/no and weight-code rules as the row display.
			private void loadEditProductData() 
			{
					
				edtshortname.setText(""+ tempProduct.getPrdShortName());
				edtlongname.setText(""+ tempProduct.getPrdLongName());
				edtuploadimage.setText(""+ tempProduct.getPrdImage());
				edtprice.setText(""+ tempProduct.getPrdRetailPrice());
				edttaxrate.setText(""+ tempProduct.getPrdTaxRate());
				edtbase.setText(""+ tempProduct.getBase());
				
				if(tempProduct.getPrdPriceEdit().equalsIgnoreCase("yes"))
				{
					checkBoxeditprice.setChecked(true);
				}
				else
				{
					checkBoxeditprice.setChecked(false);
				}
				
				// Exactly one radio button is checked. "2" checks radio 3, "0" checks radio 2, and
				// any other code checks radio 1. The save handler turns radio 1 back into "1".
				String serverpos = tempProduct.getWeightAuto();
				
				if(serverpos.equalsIgnoreCase("2"))
				{
					radioButtonServer1.setChecked(false);
					radioButtonServer2.setChecked(false);
					radioButtonServer3.setChecked(true);
				}
				else if(serverpos.equalsIgnoreCase("0"))
				{
					radioButtonServer1.setChecked(false);
					radioButtonServer2.setChecked(true);
					radioButtonServer3.setChecked(false);
				}
				else
				{
					radioButtonServer1.setChecked(true);
					radioButtonServer2.setChecked(false);
					radioButtonServer3.setChecked(false);
				}
				
				// A product without a base unit or category keeps the spinner at its first entry,
				// the blank one.
				if(tempProduct.getBaseUnitType() != null)
				{
					String basetyp = tempProduct.getBaseUnitType().getBaseUnitName();
					spinbaseunit.setSelection(adapterbaseunit.getPosition(basetyp));
				}
				
				if(tempProduct.getCategoryType() != null)
				{
					String prdcat = tempProduct.getCategoryType().getCategoryName();
					spincategory.setSelection(adaptercategory.getPosition(prdcat));
				}
				
			}

			// Reads the unit count first and passes it as maxrecord, so the find can return up to
			// every stored unit. A blank entry always comes first, because the contains check runs
			// on a list that is still empty. That blank means "no unit" to the save handler. For
			// example, units kg and box give ["", "kg", "box"].
			private void loadBaseUnit(Spinner spinbaseunit) {
					
					long itemcount = (Long)DaoService.getInstance(ProductMain.cont).executeService("BaseUnit","count", new BaseUnit(), null);
	 				ExtraParams countitem = new ExtraParams();
	 				countitem.setMaxrecord(itemcount);
	 				
	 				@SuppressWarnings("unchecked")
					List<BaseUnit> bu = (List<BaseUnit>) DaoService.getInstance(ProductMain.cont).executeService("BaseUnit", "find", new BaseUnit(), countitem);
	 				
	 				List<String> buname = new ArrayList<String>();
		        	String br = "";
		        	if(!buname.contains(br)){buname.add(br);}
	        	
		        	for(BaseUnit brl:bu)
		        	{
		        		buname.add(brl.getBaseUnitName());	
		        	}
		        	
		        	// The new adapter is also stored in adapterbaseunit, so getPosition calls made
		        	// right after a reload search the refreshed names.
		        	spinbaseunit.setAdapter(adapterbaseunit = new ArrayAdapter<String>(ProductMain.cont, android.R.layout.simple_dropdown_item_1line, buname));
		        	
				
			}

			// Works like loadBaseUnit, for categories. The first entry is the blank "no category"
			// choice, followed by every stored category name in the order find returns them.
			private void loadCategory(Spinner spincategory) {
					
					long itemcount = (Long)DaoService.getInstance(ProductMain.cont).executeService("Category","count", new Category(), null);
	 				ExtraParams countitem = new ExtraParams();
	 				countitem.setMaxrecord(itemcount);
	 				
	 				@SuppressWarnings("unchecked")
					List<Category> cat = (List<Category>) DaoService.getInstance(ProductMain.cont).executeService("Category", "find", new Category(), countitem);
	 				
	 				List<String> catname = new ArrayList<String>();
		        	String br = "";
		        	if(!catname.contains(br)){catname.add(br);}
	        	
		        	for(Category brl:cat)
		        	{
		        		catname.add(brl.getCategoryName());	
		        	}
		        	
		        	spincategory.setAdapter(adaptercategory = new ArrayAdapter<String>(ProductMain.cont, android.R.layout.simple_dropdown_item_1line, catname));
				
			}

			// editProduct passes the edit-category button here.
			private void editCategory(Button editCategoryButton) 
             {
            	 // Renames the selected category. The blank entry gives an empty name, and then
            	 // nothing happens.
            	 editCategoryButton.setOnClickListener(new View.OnClickListener() 
         		{
         			@Override
         			public void onClick(View v) 
         			{
         				
         				String prd_baseunit = spincategory.getSelectedItem().toString().trim();
         				System.out.println("prd_baseunit=="+prd_baseunit);
         				
         				if (prd_baseunit.length() > 0) 
         				{
         					
         					long itemcount = (Long)DaoService.getInstance(ProductMain.cont).executeService("Category","count", new Category(), null);
         	 				ExtraParams countitem = new ExtraParams();
         	 				countitem.setMaxrecord(itemcount);
         	 				
         			        // Finds the stored category by passing a Category that holds only the
         			        // name to "find". The first match replaces ProductMain.catgry. If
         			        // nothing matches, the name-only object is what gets updated.
         			        ProductMain.catgry = new Category();
         					ProductMain.catgry.setCategoryName(prd_baseunit);
         					
         					@SuppressWarnings("unchecked")
         					List<Category> prdTypes = (List<Category>) DaoService.getInstance(ProductMain.cont).executeService("Category", "find", ProductMain.catgry, countitem);
         					if (prdTypes.size() > 0) 
         			        {
         						ProductMain.catgry = prdTypes.get(0);
         			        }
         					
         						AlertDialog.Builder alert = new AlertDialog.Builder(ProductMain.cont);
         				        alert.setTitle("Edit Category");

         				        final EditText input = new EditText(ProductMain.cont);
         				        // The input starts with the current name, so the user edits it
         				        // rather than retyping it.
         				        input.setText(prd_baseunit);
         				        
         				        input.setHint("Category Name");  
         				        alert.setView(input);

         				        alert.setPositiveButton("Edit Category", new DialogInterface.OnClickListener() 
         				        {
         				        public void onClick(DialogInterface dialog, int whichButton) 
         				        {
         				          
         				          // The name is trimmed. An empty result closes the dialog with a
         				          // toast, and nothing is written.
         				          String catname = input.getText().toString().trim();
         				          if ((catname != null) && (catname.length() > 0)) 
         				          {
         				        	  
         				        	ProductMain.catgry.setCategoryName(catname);
         				        	DaoService.getInstance(ProductMain.cont).executeService("Category", "update", ProductMain.catgry, null);
         				        	dialog.dismiss();
         				        	// Reloads the spinner so it shows the new name, then selects
         				        	// that name. The reload replaces adaptercategory, which
         				        	// getPosition then searches.
         				        	loadCategory(spincategory);
         				        	spincategory.setSelection(adaptercategory.getPosition(catname));
         				        	
         				            Toast.makeText(ProductMain.cont, "Category Successful Edited.", Toast.LENGTH_LONG).show();
         				          } 
         				          else 
         				          {
         				        	  dialog.dismiss();
         				        	  Toast.makeText(ProductMain.cont, "Category not saved!!!" + "\n---------------------" + " \nCategory Name Field is empty.", Toast.LENGTH_LONG).show();
         				        	   
         				          }
         				          
         				        }
         					  });

         				        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
         				          public void onClick(DialogInterface dialog, int whichButton) {
         				            // Canceled.
         				        	  dialog.cancel();
         				          }
         				        });
         				      
         				        alert.show();
         				    }
         				}
         			});  
             }
             
             private void editBaseUnit(Button editBaseUnitButton) 
             {
            	 // Works like editCategory, for base units. It renames the first stored unit whose
            	 // name matches the selected entry, then reloads the spinner and selects the new
            	 // name.
            	 editBaseUnitButton.setOnClickListener(new View.OnClickListener() 
         		{
         			@Override
         			public void onClick(View v) 
         			{
         				
         				String prd_baseunit = spinbaseunit.getSelectedItem().toString().trim();
         				System.out.println("prd_baseunit=="+prd_baseunit);
         				
         				if (prd_baseunit.length() > 0) 
         				{
         					
         					long itemcount = (Long)DaoService.getInstance(ProductMain.cont).executeService("BaseUnit","count", new BaseUnit(), null);
         	 				ExtraParams countitem = new ExtraParams();
         	 				countitem.setMaxrecord(itemcount);
         	 				
         					ProductMain.bsunit = new BaseUnit();
         					ProductMain.bsunit.setBaseUnitName(prd_baseunit);
         					
         					@SuppressWarnings("unchecked")
         					List<BaseUnit> prdTypes = (List<BaseUnit>) DaoService.getInstance(ProductMain.cont).executeService("BaseUnit", "find", ProductMain.bsunit, countitem);
         					if (prdTypes.size() > 0) 
         			        {
         						ProductMain.bsunit = prdTypes.get(0);
         			        }
         					
         						AlertDialog.Builder alert = new AlertDialog.Builder(ProductMain.cont);
         				        alert.setTitle("Edit BaseUnit");

         				        final EditText input = new EditText(ProductMain.cont);
         				        input.setText(prd_baseunit);
         				        
         				        input.setHint("BaseUnit Name");  
         				        alert.setView(input);

         				        alert.setPositiveButton("Edit BaseUnit", new DialogInterface.OnClickListener() 
         				        {
         				        public void onClick(DialogInterface dialog, int whichButton) 
         				        {
         				          
         				          String bsunitname = input.getText().toString().trim();
         				          if ((bsunitname != null) && (bsunitname.length() > 0)) 
         				          {
         				        	  
         				        	ProductMain.bsunit.setBaseUnitName(bsunitname);
         				        	
         				        	DaoService.getInstance(ProductMain.cont).executeService("BaseUnit", "update", ProductMain.bsunit, null);
         				        	dialog.dismiss();
         				        	loadBaseUnit(spinbaseunit);
         				        	spinbaseunit.setSelection(adapterbaseunit.getPosition(bsunitname));
         				        	
         				            Toast.makeText(ProductMain.cont, "BaseUnit Successful Edited.", Toast.LENGTH_LONG).show();
         				          } 
         				          else 
         				          {
         				        	  dialog.dismiss();
         				        	  Toast.makeText(ProductMain.cont, "BaseUnit not saved!!!" + "\n---------------------" + " \nBaseUnit Name Field is empty.", Toast.LENGTH_LONG).show();
         				        	   
         				          }
         				          
         				        }
         					  });

         				        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
         				          public void onClick(DialogInterface dialog, int whichButton) {
         				            // Canceled.
         				        	  dialog.cancel();
         				          }
         				        });
         				      
         				        alert.show();
         				    }
         				}
         			});
             }
             
             private void addBaseUnit(Button addBaseUnitButton) 
             {
            	 // Adds a base unit from a text prompt. A trimmed, non-empty name is inserted
            	 // through DaoService, the spinner is reloaded, and the new name is selected.
            	 addBaseUnitButton.setOnClickListener(new View.OnClickListener() 
         		{
         			@Override
         			public void onClick(View v) 
         			{
         					AlertDialog.Builder alert = new AlertDialog.Builder(ProductMain.cont);
         				        alert.setTitle("Add New BaseUnit");

         				        final EditText input = new EditText(ProductMain.cont);
         				        input.setHint("BaseUnit Name");  
         				        alert.setView(input);

         				        alert.setPositiveButton("Add BaseUnit", new DialogInterface.OnClickListener() 
         				        {
         				        public void onClick(DialogInterface dialog, int whichButton) 
         				        {
         				          // ProductMain.bsunit is replaced even when the name turns out
         				          // empty. The save handler relies on this field after its own
         				          // lookup.
         				          ProductMain.bsunit = new BaseUnit();
         				          String bsunitname = input.getText().toString().trim();
         				          if ((bsunitname != null) && (bsunitname.length() > 0)) 
         				          {
         				        	  
         				        	ProductMain.bsunit.setBaseUnitName(bsunitname);
         				        	
         				        	DaoService.getInstance(ProductMain.cont).executeService("BaseUnit", "insert", ProductMain.bsunit, null);
         				        	dialog.dismiss();
         				        	loadBaseUnit(spinbaseunit);
         				        	spinbaseunit.setSelection(adapterbaseunit.getPosition(bsunitname));
         				        	
         				            Toast.makeText(ProductMain.cont, "BaseUnit Successful Added.", Toast.LENGTH_LONG).show();
         				          } 
         				          else 
         				          {
         				        	  dialog.dismiss();
         				        	  Toast.makeText(ProductMain.cont, "BaseUnit not saved!!!" + "\n---------------------" + " \nBaseUnit Name Field is empty.", Toast.LENGTH_LONG).show();
         				        	   
         				          }
         				          
         				        }
         					  });

         				        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
         				          public void onClick(DialogInterface dialog, int whichButton) {
         				            // Canceled.
         				        	  dialog.cancel();
         				          }
         				        });
         				      
         				        alert.show();
         				      
         			}
         		});
             }
             
             private void addCategory(Button addCategoryButton) 
             {
            	 // Works like addBaseUnit, for categories. It inserts a new Category holding only
            	 // the trimmed name, reloads the category spinner and selects the new entry.
            	 addCategoryButton.setOnClickListener(new View.OnClickListener() 
         		{
         			@Override
         			public void onClick(View v) 
         			{
         					AlertDialog.Builder alert = new AlertDialog.Builder(ProductMain.cont);
         				        alert.setTitle("Add New Category");

         				        final EditText input = new EditText(ProductMain.cont);
         				        input.setHint("Category Name");  
         				        alert.setView(input);

         				        alert.setPositiveButton("Add Category", new DialogInterface.OnClickListener() 
         				        {
         				        public void onClick(DialogInterface dialog, int whichButton) 
         				        {
         				          // Replaces ProductMain.catgry before the empty-name check, the
         				          // same way addBaseUnit replaces bsunit.
         				          ProductMain.catgry = new Category();
         				          String catname = input.getText().toString().trim();
         				          if ((catname != null) && (catname.length() > 0)) 
         				          {
         				        	  
         				        	ProductMain.catgry.setCategoryName(catname);
         				        	
         				        	DaoService.getInstance(ProductMain.cont).executeService("Category", "insert", ProductMain.catgry, null);
         				        	dialog.dismiss();
         				        	loadCategory(spincategory);
         				        	spincategory.setSelection(adaptercategory.getPosition(catname));
         				        	
         				            Toast.makeText(ProductMain.cont, "Category Successful Added.", Toast.LENGTH_LONG).show();
         				          } 
         				          else 
         				          {
         				        	  dialog.dismiss();
         				        	  Toast.makeText(ProductMain.cont, "Category not saved!!!" + "\n---------------------" + " \nCategory Name Field is empty.", Toast.LENGTH_LONG).show();
         				        	   
         				          }
         				          
         				        }
         					  });

         				        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
         				          public void onClick(DialogInterface dialog, int whichButton) {
         				            // Canceled.
         				        	  dialog.cancel();
         				          }
         				        });

         				        alert.show();
         				      
         			}
         		});
             }
             
            // Attaches the image picker. It opens a dialog with a grid of device images, and
            // tapping one writes that image's file path into the image field of the form.
            private void chooseImageFileButton(Button browseImageButton) 
            {
        		
        	  browseImageButton.setOnClickListener(new View.OnClickListener() 
        	  {
        		public void onClick(View v) 
        		{        		   
        			// This local dialog is not the editDialog field. Dismissing it closes only
        			// the image picker and leaves the edit form open.
        			final Dialog imageDialog  = new Dialog(ProductMain.cont);
        			imageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        			imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        			LayoutInflater inflater = (LayoutInflater) ProductMain.cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        			View imageDialogView = inflater.inflate(R.layout.selectproductimage, null);
        			
        			imageDialog.setContentView(imageDialogView);
        			imageDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

        			imageDialog.show();
        			
        			Button btncancelimage = (Button)imageDialogView.findViewById(R.id.btncancelimage);
        			btncancelimage.setOnClickListener(new View.OnClickListener() 
           			{
    					@Override
    					public void onClick(View v)
    					{
    						imageDialog.cancel();
    					}
    				});
        			
        			// The grid query reads the bucket name, file path and id of every external
        			// image, in the default order. No selection or sort is given.
        			String[] projection = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
        	        
        			// The grid adapter reads ProductMain.cursor and ProductMain.columnIndex, so
        			// both are set here before ImageAdapter is attached below.
        			ProductMain.cursor = ProductMain.cont.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, // Which columns to return
        	        					null,       // Return all image files
        	                            null,
        	                            null); 
        	          final Cursor imageCursor = ProductMain.cursor;
        	          // Dialog.cancel also ends in a dismiss, so this closes the grid's cursor
        	          // whether the user cancels or picks an image. It closes the local reference,
        	          // because ProductMain.cursor is reassigned when a cell is tapped.
        	          imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        	              public void onDismiss(DialogInterface dialog) {
        	                  imageCursor.close();
        	              }
        	          });
        	          ProductMain.columnIndex = ProductMain.cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        	          GridView sdcardImages = (GridView) imageDialogView.findViewById(R.id.sdcardgrid);
        	          sdcardImages.setAdapter(new ImageAdapter(ProductMain.cont));

        	// Set up a click listener
        	          sdcardImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	           
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
        	            {
        	            // Get the data location of the image
        		             String[] projection = { MediaStore.Images.Media.DATA };
        		             // Queries again for the DATA column alone, with the same URI and no
        		             // sort order. The tapped grid position is used as the row index here,
        		             // so this query's row order must match the grid cursor's.
        		             // ProductMain.cursor now points to this managed cursor.
        		             ProductMain.cursor = ((Activity) ProductMain.cont).managedQuery(
        		             MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
        		             null, // WHERE clause; which rows to return (all rows)
        		             null, // WHERE clause selection arguments (none)
        		             null); // Order-by clause
        		                  
        		               ProductMain.columnIndex = ProductMain.cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        		                  
        		               ProductMain.cursor.moveToPosition(position);
        		               // Get image filename
        		               String imagePath =ProductMain.cursor.getString(ProductMain.columnIndex);
        		               // The path goes straight into the form. It is saved with the
        		               // product only if the save passes its checks.
        		               edtuploadimage.setText(""+imagePath);
        		                  
        		               imageDialog.dismiss();
							}
        			});
    			}
        		});
            }
             
             // On save, reads the form, resolves the unit and category by name, checks the
             // required fields, and then either marks the empty ones or writes everything into
             // tempProduct and updates it.
             private void saveProduct(Button saveButton) 
             {
      		     		
            	 saveButton.setOnClickListener(new View.OnClickListener() 
        		  {
        			@Override
        			public void onClick(View v) 
        			{
        				ProductMain.prdList = new Product();
        				
    					String prd_short_name = edtshortname.getText().toString().trim();
    					String prd_long_name = edtlongname.getText().toString().trim();
    					String prd_image_path = edtuploadimage.getText().toString().trim();
    					String prd_price = edtprice.getText().toString().trim();
    					// An empty price becomes "0". Text that is not a number, such as "abc",
    					// makes Double.parseDouble throw NumberFormatException.
    					if(prd_price.length() <= 0)
    					{
    						prd_price = "0";
    					}
    					Double price = Double.parseDouble(prd_price);
    					// Rounds the value to two decimals, e.g. 3.14159 -> 3.14.
    					price = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
    					
    					String prd_base = edtbase.getText().toString().trim();
    					String prd_tax = edttaxrate.getText().toString().trim();
    					if(prd_tax.length() <= 0)
    					{
    						prd_tax = "0";
    					}
    					// Rounds half to even on the decimal value. For example, 2.675 becomes
    					// 2.68 and 2.665 becomes 2.66. An empty tax is treated as 0 first.
    					Double tax = Double.parseDouble(prd_tax);
    					tax = BigDecimal.valueOf(tax).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
    					
    					// The selected unit name. It is blank when the first entry is selected.
    					String prd_baseunit = spinbaseunit.getSelectedItem().toString().trim();
            			
    					// Selecting the blank spinner entry skips this lookup. ProductMain.bsunit
    					// then keeps whatever the last add, edit or save left in it, but the
    					// product is stored with no unit. Units are matched by name. When several
    					// match, the first wins. When none match, the new BaseUnit holding only
    					// the name is used.
    					if (prd_baseunit.length() > 0) 
	    				{
					
    						long itemcount = (Long)DaoService.getInstance(ProductMain.cont).executeService("BaseUnit","count", new BaseUnit(), null);
    	 				ExtraParams countitem = new ExtraParams();
    	 				countitem.setMaxrecord(itemcount);
    	 				
    					ProductMain.bsunit = new BaseUnit();
    					ProductMain.bsunit.setBaseUnitName(prd_baseunit);
    					
    					@SuppressWarnings("unchecked")
						List<BaseUnit> prdTypes = (List<BaseUnit>) DaoService.getInstance(ProductMain.cont).executeService("BaseUnit", "find", ProductMain.bsunit, countitem);
    					if (prdTypes.size() > 0) 
    			        {
    						ProductMain.bsunit = prdTypes.get(0);
    			        }
    					}
    					
    					// Same rules as the base unit: blank skips the lookup, the first name
    					// match wins, and with no match a new Category holding only the name is
    					// used.
    					String prd_category = spincategory.getSelectedItem().toString().trim();
    					
    					if (prd_category.length() > 0) 
	    				{
					
    						long itemcount = (Long)DaoService.getInstance(ProductMain.cont).executeService("Category","count", new Category(), null);
    	 				ExtraParams countitem = new ExtraParams();
    	 				countitem.setMaxrecord(itemcount);
    	 				
    					ProductMain.catgry = new Category();
    					ProductMain.catgry.setCategoryName(prd_category);
    					
    					@SuppressWarnings("unchecked")
						List<Category> prdTypes = (List<Category>) DaoService.getInstance(ProductMain.cont).executeService("Category", "find", ProductMain.catgry, countitem);
    					if (prdTypes.size() > 0) 
    			        {
    						ProductMain.catgry = prdTypes.get(0);
    			        }
    					}
    					
    					String chkeditprc = null;
    					String reqURL = null;
    						
    					// Turns the checked radio button into the weight code and sets the ONOFF
    					// preference: radio 1 gives "1" and OFF, radio 2 gives "0" and ON, radio 3
    					// gives "2" and leaves the preference alone. With none checked it acts as
    					// radio 1. This happens before validation, so the preference changes even
    					// when the save is rejected.
    					if(radioButtonServer1.isChecked())
    			        { 
    						reqURL = "1";
    						SharedPrefrenceManager.setString((Activity) ProductMain.cont, SharedPrefrenceManager.ONOFF, "OFF"); 
    					}
    			       	else if(radioButtonServer2.isChecked())
    			        {
    			        	reqURL = "0";
    			        	SharedPrefrenceManager.setString((Activity) ProductMain.cont, SharedPrefrenceManager.ONOFF, "ON");
    			       	}
    			       	else if(radioButtonServer3.isChecked())
    			        {
    			        	reqURL = "2";
    			       	}
    					else
    					{
    						reqURL = "1";
    						SharedPrefrenceManager.setString((Activity) ProductMain.cont, SharedPrefrenceManager.ONOFF, "OFF"); 
    					}
    					
    					        			
    						// Stored as lowercase "yes" or "no". The row display and the form's
    						// prefill both accept these values.
    						if(checkBoxeditprice.isChecked())
    			        	{
    			        		chkeditprc = "yes";
    			        	}
    			        	else
    			        	{
    			        		chkeditprc = "no";
    			        	}
    						
    						// Uses the non-short-circuit |, so every operand is evaluated. Price and
    						// tax are checked as typed, so an empty one fails this check.
    						if (prd_short_name.isEmpty() | prd_long_name.isEmpty() | prd_image_path.isEmpty() | chkeditprc.isEmpty() | reqURL.isEmpty() | edtprice.getText().toString().isEmpty() | edttaxrate.getText().toString().isEmpty() | prd_base.isEmpty()) 
    	     		   		{
    							// chkeditprc and reqURL are always set to non-empty values above,
    							// so only the six text fields can be marked here.
    							if(prd_short_name.isEmpty()){edtshortname.setError("Field can't be empty");}
    							if(prd_long_name.isEmpty()){edtlongname.setError("Field can't be empty");}
    							if(prd_image_path.isEmpty()){edtuploadimage.setError("Field can't be empty");}
    							// Checks the raw text, so an empty price is marked even though it
    							// was accepted as 0 above.
    							if(edtprice.getText().toString().isEmpty()){edtprice.setError("Field can't be empty");}
    							if(edttaxrate.getText().toString().isEmpty()){edttaxrate.setError("Field can't be empty");}
    							if(prd_base.isEmpty()){edtbase.setError("Field can't be empty");}
    							
    							// An error alert is shown along with the field markers. The edit
    							// dialog stays open so the user can fill the gaps.
    							new AlertDialog.Builder(ProductMain.cont)
    				            .setTitle("Error")
    				            .setMessage("Please enter every details")
    				            .setNegativeButton("OK",new DialogInterface.OnClickListener() {
    				               public void onClick(DialogInterface dialog,int which) {
    				          	   dialog.dismiss();
    				               }
    				             }).show();
    	     		   		}
    					else
    					{
    						// Writes into the Product from the list itself, not a copy, so the row
    						// shows the new values once the list is redrawn.
    						tempProduct.setPrdShortName(prd_short_name);
    						tempProduct.setPrdLongName(prd_long_name);
    						tempProduct.setPrdImage(prd_image_path);
    						tempProduct.setPrdPriceEdit(chkeditprc);
    						tempProduct.setWeightAuto(reqURL);
    						tempProduct.setPrdRetailPrice(price);
    						tempProduct.setPrdTaxRate(tax);
    						tempProduct.setBase(prd_base);
    						// A blank spinner choice stores no unit or category. Otherwise the
    						// object resolved above is stored.
    						tempProduct.setBaseUnitType(prd_baseunit.length() > 0 ? ProductMain.bsunit : null);
    						tempProduct.setCategoryType(prd_category.length() > 0 ? ProductMain.catgry : null);
    						
    						DaoService.getInstance(ProductMain.cont).executeService("Product", "update", tempProduct, null);
    						editDialog.dismiss();
    						// The list is refreshed through ProductMain.adapterprdsell after the
    						// DaoService update and after the edit dialog closes.
    						ProductMain.adapterprdsell.notifyDataSetChanged();
    						Toast.makeText(ProductMain.cont, "Product Successful Edited.", Toast.LENGTH_LONG).show();
    					}
        			}
        		  });
             } 
          
		});
		
		// Delete uses the same PIN gate as edit. Both paths then ask for confirmation with the
		// product's short name, and only the Delete button removes the product.
		holder.buttonprddispdelete.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ProductMain.cont);
	        	String savepin = sharedPrefs.getString("saveapppin", "no");
	         	final String appin = sharedPrefs.getString("apppin", "");
	         	
	        	if(savepin.equals("yes"))
	        	{
            	final Dialog pinDialog = new Dialog(ProductMain.cont);
    			pinDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    			pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    			LayoutInflater inflater = (LayoutInflater) ProductMain.cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    			View pinDialogView = inflater.inflate(R.layout.apppinopen, null);
    			pinDialog.setContentView(pinDialogView);
    			pinDialog.setCancelable(true);
    			pinDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

    			pinDialog.show();
    			
    			final EditText enterpin = (EditText)pinDialogView.findViewById(R.id.enterpin);
    			Button openpin = (Button)pinDialogView.findViewById(R.id.openpin);
    			
    			openpin.setOnClickListener(new View.OnClickListener() 
    			{
					@Override
					public void onClick(View v) 
					{
						String ui = enterpin.getText().toString().trim();
						
						if(!(appin.equalsIgnoreCase(ui)))
						{
							Toast.makeText(ProductMain.cont, "PIN not match. Please enter correct Old PIN.", Toast.LENGTH_LONG).show();
						}
						else
						{
							pinDialog.dismiss();
							
							final String prdname = tempProduct.getPrdShortName();

							AlertDialog.Builder alert = new AlertDialog.Builder(ProductMain.cont);
							alert.setTitle("Delete!!!");
							alert.setMessage("Are you sure want to delete - "+prdname+" ?" + "\n");
							alert.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton){
									
									// The product is removed from storage first, and then from the
									// backing list at the position captured when the row was
									// bound.
									DaoService.getInstance(ProductMain.cont).executeService("Product", "delete", tempProduct, null);
									dataprddisp.remove(position);
									
									ProductMain.adapterprdsell.notifyDataSetChanged();
									dialog.dismiss();
									
								}
							});

							alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
							
							alert.show();
						}
					}
				});
	        		
	        	}
	        	else
	        	{
	        		// With no PIN set, the same confirmation opens at once.
	        		final String prdname = tempProduct.getPrdShortName();

					AlertDialog.Builder alert = new AlertDialog.Builder(ProductMain.cont);
					alert.setTitle("Delete!!!");
					alert.setMessage("Are you sure want to delete - "+prdname+" ?" + "\n");
					alert.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton){
							
							DaoService.getInstance(ProductMain.cont).executeService("Product", "delete", tempProduct, null);
							dataprddisp.remove(position);
							
							ProductMain.adapterprdsell.notifyDataSetChanged();
							dialog.dismiss();
							
						}
					});

					alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					
					alert.show();
	        	}
				
			}
        });
		
		return convertView;
	}
	
	/**
	 * Caches one row's views, so a recycled row can be refilled without searching its layout
	 * again.
	 */
	static class ViewHolder {
		
		public Button buttonprddispdelete;
		public TextView textprddispidd;
		public TextView textprddispshortname;
		public TextView textprddispcategory;
		public TextView textprddisplongname;
		public TextView textprddispprice;
		public TextView textprddispbase;
		public TextView textprddispbaseunit;
		public Button buttonprddispedit;
		public TextView textprddispeditprc;
		public TextView textprddispweighttyp;
		
	}
	/**
	 * Feeds the picker grid from ProductMain.cursor. Each cell shows the image file named in
	 * column ProductMain.columnIndex, and a cell's item and id are both its position.
	 */
	public class ImageAdapter extends BaseAdapter 
    {
        private Context context;
        
        
        public ImageAdapter(Context localContext) 
        {
            context = localContext;
            
        }
        public int getCount() 
        {
        	// One cell per cursor row. The cursor must be set before the grid asks for its count.
        	return ProductMain.cursor.getCount();
        }
        public Object getItem(int position) 
        {
            return position;
        }
        public long getItemId(int position) 
        {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ImageView picturesView;
            
            if (convertView == null) 
            {
            	// New cells are 100 by 100 pixels with 8 pixels of padding on each side. Each
            	// image is scaled to fit inside and centred.
            	picturesView = new ImageView(context);
           		picturesView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                
           		picturesView.setPadding(8, 8, 8, 8);
           		picturesView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
            }
            else 
            {
            	picturesView = (ImageView) convertView;
            }
 
            // Move cursor to current position
            ProductMain.cursor.moveToPosition(position);
            // Decodes the whole file at that path each time a cell is bound.
            // BitmapFactory.decodeFile returns null for a file it cannot decode, and the cell is
            // then left empty.
            picturesView.setImageBitmap(BitmapFactory.decodeFile(ProductMain.cursor.getString(ProductMain.columnIndex)));
            return picturesView;
 
        }
 
     }
}
