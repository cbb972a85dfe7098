/*
 * Gives a point-of-sale screen four online actions for the logged-in company: rebuild the whole
 * local catalogue, add only new products, refresh retail prices, and upload current stock.
 * onCreate inflates the layout and binds each of the four rows to a click handler. Each handler
 * rereads the company id, customer id and company name from default shared preferences and
 * confirms with a dialog before acting. Downloads run as AsyncTasks that fetch JSON over HTTP GET
 * and then write categories, base units and products through DaoService in onPostExecute. Each
 * product image is then fetched by its own DownloadImg task into an Images folder on external
 * storage.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.OpenStock;
import com.jalbevel.fruitvegonlinemobile1.model.Product;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;
import com.jalbevel.fruitvegonlinemobile1.model.SaleProduct;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * layoutInflater and dataContainer are used but not declared here; they come from the base
 * activity, and this screen's layout is added into dataContainer.
 */
public class OnlineSettingActivity extends PocketClinicalBaseActivity {

    /**
     * The activity itself, kept as the Context for dialogs, toasts, preferences, DaoService and
     * the inner task classes.
     */
    private Context con;
    private LinearLayout linlayprdreset, linlaysalesreset, linlaycatreset;
    /**
     * Rounds parsed prices and tax rates to two decimals: the value is formatted as text and
     * parsed back, so 3.14159 becomes "3.14" and then 3.14, and 7.5 becomes "7.50" and then 7.5.
     */
    private NumberFormat formatter = new DecimalFormat("#0.00");
    private LinearLayout linlayuploadstock;
    private LinearLayout resetlayout;

