/*
 * Builds a plain-text receipt for a Sale, line by line, using fixed-width printf-style patterns
 * sized for 32- or 45-column paper, and routes it to a printer path. print and printPreview
 * assemble the same header, line-item, totals and footer blocks; print stores or writes the text,
 * while printPreview starts a preview activity when the vendor string matches. Both first store
 * the Context and the printer vendor in static fields, which getHeaderPF, getTotalLinePF, doPrint
 * and the upload task read later, so one of them must run before those. doPrint uploads the
 * invoice file in the background and may then start a vendor-specific print activity.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;
import com.jalbevel.fruitvegonlinemobile1.model.SaleProduct;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PrintUtil {
	final static String tag = "PrintUtil";
	/**
	 * Two-decimal money pattern with at least one integer digit: 3.5 prints as 3.50, 0.456 as 0.46
	 * and 12 as 12.00.
	 */
	private static NumberFormat formatter = new DecimalFormat("#0.00");
	/**
	 * Shared formatter for the receipt's Date line, giving abbreviated month, day, year and
	 * 24-hour time; being static, it is used by every call.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
	/**
	 * Context from the most recent print or printPreview call; the paper-size lookups, the upload
	 * task's preferences and its toast depend on it being set.
	 */
	private static Context cont;
	/**
	 * Vendor string set by the last print or printPreview call; doPrint dispatches on it, so an
	 * empty value means doPrint only uploads.
	 */
	static String printerVendor = "";
	static String printerIPAddress = "";

	/**
	 * prntyn is passed through unchanged to DaoService.writeFile, and only when neither printer
	 * preference flag is "1".
	 */
	public static void print(Sale sale,PrintSettings ps, String title, Context con, String prntyn) {
		cont = con;

		// Shop details come from the AppSetting row with id 1; they are read only in the licensed
		// branch below.
		AppSetting gs = DaoService.dbHelper.queryById(1L, AppSetting.class);
		StringBuilder printContent = new StringBuilder(200);

		SharedPreferences sharedPrefssize = PreferenceManager.getDefaultSharedPreferences(cont);
		// Paper size 0, which is also the default when the preference is unset, selects 32-column
		// paper; any other value selects 45 columns.
		int papersizes = sharedPrefssize.getInt(Apputil.PREF_PAPER_SIZE, 0);

		try {
			// If the settings object or its print method is null, the resulting exception falls
			// back to the default vendor string that printPreview and doPrint test for.
			printerVendor = ps.getPrintMethod().toString();
		} catch (Exception e) {
			printerVendor = "ESC/POS - Epson";
		}

		try {
			// Same fallback, to a fixed address, when the printer address can't be read.
			printerIPAddress = ps.getPrinterIpAdress();
		} catch (Exception e) {
			printerIPAddress = "192.168.1.111";
		}

		int splitno = 45;
		if (papersizes == 0) {
			splitno = 32;
		}

		PrintfFormat headerPF = getHeaderPF(ps);
		// Greedy chunk pattern: each match holds up to splitno characters, so a 70-character title
		// on 32-column paper becomes chunks of 32, 32 and 6, each printed on its own padded line.
		// The dot does not match line terminators, so embedded breaks also end a chunk and are
		// dropped.
		String patt = ".{1," + splitno + "}";
		Pattern p = Pattern.compile(patt);
		ArrayList<String> myText;

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
		boolean market = false;

		// The licence preference decides between the shop's own header and a fixed demo banner.
		if (sharedPrefs.getBoolean(Apputil.PREF_LICENCE1, false)) {
			market = true;
		}

		if (market == true) {

			myText = new ArrayList<String>();
			Matcher regexMatcher = p.matcher(title);
			while (regexMatcher.find()) {
				myText.add(regexMatcher.group());
			}

			for (int i = 0; i < myText.size(); i++) {
				printContent.append(headerPF.sprintf(myText.get(i)));
				printContent.append("\n\r");
			}

			// Address parts are joined with single spaces and rewrapped by width only, so a part
			// may be cut mid-word at the column edge.
			String add = gs.getStreet1() + " " + gs.getStreet2() + " " + gs.getSuburb() + " " + gs.getCity() + " " + gs.getPostcode() + " " + gs.getState() + " "
					+ gs.getCountry();
			myText = new ArrayList<String>();
			regexMatcher = p.matcher(add);
			while (regexMatcher.find()) {
				myText.add(regexMatcher.group());
			}
			for (int i = 0; i < myText.size(); i++) {
				printContent.append(headerPF.sprintf(myText.get(i)));
				printContent.append("\n\r");
			}

			// The phone line is skipped when the phone is empty and is left without a line ending;
			// the separator appended after the if/else ends it. With no phone, that separator adds
			// a blank line instead.
			if (gs.getPhone().length() > 0)
				printContent.append(headerPF.sprintf("Phone: " + gs.getPhone()));

		} else {

			myText = new ArrayList<String>();
			String txt = "Mobile POS Software - DEMO VERSION";
			Matcher regexMatcher = p.matcher(txt);
			while (regexMatcher.find()) {
				myText.add(regexMatcher.group());
			}

			for (int i = 0; i < myText.size(); i++) {
				printContent.append(headerPF.sprintf(myText.get(i)));
				printContent.append("\n\r");
			}
			String add = "To Purchase License Contact - 01234567890";
			myText = new ArrayList<String>();
			regexMatcher = p.matcher(add);
			while (regexMatcher.find()) {
				myText.add(regexMatcher.group());
			}
			for (int i = 0; i < myText.size(); i++) {
				printContent.append(headerPF.sprintf(myText.get(i)));
				printContent.append("\n\r");
			}
			// The demo branch also ends without a trailing line ending and relies on the shared
			// separator after the branch.
			printContent.append(headerPF.sprintf("*** www.vendor-one.example ***"));
			printContent.append("\n\r");
			printContent.append(headerPF.sprintf("*** www.vendor-two.example ***"));
		}

		printContent.append("\n\r");
		printContent.append(headerPF.sprintf("--------------------------------"));
		printContent.append("\n\r");
		printContent.append(headerPF.sprintf("Receipt / Tax Invoice"));
		printContent.append("\n\r");
		printContent.append(headerPF.sprintf("Invoice #: " + sale.getBillid()));
		printContent.append("\n\r");
		printContent.append(headerPF.sprintf("Date: " + format.format(new Date())));
		printContent.append("\n\r");
		// The customer line appears only when a name is present; the mobile number is printed
		// beside it.
		if (sale.getCustName().length() > 0) {
			printContent.append(headerPF.sprintf(sale.getCustName() + "  " + sale.getCustMobile()));
			printContent.append("\n\r");
		}

		// print lineitem header
		printContent.append(headerPF.sprintf("--------------------------------"));
		printContent.append("\n\r");

		// On narrow paper each item takes two lines: the name on a full-width header line, then
		// quantity, rate and value in three columns.
		if (papersizes == 0) {

			printContent.append(headerPF.sprintf("Item"));
			printContent.append("\n\r");
			PrintfFormat lineitemPF = getLineItemPF(ps);
			printContent.append(lineitemPF.sprintf(new Object[] { "Qty", "Rate", "Value" }));
			printContent.append("\n\r");
			printContent.append(headerPF.sprintf("--------------------------------"));
			printContent.append("\n\r");

			// print lineitem detail
			for (SaleProduct saleItem : sale.getSaleProductCollection()) {
				printContent.append(headerPF.sprintf(saleItem.getItemName()));
				printContent.append("\n\r");
				// Rate and value go through the two-decimal formatter; quantity is printed in its
				// default string form.
				printContent.append(lineitemPF.sprintf(new Object[] { "" + saleItem.getItemQty(), formatter.format(saleItem.getItemPrice()),
						formatter.format(saleItem.getItemTtlPrice()) }));
				printContent.append("\n\r");
			}

		} else {

			// On wide paper the name, quantity, rate and value share one line, and names longer
			// than the first column are cut.
			PrintfFormat lineitemPF = getWideLineItemPF(ps);
			printContent.append(lineitemPF.sprintf(new Object[] { "Item", "Qty", "Rate", "Value" }));
			printContent.append("\n\r");
			printContent.append(headerPF.sprintf("--------------------------------"));
			printContent.append("\n\r");

			// print lineitem detail
			for (SaleProduct saleItem : sale.getSaleProductCollection()) {
				printContent.append(lineitemPF.sprintf(new Object[] { saleItem.getItemName(), "" + saleItem.getItemQty(), formatter.format(saleItem.getItemPrice()),
						formatter.format(saleItem.getItemTtlPrice()) }));
				printContent.append("\n\r");
			}
		}

		// print totals
		printContent.append(headerPF.sprintf("--------------------------------"));
		printContent.append("\n\r");
		// The first column of each totals row is left empty, which pushes the label and amount to
		// the right-hand side.
		PrintfFormat totalLinePF = getTotalLinePF(ps);
		printContent.append(totalLinePF.sprintf(new Object[] { "", "Sub Total", formatter.format(sale.getSubTotal()) }));
		printContent.append("\n\r");
		printContent.append(totalLinePF.sprintf(new Object[] { "", "Tax", formatter.format(sale.getTaxTotal()) }));
		printContent.append("\n\r");
		printContent.append(totalLinePF.sprintf(new Object[] { "", "Discount", formatter.format(sale.getDiscountTotal()) }));
		printContent.append("\n\r");
		printContent.append(totalLinePF.sprintf(new Object[] { "", "Total", formatter.format(sale.getGrandTotal()) }));
		printContent.append("\n\r");

		printContent.append(headerPF.sprintf("--------------------------------"));
		printContent.append("\n\r");
		printContent.append(headerPF.sprintf("Thanks for shopping."));
		printContent.append("\n\r");

		Log.i(tag, printContent.toString());

		// The text is stored in preferences for one printer path when PRINTER is "1", otherwise
		// for the USB path when USBPRINTER is "1", and only in the remaining case written to a
		// file; nothing here starts printing.
		String check = SharedPref.getString(con, SharedPref.PRINTER);
		String usbcheck = SharedPref.getString(con, SharedPref.USBPRINTER);

		if (check.equalsIgnoreCase("1")) {
			SharedPref.setString(con, SharedPref.VALUEPRINTING, printContent.toString());

		} else if (usbcheck.equalsIgnoreCase("1")) {
			SharedPref.setString(con, SharedPref.USBVALUEPRINTING, printContent.toString());
		} else {
			// Write invoice text file
			DaoService.writeFile(printContent.toString(), sale.getInvoiceName(), prntyn);
		}

	}

	/**
	 * Builds the same receipt as print, but always prints the customer and phone lines, even when
	 * empty, and shows the result instead of storing it.
	 */
	public static void printPreview(Sale sale,PrintSettings ps, String title, Context con) {
		cont = con;

		AppSetting gs = DaoService.dbHelper.queryById(1L, AppSetting.class);
		StringBuilder printContent = new StringBuilder(200);

		try {
			printerVendor = ps.getPrintMethod().toString();
		} catch (Exception e) {
			printerVendor = "ESC/POS - Epson";
		}

		try {
			printerIPAddress = ps.getPrinterIpAdress();
		} catch (Exception e) {
			printerIPAddress = "192.168.1.111";
		}

		int splitno = 45;

		SharedPreferences sharedPrefssize = PreferenceManager.getDefaultSharedPreferences(cont);
		int papersizes = sharedPrefssize.getInt(Apputil.PREF_PAPER_SIZE, 0);

		if (papersizes == 0) {
			splitno = 32;
		}

		PrintfFormat headerPF = getHeaderPF(ps);
		String patt = ".{1," + splitno + "}";
		Pattern p = Pattern.compile(patt);
		ArrayList<String> myText;

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
		boolean market = false;
		if (sharedPrefs.getBoolean(Apputil.PREF_LICENCE1, false)) {
			market = true;
		}

		if (market == true) {

			myText = new ArrayList<String>();
			Matcher regexMatcher = p.matcher(title);
			while (regexMatcher.find()) {
				myText.add(regexMatcher.group());
			}

			for (int i = 0; i < myText.size(); i++) {
				printContent.append(headerPF.sprintf(myText.get(i)));
				printContent.append("\n\r");
			}

			// Unlike print, line breaks follow the suburb and the postcode. Because the chunk
			// pattern's dot stops at them, the address wraps at those points as well as at the
			// column width, and the breaks themselves are dropped.
			String add = gs.getStreet1() + " " + gs.getStreet2() + " " + gs.getSuburb() + "\n\r" + gs.getCity() + " " + gs.getPostcode() + "\n\r" + gs.getState() +
					" " + gs.getCountry();
			myText = new ArrayList<String>();
			regexMatcher = p.matcher(add);
			while (regexMatcher.find()) {
				myText.add(regexMatcher.group());
			}
			for (int i = 0; i < myText.size(); i++) {
				printContent.append(headerPF.sprintf(myText.get(i)));
				printContent.append("\n\r");
			}

			// Printed even when the phone is empty, leaving a bare label.
			printContent.append(headerPF.sprintf("Phone: " + gs.getPhone()));

		} else {

			myText = new ArrayList<String>();
			String txt = "Mobile POS Software - DEMO VERSION";
			Matcher regexMatcher = p.matcher(txt);
			while (regexMatcher.find()) {
				myText.add(regexMatcher.group());
			}
			for (int i = 0; i < myText.size(); i++) {
				printContent.append(headerPF.sprintf(myText.get(i)));
				printContent.append("\n\r");
			}
			String add = "To Purchase License Contact - 01234567890";
			myText = new ArrayList<String>();
			regexMatcher = p.matcher(add);
			while (regexMatcher.find()) {
				myText.add(regexMatcher.group());
			}
			for (int i = 0; i < myText.size(); i++) {
				printContent.append(headerPF.sprintf(myText.get(i)));
				printContent.append("\n\r");
			}
			printContent.append(headerPF.sprintf("*** www.vendor-one.example ***"));
			printContent.append("\n\r");
			printContent.append(headerPF.sprintf("*** www.vendor-two.example ***"));
		}

		printContent.append("\n\r");
		printContent.append(headerPF.sprintf("--------------------------------"));
		printContent.append("\n\r");
		printContent.append(headerPF.sprintf("Receipt / Tax Invoice"));
		printContent.append("\n\r");
		printContent.append(headerPF.sprintf("Invoice #: " + sale.getBillid()));
		printContent.append("\n\r");
		printContent.append(headerPF.sprintf("Date: " + format.format(new Date())));
		printContent.append("\n\r");
		printContent.append(headerPF.sprintf(sale.getCustName() + "  " + sale.getCustMobile()));
		printContent.append("\n\r");

		// print lineitem header
		printContent.append(headerPF.sprintf("--------------------------------"));
		printContent.append("\n\r");

		if (papersizes == 0) {

			printContent.append(headerPF.sprintf("Item"));
			printContent.append("\n\r");
			PrintfFormat lineitemPF = getLineItemPF(ps);
			printContent.append(lineitemPF.sprintf(new Object[] { "Qty", "Rate", "Value" }));
			printContent.append("\n\r");
			printContent.append(headerPF.sprintf("--------------------------------"));
			printContent.append("\n\r");

			// print lineitem detail
			for (SaleProduct saleItem : sale.getSaleProductCollection()) {
				printContent.append(headerPF.sprintf(saleItem.getItemName()));
				printContent.append("\n\r");
				printContent.append(lineitemPF.sprintf(new Object[] { "" + saleItem.getItemQty(), formatter.format(saleItem.getItemPrice()),
						formatter.format(saleItem.getItemTtlPrice()) }));
				printContent.append("\n\r");
			}

		} else {

			PrintfFormat lineitemPF = getWideLineItemPF(ps);
			printContent.append(lineitemPF.sprintf(new Object[] { "Item", "Qty", "Rate", "Value" }));
			printContent.append("\n\r");
			printContent.append(headerPF.sprintf("--------------------------------"));
			printContent.append("\n\r");

			// print lineitem detail
			for (SaleProduct saleItem : sale.getSaleProductCollection()) {
				printContent.append(lineitemPF.sprintf(new Object[] { saleItem.getItemName(), "" + saleItem.getItemQty(), formatter.format(saleItem.getItemPrice()),
						formatter.format(saleItem.getItemTtlPrice()) }));
				printContent.append("\n\r");
			}
		}

		// print totals
		printContent.append(headerPF.sprintf("--------------------------------"));
		printContent.append("\n\r");
		PrintfFormat totalLinePF = getTotalLinePF(ps);
		printContent.append(totalLinePF.sprintf(new Object[] { "", "Sub Total", formatter.format(sale.getSubTotal()) }));
		printContent.append("\n\r");
		printContent.append(totalLinePF.sprintf(new Object[] { "", "Tax", formatter.format(sale.getTaxTotal()) }));
		printContent.append("\n\r");
		printContent.append(totalLinePF.sprintf(new Object[] { "", "Discount", formatter.format(sale.getDiscountTotal()) }));
		printContent.append("\n\r");
		printContent.append(totalLinePF.sprintf(new Object[] { "", "Total", formatter.format(sale.getGrandTotal()) }));
		printContent.append("\n\r");

		printContent.append(headerPF.sprintf("--------------------------------"));
		printContent.append("\n\r");
		printContent.append(headerPF.sprintf("Thanks for shopping."));
		printContent.append("\n\r");

		Log.i(tag, printContent.toString());

		// Only the default vendor string opens the preview activity, with the text as its "print"
		// extra; for any other vendor the text is only logged.
		if (printerVendor.equalsIgnoreCase("ESC/POS - Epson")) {
			System.out.println("#############enter to print esc/pos------------------------");
			Intent inten = new Intent(cont, SampleCodeforEpsonComActivity.class);
			inten.putExtra("print", printContent.toString());
			cont.startActivity(inten);

		}
	}

	/**
	 * method to get the pattern for each item line (wide paper)
	 * 
	 * @param printSettings
	 * @return
	 */
	public static PrintfFormat getWideLineItemPF(PrintSettings printSettings) {
		// Widths on 45 columns: r is 45 % 4 = 1, itemCols is floor(18.0) = 18, otherCols is
		// floor(9.9) = 9, and qty is ceil(7.2) = 8, raised to 9 because r is 1. This gives
		// %-18.18s%9.9s%9.9s%9.9s, exactly 45 characters.
		int pColumns = 45;
		int colSize = 4;
		int r = pColumns % colSize;

		int itemCols = (int) Math.floor(pColumns * .40);
		int otherCols = (int) Math.floor(pColumns * .22);
		int qty = (int) Math.ceil(pColumns * .16);
		if (r == 0 || r == 1 || r == 2) {
			qty = qty + 1;
		}

		StringBuilder sb = new StringBuilder(100);
		// The first column is left-justified and the rest are right-justified. Width and precision
		// are equal, which in printf style pads each field to that width and cuts anything longer.
		sb.append("%-").append(itemCols).append(".").append(itemCols).append("s");
		sb.append("%").append(qty).append(".").append(qty).append("s");
		sb.append("%").append(otherCols).append(".").append(otherCols).append("s");
		sb.append("%").append(otherCols).append(".").append(otherCols).append("s");

		return new PrintfFormat(sb.toString());
	}

	/**
	 * method to get the pattern for each item line (narrow paper)
	 * 
	 * @param printSettings
	 * @return
	 */
	public static PrintfFormat getLineItemPF(PrintSettings printSettings) {
		int pColumns = 32;
		int colSize = 3;
		int r = pColumns % colSize;

		// floor(32 × 0.33) = 10, so the pattern is three %10.10s columns, 30 characters in all,
		// right-justified under the item name line.
		int itemCols = (int) Math.floor(pColumns * .33);

		StringBuilder sb = new StringBuilder(100);
		for (int i = 0; i < colSize; i++) {

			int nc = itemCols;
			sb.append("%").append(nc).append(".").append(nc).append("s");
		}
		return new PrintfFormat(sb.toString());

	}

	/**
	 * Method to get pattern for the total section
	 * 
	 * @param printSettings
	 * @return
	 */
	public static PrintfFormat getTotalLinePF(PrintSettings printSettings) {

		// Reads the paper size through the static context, so a print or printPreview call must
		// have set it first.
		SharedPreferences sharedPrefssize = PreferenceManager.getDefaultSharedPreferences(cont);
		int papersizes = sharedPrefssize.getInt(Apputil.PREF_PAPER_SIZE, 0);
		StringBuilder sb = new StringBuilder(100);
		if (papersizes == 0) {
			int pColumns = 32;
			// Narrow: c0 is floor(6.4) = 6, c1 is ceil(12.8) = 13 and c2 is 12, for 31 characters:
			// a 6-column blank pad, a left-justified label and a right-justified amount.
			int c0 = (int) Math.floor(pColumns * .20);
			int c1 = (int) Math.ceil(pColumns * .40);
			int c2 = c1 - 1;
			sb.append("%-").append(c0).append(".").append(c0).append("s");
			sb.append("%-").append(c1).append(".").append(c1).append("s");
			sb.append("%").append(c2).append(".").append(c2).append("s");

		} else {

			int pColumns = 45;
			// Wide: c0 is floor(45 × 0.40) = 18, c1 is ceil(45 × 0.30) = 14 and c2 is 13, filling
			// 45 columns.
			int c0 = (int) Math.floor(pColumns * .40);
			int c1 = (int) Math.ceil(pColumns * .30);
			int c2 = c1 - 1;
			sb.append("%-").append(c0).append(".").append(c0).append("s");
			sb.append("%-").append(c1).append(".").append(c1).append("s");
			sb.append("%").append(c2).append(".").append(c2).append("s");
		}
		return new PrintfFormat(sb.toString());
	}

	/**
	 * Method to get pattern for header
	 * 
	 * @param printSettings
	 * @return
	 */
	public static PrintfFormat getHeaderPF(PrintSettings printSettings) {

		SharedPreferences sharedPrefssize = PreferenceManager.getDefaultSharedPreferences(cont);
		int papersizes = sharedPrefssize.getInt(Apputil.PREF_PAPER_SIZE, 0);

		int pColumns = 45;
		if (papersizes == 0) {
			pColumns = 32;
		}

		StringBuilder sb = new StringBuilder(100);
		// One left-justified full-width field, %-32.32s or %-45.45s, so header text is padded to
		// the paper width and anything longer is cut.
		sb.append("%-").append(pColumns).append(".").append(pColumns).append("s");
		return new PrintfFormat(sb.toString());
	}

	/**
	 * Method to get tender detail line.
	 * 
	 * @param ps
	 * @return
	 */
	public static PrintfFormat getTenderDetailPF(PrintSettings ps) {
		int pColumns = 45;
		// Always sized for 45 columns, whatever the paper size: floor(22.5) = 22, giving two
		// 22-character columns, a left label and a right value, 44 characters in all.
		int c1 = (int) Math.floor(pColumns * .50);
		int c2 = c1;
		StringBuilder sb = new StringBuilder(100);
		sb.append("%-").append(c1).append(".").append(c1).append("s");
		sb.append("%").append(c2).append(".").append(c2).append("s");
		return new PrintfFormat(sb.toString());
	}

	/**
	 * printYesNo must be non-null. "No", in any case, only uploads the file at filelocation; any
	 * other value uploads it and then prints through the vendor chosen by the last print or
	 * printPreview call. data is the receipt text, and path becomes the title extra of the
	 * file-based print path.
	 */
	public static void doPrint(String data, String filelocation, String path, String printYesNo) {

		System.out.println("doprint data=" + data);
		System.out.println("filelocation=" + filelocation);
		System.out.println("path=" + path);

		if (printYesNo.equalsIgnoreCase("No")) {

			uploadInvfile uploadTask = new uploadInvfile();
			// THREAD_POOL_EXECUTOR lets uploads run in parallel instead of queuing on AsyncTask's
			// default serial executor.
			uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filelocation);

		} else {

			uploadInvfile uploadTask = new uploadInvfile();
			uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filelocation);

			// Vendor names are matched ignoring case; a vendor that matches none of the branches
			// gets no print activity.
			if (printerVendor != null && !printerVendor.equals("")) {
				System.out.println("printerVendor=" + printerVendor);

				if (printerVendor.equalsIgnoreCase("Cloud Print")) {

					// This vendor receives the written file as a text URI, with path as its title,
					// rather than the raw text.
					File file = new File(filelocation);
					Intent printIntent = new Intent(cont, GooglePrintActivity.class);
					printIntent.setDataAndType(Uri.fromFile(file), "text/*");
					printIntent.putExtra("title", path);
					cont.startActivity(printIntent);
				} else if (printerVendor.equalsIgnoreCase("ESC/POS - Epson")) {
					Log.e("TAG", "\n\nprinterVendor                " + printerVendor);

					System.out.println("#############enter to print esc/pos------------------------");
					Intent inten = new Intent(cont, SampleCodeforEpsonComActivity.class);
					inten.putExtra("print", data);
					cont.startActivity(inten);

				} else if (printerVendor.equalsIgnoreCase("Shenzhen")) {
					System.out.println("shenzan enter if");
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					// This branch passes the receipt through default preferences under "billdate"
					// instead of as an intent extra. The value is committed synchronously before
					// PrintDemo starts.
					editor.putString("billdate", data);
					editor.commit();

					Intent intbill = new Intent(cont, PrintDemo.class);
					cont.startActivity(intbill);

				} else if (printerVendor.equalsIgnoreCase("HPRT Wifi")) {
					System.out.println("#############enter to print HPRT Wifi------------------------");
					// The remaining branches differ only in the activity they start; each gets the
					// text as the "print" extra.
					Intent inten = new Intent(cont, WifiActivity.class);
					inten.putExtra("print", data);
					cont.startActivity(inten);
				} else if (printerVendor.equalsIgnoreCase("HPRT USB")) {
					System.out.println("#############enter to print HPRT USB------------------------");
					Intent inten = new Intent(cont, UsbActivity.class);
					inten.putExtra("print", data);
					cont.startActivity(inten);
				} else if (printerVendor.equalsIgnoreCase("HPRT Bluetooth")) {
					System.out.println("#############enter to print HPRT Bluetooth------------------------");
					Intent inten = new Intent(cont, BtActivity.class);
					inten.putExtra("print", data);
					cont.startActivity(inten);
				}
			}
		}

	}

	/**
	 * Posts the file named by the first argument as multipart form data, together with the counter
	 * and company ids from preferences, then shows the server's reply or "Error" in a toast.
	 */
	public static class uploadInvfile extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String resp;
			HttpClient httpClient = new DefaultHttpClient();
			try {

				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
				// Missing ids are sent as empty strings.
				String custId = sharedPrefs.getString(Apputil.CUSTID_PREF, "");
				String companyId = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");

				File file = new File(arg0[0]);

				HttpPost post = new HttpPost("http://upload.example:8082/testfile");
				MultipartEntityBuilder entity = MultipartEntityBuilder.create();
				entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				// The file is sent under the field name image_file, whatever its content.
				entity.addBinaryBody("image_file", file);
				entity.addPart("billingcounter_id", new StringBody(custId));
				entity.addPart("company_id", new StringBody(companyId));

				HttpEntity httpEntity = entity.build();
				post.setEntity(httpEntity);

				HttpResponse response = httpClient.execute(post);

				HttpEntity resEntity = response.getEntity();
				// The response body is returned as text, whatever the status code.
				resp = EntityUtils.toString(resEntity);

			} catch (Exception e) {
				// Any failure, including a missing file, yields the literal "Error", which
				// onPostExecute shows to the user.
				resp = "Error";
				System.out.println("upload invoice file--- call error");
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases the client's connections whether the request
				// succeeded or failed; each task creates its own client.
				httpClient.getConnectionManager().shutdown();
			}

			return resp;
		}

		@Override
		protected void onPostExecute(String res) {

			System.out.println("resp==" + res);
			// Runs on the UI thread after the upload and uses the static context from the last
			// print or printPreview call.
			android.widget.Toast.makeText(cont, res, Toast.LENGTH_LONG).show();
		}

	}

}
