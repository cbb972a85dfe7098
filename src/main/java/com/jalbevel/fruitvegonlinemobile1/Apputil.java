/*
 * Holds shared constants: server endpoint templates and SharedPreferences key names. Endpoint
 * strings carry angle-bracket tokens such as <cid> or <imei>, which callers replace with real
 * values before sending a request. The key names are the strings under which values such as the
 * invoice number (an int, see ApplicationSetting) and the auto-upload flag (a boolean) are stored.
 * Changing a key's text makes earlier saved values unreachable under the new key.
 */
package com.jalbevel.fruitvegonlinemobile1;

public class Apputil {

    /**
     * The <usrnm> and <pwd> tokens must be replaced in the query string before the request is
     * made.
     */
    public static final String LOGIN_URL = "http://pos-api.example:8082/counterlogin?email=<usrnm>&password=<pwd>";
    public static final String PRICEUPDATE_URL = "http://pos-api.example:8082/itemwithprice?company_id=<cid>";
    public static final String ALLITEM_URL = "http://pos-api.example:8082/viewcompanyitems?company_id=<cid>";
    public static final String CATEGORY_URL = "http://pos-api.example:8082/viewallcategory?company_id=<cid>";
    /**
     * Uses a different port from the other endpoints. The company and image name are path segments
     * here, not query parameters.
     */
    public static final String ITEMIMAGE_URL = "http://pos-api.example:8083/<cmpny>/<imgnm>";
    /**
     * The <cmob> token appears twice, as mobileno and password, and <carea> fills both
     * shipping_address and city. One replace-all per token fills every occurrence.
     */
    public static final String CUSTINSERT_URL = "http://pos-api.example:8082/registercustomer?customer_name=<cname>&mobileno=<cmob>&email=NA&password=<cmob>&shipping_address=<carea>&city=<carea>&zipcode=<cpincode>&company_id=<cid>";
    public static final String SALEPOST_URL = "http://pos-api.example:8082/salesinvoice";
    public static final String SALEINVOICETXT_URL = "http://pos-api.example:8082/testfile";
    public static final String STOCKPOST_URL = "http://pos-api.example:8082/counterwiseinventory";
    public static final String BASEUNIT_URL = "http://pos-api.example:8082/companybaseunit?company_id=<cid>";
    /**
     * Not final, unlike the endpoints above, so code can reassign the template at runtime.
     */
    public static String Varified_Url1 = "http://license.example:8080/SoftwareManagement/staffdetail?SoftwareName=FruitVegPOS&ImeIno=<imei>&ClientName=SampleClient&Licencetool=<name>&MobileNo=<mob>&Email_id=<email>";


    /**
     * Only these three keys are final. The keys below are plain static fields, so any class may
     * reassign them.
     */
    public static final String DATABASE_PREFERENCE = "databsefresh";

    public static final String APPPIN_PREFERENCE = "apppin";

    public static final String SAVEAPPPIN_PREFERENCE = "saveapppin";

    public static String PREF_DISCOUNT = "discount";
    public static String PREF_IMEI = "varifiedimei";
    public static String PREF_LICENCE1 = "varifiedliceince";
    public static String PREF_LICENCE_NAME1 = "varifiedliceincename";
    public static String PREF_LICENCE_MOBILE1 = "varifiedliceincemobile";
    public static String PREF_LICENCE_EMAIL1 = "varifiedliceinceemail";

    public static String PREF_INVOICE_NO = "invoicenopref";
    public static String PREF_CUST_NAME = "custnamepref";
    public static String PREF_CUST_MOBILE = "custmobilepref";
    public static String PREF_CUST_DISCOUNT = "custdiscountpref";


    public static String PREF_PRDID_LADGER = "pridladgerpref";
    public static String PREF_PRDNM_LADGER = "prdnmladgerpref";
    public static String PREF_PAPER_SIZE = "papersizepref";

    public static String NEWLINE_PREF = "newlinepref";

    /**
     * Stores a boolean that ApplicationSetting reads with default false.
     */
    public static String AUTOUPLOADINVOICE_PREF = "invoiceautouploadpref";

    /**
     * A separate key from AUTOUPLOADINVOICE_PREF that differs only by the "in" suffix. The two
     * keys do not share a stored value.
     */
    public static String AUTOUPLOADINVOICE_PREF_IN = "invoiceautouploadprefin";

    public static String AREA_PREF = "areapref";
    public static String PINCODE_PREF = "pincodepref";


    public static String PREF_ADDLINE = "addblankline";
    public static String USERNAME_PREF = "usernamepref";
    public static String PASSWORD_PREF = "passwordpref";

    public static String CUSTID_PREF = "custidpref";

    public static String COMPANYID_PREF = "companyidpref";

    public static String COMPANYNAME_PREF = "companypref";


    public static String BTADDRESS_PREF = "bluetoothaddpref";
}