    /**
     * Builds the screen once and binds the click handlers. Its login check only shows a warning;
     * each handler checks the login again when clicked, so logging in after the screen opens is
     * enough to enable the actions.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts all thread-policy checks for this thread, so work done here on the main thread,
        // such as the DaoService calls in click handlers and onPostExecute, is not reported or
        // penalised by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The inflated layout gets fill-parent size and is then added to the container inherited
        // from the base activity.
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        resetlayout = (LinearLayout) layoutInflater.inflate(R.layout.onlinesettings, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        resetlayout.setLayoutParams(params);
        con = this;
        // Obtains the shared DaoService with this activity's context before any handler uses it;
        // later calls reach it again through getInstance(con).
        DaoService.getInstance(this);

        dataContainer.addView(resetlayout);

        linlayprdreset = (LinearLayout) resetlayout.findViewById(R.id.linlayprdreset);
        linlaysalesreset = (LinearLayout) resetlayout.findViewById(R.id.linlaysalesreset);
        linlaycatreset = (LinearLayout) resetlayout.findViewById(R.id.linlaycatreset);
        linlayuploadstock = (LinearLayout) resetlayout.findViewById(R.id.linlayuploadstock);

        // All three values default to an empty string, so a missing preference counts the same as
        // a blank one, and any one of them being empty triggers the warning.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        String comid = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");
        String custid = sharedPrefs.getString(Apputil.CUSTID_PREF, "");
        String compnm = sharedPrefs.getString(Apputil.COMPANYNAME_PREF, "");
        if (custid.length() <= 0 || comid.length() <= 0 || compnm.length() <= 0) {
            Toast.makeText(con, "You do not Login. Please Login first then all function working.", Toast.LENGTH_LONG).show();
        }

        // The three rows carry names that differ from the actions they trigger: the product-reset
        // row rebuilds the whole catalogue, the sales-reset row adds new products, and the
        // category-reset row updates prices.
        updateAllPrd(linlayprdreset);
        updateNewPrd(linlaysalesreset);
        updatePricePrd(linlaycatreset);

        uploadStock(linlayuploadstock);
    }

    /**
     * Binds the upload row. On click it checks the login, asks for confirmation, builds the stock
     * JSON on the main thread, and then POSTs it from a worker thread while a progress dialog is
     * shown.
     */
    @SuppressWarnings("deprecation")
    private void uploadStock(LinearLayout uploadStockLayout) {
        uploadStockLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read as final locals so the confirm-button listener can put them into the
                // request body.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                final String comid = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");
                final String custid = sharedPrefs.getString(Apputil.CUSTID_PREF, "");
                final String compnm = sharedPrefs.getString(Apputil.COMPANYNAME_PREF, "");
                if (custid.length() <= 0 || comid.length() <= 0 || compnm.length() <= 0) {
                    Toast.makeText(con, "You do not Login. Please Login first then all function working.", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(con);

                    alert.setTitle("Upload Current Stock!!!");

                    alert.setMessage("Are you sure want to upload current stock?");

                    alert.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            try {
                                // Reads the stock row count first and passes it as the
                                // maximum-record setting of the find call, so the query's limit
                                // follows the number of rows now stored.
                                long stockCount = (Long) DaoService.getInstance(con).executeService("OpenStock", "count", new OpenStock(), null);
                                ExtraParams countItem = new ExtraParams();
                                countItem.setMaxrecord(stockCount);
                                @SuppressWarnings("unchecked")
                                List<OpenStock> stockList = (List<OpenStock>) DaoService.getInstance(con).executeService("OpenStock", "find", new OpenStock(), countItem);

                                // Placeholders in angle brackets are swapped by plain string
                                // replacement. Every value inside quotes is escaped first, so a
                                // quote or backslash in a name cannot break the JSON.
                                String bodyTemplate = "{\"counter_id\":\"<cid>\",\"company_id\":\"<comid>\",\"company_name\":\"<comname>\",\"items\":<listitem>}";

                                String itemTemplate;
                                List<String> items = new ArrayList<String>();
                                // A fresh copy of the item template is made for each row, because
                                // replace returns a new string and the template text must keep its
                                // placeholders for the next row.
                                for (int i = 0; i < stockList.size(); i++) {
                                    itemTemplate = "{\"itemcategory\":\"<itmcat>\",\"itemunit\":\"<itmbunt>\",\"itemcurrentstock\":\"<itmcurrstock>\",\"itemname\":\"<itmnm>\",\"itemcode\":\"<itmcd>\",\"itemlongname\":\"<itmlngnm>\"}";
                                    OpenStock os = stockList.get(i);

                                    // Category, unit, code and long name come from the product
                                    // linked to the stock row. The current stock is the row's
                                    // closing balance, and the item name is the name stored on the
                                    // stock row itself.
                                    String itmcat = os.getOsproductForeign().getCategoryType().getCategoryName();
                                    String itmunt = "" + os.getOsproductForeign().getBaseUnitType().getBaseUnitName();
                                    String itmstk = "" + os.getOsclosebal();
                                    String itmnm = "" + os.getOsprname();
                                    // itemcode is the product's numeric id turned into text; it is
                                    // the same id that the download tasks set from the server's
                                    // itemcode.
                                    String itmcd = "" + os.getOsproductForeign().getIdprd();
                                    String lngnm = "" + os.getOsproductForeign().getPrdLongName();
                                    itemTemplate = itemTemplate.replace("<itmcat>", jsonEscape(itmcat)).replace("<itmbunt>", jsonEscape(itmunt)).replace("<itmcurrstock>", jsonEscape(itmstk)).replace("<itmnm>", jsonEscape(itmnm)).replace("<itmcd>", jsonEscape(itmcd)).replace("<itmlngnm>", jsonEscape(lngnm));
                                    items.add(itemTemplate);
                                }
                                // items.toString() gives the elements in square brackets separated
                                // by ", ", which is a valid JSON array because each element is a
                                // complete object. Two items give "[{...}, {...}]", and no stock
                                // rows give "[]".
                                bodyTemplate = bodyTemplate.replace("<cid>", jsonEscape("" + custid)).replace("<comid>", jsonEscape("" + comid)).replace("<comname>", jsonEscape("" + compnm)).replace("<listitem>", "" + items.toString());
                                System.out.println("stock=" + bodyTemplate);
                                final String body = bodyTemplate;

                                // Created and shown on the main thread inside the dialog callback;
                                // the handler below dismisses it once the worker thread reports
                                // back.
                                final ProgressDialog progressDialog = new ProgressDialog(con);
                                progressDialog.setMessage("Please Wait...");
                                progressDialog.show();
                                // An anonymous Thread subclass whose fields carry the outcome:
                                // resp is written in run() and read by messageHandler after the
                                // message arrives.
                                final Thread thread = new Thread() {
                                    // Holds whatever the toast will show: the first line of the
                                    // server reply on HTTP 200, or the fixed error text otherwise.
                                    String resp = "";

                                    @Override
                                    public void run() {
                                        try {
                                            // POSTs the JSON body to the counter-wise inventory
                                            // endpoint. The header sends it as application/json,
                                            // and the writer encodes it as UTF-8.
                                            URL url = new URL("http://pos-server.example:8082/counterwiseinventory");
                                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                            // Both connect and read time out after 60000 ms, so a
                                            // silent server ends in the catch block with the error
                                            // text instead of waiting forever.
                                            conn.setReadTimeout(60000 /* milliseconds */);
                                            conn.setConnectTimeout(60000 /* milliseconds */);


                                            conn.setRequestMethod("POST");
                                            conn.setDoInput(true);
                                            conn.setDoOutput(true);
                                            conn.setRequestProperty("Content-Type", "application/json");

                                            // The body has to be fully written and the stream
                                            // closed before getResponseCode, which completes the
                                            // request and blocks until the status line is read.
                                            OutputStream os = conn.getOutputStream();
                                            BufferedWriter writer = new BufferedWriter(
                                                    new OutputStreamWriter(os, "UTF-8"));
                                            writer.write(body);
                                            writer.flush();
                                            writer.close();
                                            os.close();
                                            int responseCode = conn.getResponseCode();

                                            // Only status 200 counts as success. Any other code,
                                            // for example 500, sets the generic error text without
                                            // reading the body.
                                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                                StringBuffer sb = new StringBuffer("");
                                                String line = "";

                                                // only the first line of the response is used
                                                while ((line = in.readLine()) != null) {
                                                    sb.append(line);
                                                    break;
                                                }
                                                in.close();
                                                resp = sb.toString();
                                            } else {
                                                resp = "Error to Upload Current Stock. Please try later.";
                                            }
                                        } catch (Exception e) {
                                            // Network or stream failures are caught inside the
                                            // thread, so run() always reaches the message step
                                            // below and the progress dialog is always dismissed.
                                            resp = "Error to Upload Current Stock. Please try later.";
                                            e.printStackTrace();
                                        }

                                        // what = 2 is the only value the handler acts on. The
                                        // bundle carries "done", but the handler reads the outcome
                                        // from resp instead.
                                        Message message = Message.obtain();
                                        message.what = 2;
                                        String text = "done";
                                        Bundle b = new Bundle();
                                        b.putString("text", text);
                                        message.setData(b);
                                        messageHandler.sendMessage(message);
                                    }

                                    // This field initializer runs when the Thread object is built,
                                    // which happens on the main thread in the dialog callback. The
                                    // Handler is therefore bound to the main looper, and
                                    // dismissing the dialog and showing the toast happen on the UI
                                    // thread.
                                    private Handler messageHandler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            switch (msg.what) {
                                                case 2:
                                                    progressDialog.dismiss();
                                                    System.out.println("resp==" + resp);
                                                    Toast.makeText(con, resp, Toast.LENGTH_LONG).show();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    };
                                };
                                // After start() the dialog callback returns at once; the outcome
                                // arrives later through messageHandler.
                                thread.start();
                            } catch (Exception e) {
                                // Reached when the count, find or JSON building throws, for
                                // example on a stock row without a linked product. In that case no
                                // request is sent and no progress dialog has been shown yet.
                                Toast.makeText(con, "Error to Upload Current Stock. Please try later.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // Cancel only closes the dialog; nothing is read or sent.
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Uses JSONObject.quote to escape a value for a JSON string, then strips the surrounding
     * quotes it adds, because the templates already supply them. For the input a"b, quote gives
     * "a\"b" with quotes, and a\"b is returned.
     */
    @SuppressWarnings("deprecation")
    private String jsonEscape(String value) {
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Binds the full-rebuild row. After confirmation it wipes all sales and catalogue tables,
     * empties the image folder, and starts the three download tasks that reload base units,
     * categories and products.
     */
    @SuppressWarnings("deprecation")
    private void updateAllPrd(LinearLayout updateAllLayout) {
        updateAllLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preferences are reread on every click rather than at binding time, so a login
                // made after onCreate is seen.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                String comid = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");
                String custid = sharedPrefs.getString(Apputil.CUSTID_PREF, "");
                String compnm = sharedPrefs.getString(Apputil.COMPANYNAME_PREF, "");
                if (custid.length() <= 0 || comid.length() <= 0 || compnm.length() <= 0) {
                    Toast.makeText(con, "You do not Login. Please Login first then all function working.", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(con);

                    alert.setTitle("Update All Products!!!");

                    // The warning reflects what the positive button does: both Sale and
                    // SaleProduct are reset before the catalogue is reloaded.
                    alert.setMessage("Note:- If you Update all Products then all Sales Data will be clear. If you want your old Sales Data then first take a Backup of Database or Export all Sales Data.");

                    alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            try {
                                // Sale lines and sales are cleared first, then products, and last
                                // the categories and base units that products point to through
                                // setCategoryType and setBaseUnitType. Referring rows are removed
                                // before the rows they refer to.
                                DaoService.getInstance(con).executeService("SaleProduct", "reset", new SaleProduct(), null);
                                DaoService.getInstance(con).executeService("Sale", "reset", new Sale(), null);
                                DaoService.getInstance(con).executeService("Product", "reset", new Product(), null);
                                DaoService.getInstance(con).executeService("Category", "reset", new Category(), null);
                                DaoService.getInstance(con).executeService("BaseUnit", "reset", new BaseUnit(), null);

                                // Storage errors here are swallowed on purpose, so a missing or
                                // unwritable external storage does not stop the catalogue download
                                // that follows.
                                try {
                                    String extStorageDirectoryMain = Environment
                                            .getExternalStorageDirectory()
                                            .toString();
                                    File bonrixNewFolder = new File(extStorageDirectoryMain
                                            + "/FruitVegPOS");
                                    // mkdir creates one level only, so the app folder is created
                                    // before its Images subfolder; each call simply returns false
                                    // when the folder already exists.
                                    bonrixNewFolder.mkdir();

                                    String extStorageDirectoryBackup = Environment
                                            .getExternalStorageDirectory()
                                            .toString() + "/FruitVegPOS";

                                    File backupNewFolder = new File(extStorageDirectoryBackup
                                            + "/Images");
                                    backupNewFolder.mkdir();//imgfolder

                                    String imgfolderpath = Environment
                                            .getExternalStorageDirectory()
                                            .toString() + "/FruitVegPOS/Images";
                                    File folder = new File(imgfolderpath);
                                    boolean success = true;
                                    // After the two mkdir calls the folder normally exists, so
                                    // this branch only runs when they failed, and then success
                                    // records whether a last attempt worked.
                                    if (!folder.exists()) {
                                        success = folder.mkdir();
                                        System.out.println("folder create=======");
                                    }
                                    if (success) {
                                        // Deletes each entry directly inside the folder so old
                                        // images cannot stay behind for products that are no
                                        // longer sold. If list() returns null, the loop throws and
                                        // the outer catch ignores it.
                                        String[] children = folder.list();
                                        for (int i = 0; i < children.length; i++) {
                                            new File(folder, children[i]).delete();
                                        }
                                    }
                                } catch (Exception ec) {

                                }

                                // One after another, so the products find the base units and categories already stored.
                                addBaseUnit();
                                addCategory();
                                addProduct();

                            } catch (Exception e) {
                                // Covers failures in the reset calls. In that case the downloads
                                // are not started and the tables may be left partly cleared.
                                Toast.makeText(con, "Error to Update All Products. Please try later.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alert.show();
                }
            }
        });
    }

    /**
     * Binds the new-products row. After confirmation it starts updateNewProduct, which inserts
     * only the items whose code is not already stored and leaves sales and existing products
     * alone.
     */
    @SuppressWarnings("deprecation")
    private void updateNewPrd(LinearLayout updateNewLayout) {
        updateNewLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                String comid = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");
                String custid = sharedPrefs.getString(Apputil.CUSTID_PREF, "");
                String compnm = sharedPrefs.getString(Apputil.COMPANYNAME_PREF, "");
                if (custid.length() <= 0 || comid.length() <= 0 || compnm.length() <= 0) {
                    Toast.makeText(con, "You do not Login. Please Login first then all function working.", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(con);

                    alert.setTitle("Update New Products!!!");

                    alert.setMessage("Are you sure want to Update New Products?");

                    // Nothing is reset here; only the task is started, and the dialog is closed
                    // first so the task's progress dialog is not stacked on it.
                    alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            updateNewprduct();
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alert.show();
                }
            }
        });
    }

    /**
     * Binds the price row. After confirmation it starts updateNewProductPrice, which changes only
     * the retail price of products whose code and short name both match the server.
     */
    @SuppressWarnings("deprecation")
    private void updatePricePrd(LinearLayout updatePriceLayout) {
        updatePriceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                String comid = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");
                String custid = sharedPrefs.getString(Apputil.CUSTID_PREF, "");
                String compnm = sharedPrefs.getString(Apputil.COMPANYNAME_PREF, "");
                if (custid.length() <= 0 || comid.length() <= 0 || compnm.length() <= 0) {
                    Toast.makeText(con, "You do not Login. Please Login first then all function working.", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(con);

                    alert.setTitle("Update New Prices Of Products!!!");

                    alert.setMessage("Are you sure want to Update New Price Of Products?");

                    alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            updateNewprductPrice();
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alert.show();
                }
            }
        });
    }

    /**
     * Runs on the thread-pool executor, so its network fetch can overlap with other tasks already
     * running.
     */
    private void updateNewprductPrice() {

        updateNewProductPrice taskprdnewprc = new updateNewProductPrice();
        taskprdnewprc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Also on the thread-pool executor. The only part that touches the database, onPostExecute,
     * still runs on the main thread.
     */
    private void updateNewprduct() {

        updateNewProduct taskprdnew = new updateNewProduct();
        taskprdnew.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The base-unit, category and product tasks all use the serial executor. Their network fetches
     * therefore run one after another in start order, and each onPostExecute is posted as its
     * fetch ends.
     */
    private void addProduct() {

        DownloadProduct taskprd = new DownloadProduct();
        taskprd.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Builds the image URL from the stored company name and the image file name, both passed
     * through Uri.encode so spaces or slashes cannot change the path. It then starts a download
     * task that saves the image under that same name.
     */
    public void downloadImagesNew(String itemimage) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        String comnm = sharedPrefs.getString(Apputil.COMPANYNAME_PREF, "");
        // With a company name "Green Mart" and an image "apple 1.png", the segments become
        // Green%20Mart and apple%201.png.
        String parameter = new String("http://pos-server.example:8083/<cmpny>/<imgnm>").replace("<cmpny>", Uri.encode(comnm)).replace("<imgnm>", Uri.encode(itemimage));
        DownloadImg taskimg = new DownloadImg();
        // Each image gets its own task on the thread pool, so images load in parallel and may
        // finish in any order. The raw file name is passed as the second parameter for naming the
        // local file.
        taskimg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameter, itemimage);
    }

    /**
     * Scales each axis on its own to hit the exact target size, so the aspect ratio is not kept. A
     * 400x300 bitmap scaled to 200x200 uses factors 0.5 for width and about 0.667 for height. Note
     * that the parameters come in height-then-width order.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // The scale factors apply to the whole source rectangle passed to createBitmap; the false
        // flag turns off bitmap filtering during the scale.
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Downloads one image over HTTP in the background, then shrinks and saves it on the main
     * thread. The file name is taken from the task's second parameter.
     */
    public class DownloadImg extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes writes from the
         * background step visible to the later main-thread callbacks.
         */
        String flnm = "";

        /**
         * Expects params[0] as the full image URL and params[1] as the local file name. It returns
         * null when the download fails or the data is not a decodable image, and then nothing is
         * saved.
         */
        protected Bitmap doInBackground(String... params) {
            Bitmap myBitmap = null;
            try {
                flnm = params[1];
                System.out.println(flnm + "==in download==" + params[0]);
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        // decodeStream returns null rather than throwing when the bytes are not an
                        // image, for example an HTML error page.
                        myBitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }

            } catch (IOException e) {

                System.out.println("image call error");
                e.printStackTrace();
            }

            return myBitmap;
        }

        protected void onPostExecute(Bitmap res) {

            if (res != null) {
                try {
                    int width = res.getWidth();
                    int height = res.getHeight();
                    // Resizes only when both sides exceed 200. A 800x100 image is saved unchanged,
                    // while 800x600 becomes a 200x200 square.
                    if (width > 200 && height > 200) {
                        res = getResizedBitmap(res, 200, 200);
                    }
                    String imgfolderpath = Environment
                            .getExternalStorageDirectory().toString() + "/FruitVegPOS/Images";
                    File folder = new File(imgfolderpath);
                    File image = new File(folder, flnm);
                    // The name comes from the server, so it is resolved against the Images folder
                    // first. A name such as ../x.png resolves outside the folder and the image is
                    // dropped.
                    if (!isInsideFolder(folder, image)) {
                        System.out.println("image name outside folder==" + flnm);
                        return;
                    }

                    try {
                        FileOutputStream output = new FileOutputStream(image);
                        try {
                            // The format is picked from the name: anything containing ".jpg" is
                            // saved as JPEG, and everything else, including .jpeg and .png, as
                            // PNG. Quality 100 matters only for JPEG, because PNG is lossless and
                            // ignores it.
                            if (flnm.contains(".jpg")) {
                                res.compress(Bitmap.CompressFormat.JPEG, 100, output);
                            } else {
                                res.compress(Bitmap.CompressFormat.PNG, 100, output);
                            }
                        } catch (Exception e) {
                            System.out.println("error compress image");
                            // If the first compress throws, it retries as JPEG into the same
                            // stream, which may already hold part of the first attempt's output.
                            res.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        }
                        output.flush();
                        output.close();
                    } catch (Exception e) {
                        System.out.println("file output stream errooroooooooooo");
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    System.out.println("error main create folder=====");
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Compares canonical paths so that ".." parts and links are resolved before checking.
         * Adding the separator stops a sibling folder such as ImagesOld from passing as inside
         * Images just because it shares the name prefix.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
    }


    /**
     * Queued on the serial executor after the base-unit task when called from the full rebuild, so
     * the fetches run in that order.
     */
    private void addCategory() {

        DownloadCategory taskcategory = new DownloadCategory();
        taskcategory.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Started first in the full rebuild; its serial executor puts the category and product fetches
     * behind it.
     */
    private void addBaseUnit() {

        DownloadBaseUnit taskbase = new DownloadBaseUnit();
        taskbase.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Fetches the company's category list and inserts one Category per entry. It shows a progress
     * dialog from onPreExecute until its onPostExecute starts.
     */
    public class DownloadCategory extends AsyncTask<String, Void, String> {
        /**
         * Built when the task object is created, which addCategory does on the main thread, so the
         * dialog has a valid window context.
         */
        private ProgressDialog progressDialog = new ProgressDialog(
                OnlineSettingActivity.this);

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                // Named custid but read from the company-id preference; the endpoint takes a
                // company_id query value.
                String custid = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");
                String parameter = new String("http://pos-server.example:8082/viewallcategory?company_id=<cid>").replaceAll("<cid>", custid);
                Log.d("ONLINE_SETTING", "Category api     " + parameter);
                // Any failure leaves response empty, and onPostExecute then does nothing beyond
                // closing the dialog.
                response = CustomHttpClient.executeHttpGet(parameter);
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            // Dismissed before the response is checked, so the dialog closes on both the success
            // and the empty-response path.
            progressDialog.dismiss();
            System.out.println("Line===>" + res);
            if (res != null && !res.equals("")) {
                try {
                    // Expects a JSON array of objects with a categoryname field; names are trimmed
                    // before insert.
                    JSONArray ja = new JSONArray(res);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        String categoryName = jo.getString("categoryname").trim();

                        Category catgry = new Category();
                        catgry.setCategoryName(categoryName);
                        // Every entry is inserted without a duplicate check here; after a full
                        // reset the table starts empty.
                        DaoService.getInstance(con).executeService("Category", "insert", catgry, null);
                    }

                    Toast.makeText(con, "Category Successfully Added.", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(con, "Error to Update Category. Please try later.", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Same flow as DownloadCategory for base units: one GET, then one BaseUnit insert per entry of
     * the returned array, read from its base_unit field.
     */
    public class DownloadBaseUnit extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = new ProgressDialog(
                OnlineSettingActivity.this);

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                // Again the company id, despite the variable name, fills the company_id query
                // value.
                String custid = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");
                String parameter = new String("http://pos-server.example:8082/companybaseunit?company_id=<cid>").replaceAll("<cid>", custid);
                response = CustomHttpClient.executeHttpGet(parameter);
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            progressDialog.dismiss();
            System.out.println("Line===>" + res);
            if (res != null && !res.equals("")) {
                try {
                    JSONArray ja = new JSONArray(res);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        // A missing base_unit field throws, ends the loop, and shows the error
                        // toast; rows inserted before that point stay in the table.
                        String baseUnitName = jo.getString("base_unit").trim();

                        BaseUnit bsunit = new BaseUnit();
                        bsunit.setBaseUnitName(baseUnitName);
                        DaoService.getInstance(con).executeService("BaseUnit", "insert", bsunit, null);
                    }

                    Toast.makeText(con, "Base Unit Successfully Added.", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(con, "Error to Update Base Unit. Please try later.", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Downloads every company item and inserts it as a Product, linking it to a base unit and a
     * category. It creates either of those when no stored one matches, and starts an image
     * download for each product.
     */
    @SuppressWarnings("unchecked")
    public class DownloadProduct extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = new ProgressDialog(
                OnlineSettingActivity.this);

        /**
         * This dialog stays up until onPostExecute finishes inserting every product; image
         * downloads continue after it is dismissed.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please Wait\nUpdating Products and Images");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                String custid = sharedPrefs.getString(Apputil.COMPANYID_PREF, "");
                // The response is an array of groups, each holding an items list; the same
                // endpoint feeds updateNewProduct.
                String parameter = new String("http://pos-server.example:8082/viewcompanyitems?company_id=<cid>").replaceAll("<cid>", custid);
                response = CustomHttpClient.executeHttpGet(parameter);
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            // Creates the app folder and its Images subfolder before any image task is started, so
            // DownloadImg has a place to write.
            String extStorageDirectoryMain = Environment.getExternalStorageDirectory()
                    .toString();
            File bonrixNewFolder = new File(extStorageDirectoryMain
                    + "/FruitVegPOS");
            bonrixNewFolder.mkdir();

            String extStorageDirectoryBackup = Environment.getExternalStorageDirectory()
                    .toString() + "/FruitVegPOS";

            File backupNewFolder = new File(extStorageDirectoryBackup
                    + "/Images");
            backupNewFolder.mkdir();//imgfolder

            String imgfolderpath = Environment.getExternalStorageDirectory()
                    .toString() + "/FruitVegPOS/Images";
            System.out.println("Line===>" + res);
            if (res != null && !res.equals("")) {

                try {
                    // The outer array is the list of groups; for each group, every entry in its
                    // items array becomes one product.
                    JSONArray groups = new JSONArray(res);
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject resultObj = groups.getJSONObject(i);
                        // getString returns the JSON text of the value even when items is an
                        // embedded array rather than a string, so parsing it again works in both
                        // forms.
                        String itemsJson = resultObj.getString("items").trim();
                        JSONArray ja = new JSONArray(itemsJson);
                        for (int j = 0; j < ja.length(); j++) {
                            JSONObject jo = ja.getJSONObject(j);
                            // Every listed field must be present. A missing one throws
                            // JSONException, stops all remaining items, and leaves the products
                            // inserted so far in place.
                            String itemname = jo.getString("itemname").trim();
                            String longname = jo.getString("longname").trim();
                            String itemimage = jo.getString("itemimage").trim();
                            String itemprice = jo.getString("itemprice").trim();
                            String itemtaxrate = jo.getString("itemtaxrate").trim();
                            String baseqty = jo.getString("baseqty").trim();
                            String category_id = jo.getString("categoryname").trim();
                            String itemcode = jo.getString("itemcode").trim();
                            String baseunittype = jo.getString("baseunit").trim();
                            String priceedit = jo.getString("priceedit").trim();
                            String weightauto = jo.getString("weightauto").trim();
                            String seqid = jo.getString("seqid").trim();

                            // Finds the stored base unit with the same name and reuses the first
                            // match, or inserts a new one. An empty name skips the lookup and
                            // inserts a new record with that empty name.
                            BaseUnit bsunit = null;
                            if (baseunittype.length() > 0) {
                                long itemcount = (Long) DaoService.getInstance(
                                        con).executeService("BaseUnit", "count", new BaseUnit(), null);
                                ExtraParams countitem = new ExtraParams();
                                countitem.setMaxrecord(itemcount);


                                BaseUnit baseUnitQuery = new BaseUnit();
                                baseUnitQuery.setBaseUnitName(baseunittype);
                                List<BaseUnit> prdTypes = (List<BaseUnit>) DaoService
                                        .getInstance(con).executeService(
                                                "BaseUnit",
                                                "find", baseUnitQuery, countitem);
                                // Taking the first match keeps a single shared base unit per name
                                // when the table already holds it; the product is linked to the
                                // object that was found or inserted.
                                if (prdTypes.size() > 0) {
                                    bsunit = prdTypes.get(0);
                                } else {
                                    bsunit = new BaseUnit();
                                    bsunit.setBaseUnitName(baseunittype);
                                    DaoService.getInstance(con)
                                            .executeService("BaseUnit",
                                                    "insert", bsunit, null);
                                }

                            } else {
                                bsunit = new BaseUnit();
                                bsunit.setBaseUnitName(baseunittype);
                                DaoService.getInstance(con).executeService("BaseUnit",
                                                "insert", bsunit, null);
                            }

                            // Same find-or-insert rule for the category; catgry first serves as
                            // the query object and is then replaced by the stored match.
                            Category catgry = null;
                            if (category_id.length() > 0) {
                                long itemcount = (Long) DaoService.getInstance(con)
                                        .executeService("Category",
                                                "count", new Category(), null);
                                ExtraParams countitem = new ExtraParams();
                                countitem.setMaxrecord(itemcount);

                                catgry = new Category();
                                catgry.setCategoryName(category_id);
                                List<Category> prdTypes = (List<Category>) DaoService
                                        .getInstance(con).executeService(
                                                "Category", "find",
                                                catgry, countitem);
                                // When the base-unit and category tasks ran first in the full
                                // rebuild, this lookup usually finds the category they inserted,
                                // so no second copy is made.
                                if (prdTypes.size() > 0) {
                                    catgry = prdTypes.get(0);
                                } else {
                                    catgry = new Category();
                                    catgry.setCategoryName(category_id);
                                    DaoService.getInstance(con).executeService(
                                            "Category",
                                            "insert", catgry, null);
                                }

                            } else {
                                catgry = new Category();
                                catgry.setCategoryName(category_id);
                                DaoService.getInstance(con).executeService(
                                        "Category", "insert",
                                        catgry, null);
                            }

                            // A price that does not parse, such as "abc" or an empty string, is
                            // stored as 0.0 instead of stopping the import.
                            double retailprice = 0.0;
                            try {
                                retailprice = Double.parseDouble(itemprice);
                                String rtprc = formatter.format(retailprice);
                                // The format-and-parse round trip keeps two decimals, so 12.5
                                // stays 12.5 and 9.999 becomes 10.0.
                                retailprice = Double.parseDouble(rtprc);
                            } catch (Exception e) {
                                retailprice = 0.0;
                            }

                            double taxratecnvrt = 0.0;
                            try {
                                taxratecnvrt = Double.parseDouble(itemtaxrate);
                                String prcftxn = formatter.format(taxratecnvrt);
                                taxratecnvrt = Double.parseDouble(prcftxn);
                            } catch (Exception e) {
                                taxratecnvrt = 0.0;
                            }

                            // Counted for each item, so the fallback position grows as products
                            // are inserted: with 10 stored, the next fallback is 11.
                            long productCount = (Long) DaoService.getInstance(con).executeService("Product", "count", new Product(), null);
                            int lastpos = (int) (productCount + 1);


                            // seqid sets the display order; when it is not an integer, the product
                            // goes after the ones already stored.
                            int seq = lastpos;
                            try {
                                seq = Integer.parseInt(seqid);
                            } catch (Exception e) {
                                seq = lastpos;
                            }

                            // The server itemcode becomes the product id when it is an integer; a
                            // code such as A12 falls back to the next position, for example 11.
                            int prdidd = lastpos;
                            try {
                                prdidd = Integer.parseInt(itemcode);
                            } catch (Exception e) {
                                prdidd = lastpos;
                            }

                            Product prdList = new Product();
                            prdList.setPrdseq(seq);
                            prdList.setIdprd(prdidd);
                            prdList.setPrdShortName(itemname);
                            prdList.setPrdLongName(longname);
                            // Stores the full local path under the Images folder, the same place
                            // DownloadImg writes to, so the image appears once its download ends.
                            prdList.setPrdImage(imgfolderpath + "/" + itemimage);
                            prdList.setPrdPriceEdit(priceedit);
                            prdList.setWeightAuto(weightauto);
                            prdList.setPrdRetailPrice(retailprice);
                            prdList.setPrdTaxRate(taxratecnvrt);
                            prdList.setBase(baseqty);
                            prdList.setBaseUnitType(bsunit);
                            prdList.setCategoryType(catgry);
                            DaoService.getInstance(con).executeService("Product", "insert", prdList, null);
                            System.out.println("itemname==" + itemname);

                            // Called after the insert, so the product row exists even if its image
                            // download fails.
                            downloadImagesNew(itemimage);
                        }

                    }

                    // Dismissed only after the loop, on success, on error and on an empty
                    // response, so the dialog never stays open.
                    progressDialog.dismiss();
                    Toast.makeText(con, "Products Successfully Added.",
                            Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(con, "Error to Update Products. Please try later.",
                            Toast.LENGTH_LONG).show();
                }

            } else {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Back closes this screen and opens SellActivity explicitly, so leaving the settings always
     * lands on the selling screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent sellIntent = new Intent(OnlineSettingActivity.this, SellActivity.class);
        startActivity(sellIntent);
    }

    /**
     * Adds only the products whose itemcode is not yet stored. It keeps sales and existing
     * products, counts the insertions, and reports that count in a toast.
     */
    public class updateNewProduct extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = new ProgressDialog(OnlineSettingActivity.this);

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please Wait\nUpdating New Products and Images");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                String custid = sharedPrefs.getString(Apputil.COMPANYID_PREF,"");
                // Uses the same item endpoint and group layout as DownloadProduct, so both tasks
                // parse the response the same way.
                String parameter = new String("http://pos-server.example:8082/viewcompanyitems?company_id=<cid>").replaceAll("<cid>", custid);
                System.out.println(parameter);
                response = CustomHttpClient.executeHttpGet(parameter);
            } catch (Exception e) {

            }
            return response;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(String res) {
            String extStorageDirectoryMain = Environment
                    .getExternalStorageDirectory()
                    .toString();
            File bonrixNewFolder = new File(extStorageDirectoryMain
                    + "/FruitVegPOS");
            bonrixNewFolder.mkdir();

            String extStorageDirectoryBackup = Environment
                    .getExternalStorageDirectory()
                    .toString() + "/FruitVegPOS";

            File backupNewFolder = new File(extStorageDirectoryBackup
                    + "/Images");
            backupNewFolder.mkdir();//imgfolder

            String imgfolderpath = Environment
                    .getExternalStorageDirectory()
                    .toString() + "/FruitVegPOS/Images";
            System.out.println("Line===>" + res);
            if (res != null && !res.equals("")) {
                // Counts only the products actually inserted in this run; the final toast depends
                // on it.
                int nocount = 0;
                try {
                    JSONArray groups = new JSONArray(res);
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject resultObj = groups.getJSONObject(i);
                        String itemsJson = resultObj.getString("items").trim();
                        JSONArray ja = new JSONArray(itemsJson);
                        System.out.println("online size==" + ja.toString());
                        for (int j = 0; j < ja.length(); j++) {
                            // Reloads all products for every server item, so an item inserted
                            // earlier in this run counts as existing. A code that appears twice in
                            // the response is therefore inserted once.
                            long productCount = (Long) DaoService.getInstance(con).executeService("Product", "count", new Product(), null);
                            ExtraParams productParams = new ExtraParams();
                            productParams.setMaxrecord(productCount);
                            List<Product> allProducts = (List<Product>) DaoService
                                    .getInstance(con).executeService(
                                            "Product", "find", new Product(),
                                            productParams);
                            JSONObject jo = ja.getJSONObject(j);
                            String itemcode = jo.getString("itemcode").trim();
                            System.out.println("online itmcd==" + itemcode);
                            boolean isexist = false;
                            // A linear scan comparing the stored id as text with the server code,
                            // ignoring case; the first match marks the item as existing.
                            for (int i1 = 0; i1 < allProducts.size(); i1++) {
                                Product temp = allProducts.get(i1);
                                String prdcd = "" + temp.getIdprd();
                                if (prdcd.equalsIgnoreCase(itemcode)) {
                                    isexist = true;
                                    System.out.println("exist already==" + prdcd);
                                    break;
                                }
                            }

                            // The remaining fields are read only for new items, so a missing field
                            // in an existing item does not stop the run.
                            if (!isexist) {
                                System.out.println("new itemcode=" + itemcode);
                                String itemname = jo.getString("itemname").trim();
                                String longname = jo.getString("longname").trim();
                                String itemimage = jo.getString("itemimage").trim();
                                String itemprice = jo.getString("itemprice").trim();
                                String itemtaxrate = jo.getString("itemtaxrate").trim();
                                String baseqty = jo.getString("baseqty").trim();
                                String category_id = jo.getString("categoryname").trim();
                                String baseunittype = jo.getString("baseunit").trim();
                                String priceedit = jo.getString("priceedit").trim();
                                String weightauto = jo.getString("weightauto").trim();
                                String seqid = jo.getString("seqid").trim();

                                // Same find-or-insert rules for base unit and category as in
                                // DownloadProduct, which also apply when this task runs alone on a
                                // populated database.
                                BaseUnit bsunit = null;
                                if (baseunittype.length() > 0) {
                                    long itemcount = (Long) DaoService.getInstance(
                                            con).executeService("BaseUnit",
                                            "count", new BaseUnit(), null);
                                    ExtraParams countitem = new ExtraParams();
                                    countitem.setMaxrecord(itemcount);

                                    BaseUnit baseUnitQuery = new BaseUnit();
                                    baseUnitQuery.setBaseUnitName(baseunittype);
                                    List<BaseUnit> prdTypes = (List<BaseUnit>) DaoService
                                            .getInstance(con).executeService(
                                                    "BaseUnit",
                                                    "find", baseUnitQuery, countitem);
                                    if (prdTypes.size() > 0) {
                                        bsunit = prdTypes.get(0);
                                    } else {
                                        bsunit = new BaseUnit();
                                        bsunit.setBaseUnitName(baseunittype);
                                        DaoService.getInstance(con).executeService("BaseUnit",
                                                        "insert", bsunit, null);
                                    }

                                } else {
                                    bsunit = new BaseUnit();
                                    bsunit.setBaseUnitName(baseunittype);
                                    DaoService.getInstance(con).executeService(
                                                    "BaseUnit",
                                                    "insert", bsunit, null);
                                }

                                Category catgry = null;
                                if (category_id.length() > 0) {
                                    long itemcount = (Long) DaoService.getInstance(con)
                                            .executeService("Category",
                                                    "count", new Category(), null);
                                    ExtraParams countitem = new ExtraParams();
                                    countitem.setMaxrecord(itemcount);

                                    catgry = new Category();
                                    catgry.setCategoryName(category_id);
                                    List<Category> prdTypes = (List<Category>) DaoService
                                            .getInstance(con).executeService(
                                                    "Category", "find",
                                                    catgry, countitem);
                                    if (prdTypes.size() > 0) {
                                        catgry = prdTypes.get(0);
                                    } else {
                                        catgry = new Category();
                                        catgry.setCategoryName(category_id);
                                        DaoService.getInstance(con).executeService(
                                                "Category",
                                                "insert", catgry, null);
                                    }

                                } else {
                                    catgry = new Category();
                                    catgry.setCategoryName(category_id);
                                    DaoService.getInstance(con).executeService(
                                                    "Category",
                                                    "insert", catgry, null);
                                }

                                double retailprice = 0.0;
                                try {
                                    retailprice = Double.parseDouble(itemprice);
                                    String rtprc = formatter.format(retailprice);
                                    retailprice = Double.parseDouble(rtprc);
                                } catch (Exception e) {
                                    retailprice = 0.0;
                                }

                                double taxratecnvrt = 0.0;
                                try {
                                    taxratecnvrt = Double.parseDouble(itemtaxrate);
                                    String prcftxn = formatter.format(taxratecnvrt);
                                    taxratecnvrt = Double.parseDouble(prcftxn);
                                } catch (Exception e) {
                                    taxratecnvrt = 0.0;
                                }
                                // Uses the count taken before the existence check for this item;
                                // nothing has been inserted since, so it matches the table size.
                                int lastpos = (int) (productCount + 1);

                                int seq = lastpos;
                                try {
                                    seq = Integer.parseInt(seqid);
                                } catch (Exception e) {
                                    seq = lastpos;
                                }

                                int prdidd = lastpos;
                                try {
                                    prdidd = Integer.parseInt(itemcode);
                                } catch (Exception e) {
                                    prdidd = lastpos;
                                }

                                Product prdList = new Product();
                                prdList.setPrdseq(seq);
                                prdList.setIdprd(prdidd);
                                prdList.setPrdShortName(itemname);
                                prdList.setPrdLongName(longname);
                                prdList.setPrdImage(imgfolderpath + "/" + itemimage);
                                prdList.setPrdPriceEdit(priceedit);
                                prdList.setWeightAuto(weightauto);
                                prdList.setPrdRetailPrice(retailprice);
                                prdList.setPrdTaxRate(taxratecnvrt);
                                prdList.setBase(baseqty);
                                prdList.setBaseUnitType(bsunit);
                                prdList.setCategoryType(catgry);
                                DaoService.getInstance(con).executeService(
                                        "Product", "insert",
                                        prdList, null);
                                System.out.println("itemname==" + itemname);

                                // Counted after the insert succeeds; an exception above skips the
                                // count and jumps to the error toast.
                                nocount = nocount + 1;

                                downloadImagesNew(itemimage);
                            }
                        }
                    }

                    progressDialog.dismiss();
                    // With zero insertions the user gets the nothing-new message; for example, 3
                    // insertions give "3 New Products Successfully Added."
                    if(nocount==0){
                        Toast.makeText(con, "No Any New Products Available.",
                                Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(con, nocount+" New Products Successfully Added.",
                                Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // A parse or database error ends the run, but products and images already
                    // inserted in it stay.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(con, "Error to Update Products. Please try later.",
                            Toast.LENGTH_LONG).show();
                }

            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Refreshes retail prices from the server. For each server entry it finds a stored product
     * with the same code and short name and saves only the new price.
     */
    @SuppressWarnings("unchecked")
    public class updateNewProductPrice extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = new ProgressDialog(OnlineSettingActivity.this);

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please Wait\nUpdating Price");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(con);
                String custid = sharedPrefs.getString(Apputil.COMPANYID_PREF,"");
                // This endpoint returns a flat array of items, not groups, so there is no inner
                // items array to unpack.
                String parameter = new String("http://pos-server.example:8082/itemwithprice?company_id=<cid>").replaceAll("<cid>", custid);
                System.out.println(parameter);
                response = CustomHttpClient.executeHttpGet(parameter);
                System.out.println("Line===>" + response);
            } catch (Exception e) {
                // Any failure yields an empty response, and onPostExecute then only dismisses the
                // dialog without a toast.
                response = "";
                System.out.println("Line===>" + e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            if (res != null && !res.equals("")) {
                try {
                    JSONArray groups = new JSONArray(res);
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject jo = groups.getJSONObject(i);
                        // The product list is loaded again for each server entry, so the scan
                        // always sees the current rows, including prices set earlier in this run.
                        long productCount = (Long) DaoService.getInstance(con).executeService("Product", "count", new Product(), null);
                        ExtraParams productParams = new ExtraParams();
                        productParams.setMaxrecord(productCount);
                        List<Product> allProducts = (List<Product>) DaoService.getInstance(con).executeService(
                                        "Product", "find", new Product(),
                                        productParams);

                        String itemcode = jo.getString("itemcode").trim();
                        String itemname = jo.getString("itemname").trim();
                        // Both the code and the short name must match, ignoring case; a product
                        // renamed on the server but not locally keeps its old price.
                        for (int i1 = 0; i1 < allProducts.size(); i1++) {
                            Product temp = allProducts.get(i1);
                            String prdcd = "" + temp.getIdprd();
                            String prdnmm = "" + temp.getPrdShortName();
                            // Only the first matching product is updated, because of the break
                            // below; entries with no match are skipped silently.
                            if (prdcd.equalsIgnoreCase(itemcode) && prdnmm.equalsIgnoreCase(itemname)) {
                                try {
                                    String itemprice = jo.getString("itemprice").trim();
                                    double retailprice = 0.0;
                                    try {
                                        retailprice = Double.parseDouble(itemprice);
                                        String rtprc = formatter.format(retailprice);
                                        retailprice = Double.parseDouble(rtprc);
                                    } catch (Exception e) {
                                        retailprice = 0.0;
                                    }
                                    // The product object read from the database is changed and
                                    // written back, so every field except the price keeps its
                                    // stored value.
                                    temp.setPrdRetailPrice(retailprice);
                                    DaoService.getInstance(con).executeService(
                                                    "Product", "update",
                                                    temp, null);
                                } catch (Exception e) {
                                    // A failure on one product is logged and the loop goes on with
                                    // the next server entry.
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                    // The success toast is shown even when no product matched, because updates are
                    // not counted.
                    progressDialog.dismiss();
                    Toast.makeText(con, "New Price Successfully Changed.",
                            Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(con, "Error to Update Price. Please try later.",
                            Toast.LENGTH_LONG).show();
                }

            } else {
                progressDialog.dismiss();
            }
        }
    }
}
