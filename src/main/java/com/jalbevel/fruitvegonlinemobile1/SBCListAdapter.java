package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;

import java.util.List;

/**
 * Category rows of SalesByCategory, the date-range twin of CategoryListAdapter. Row j of catprice1
 * belongs to catlist.get(j): 0 sub total, 1 tax, 2 grand total, 3 item discount.
 */
class SBCListAdapter extends CategoryListAdapter {

	public SBCListAdapter(Context cont, List<String> catlist,double[][] catprice1,boolean cb1,boolean cb2) {
		super(cont, catlist, catprice1, cb1, cb2, SalesByCategory.textviewsbcsubttl,
				SalesByCategory.textviewsbctaxttl, SalesByCategory.currencysymbol, SalesByCategory.formatter);
	}
}
