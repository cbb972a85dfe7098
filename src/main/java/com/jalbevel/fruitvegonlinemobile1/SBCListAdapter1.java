package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;

import java.util.List;

/**
 * Product rows of SalesByCategoryPrd, the date-range twin of CategoryListAdapter1. Each row of
 * prices holds 0 sub total, 1 tax, 2 grand total, 3 quantity, 4 item discount.
 */
class SBCListAdapter1 extends CategoryListAdapter1 {

	public SBCListAdapter1(Context context,List<String> prods,List<String> catnames,
			double[][] priceval,boolean showSubtotal,boolean showTax) {
		super(context, prods, catnames, priceval, showSubtotal, showTax, SalesByCategoryPrd.textviewsbcsubttl,
				SalesByCategoryPrd.textviewsbctaxttl, SalesByCategoryPrd.currencysymbol, SalesByCategoryPrd.formatter);
	}
}
