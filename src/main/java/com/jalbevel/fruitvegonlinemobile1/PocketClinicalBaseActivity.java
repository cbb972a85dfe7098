/*
 * Sets the shared baseactivity layout and exposes its containers to subclasses, which add their
 * own content into dataContainer after calling this onCreate. getAllViews must run after
 * setContentView because it looks the containers up in that layout. It also builds the menu helper
 * used by the four menu click handlers. Each handler prepares a menu through the helper and then
 * shows the static MainMenuPopupList.mpopup anchored to the tapped view.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class PocketClinicalBaseActivity extends AppCompatActivity {
    protected LinearLayout titleContainer, mainContainer;
    protected RelativeLayout dataContainer;
    protected LayoutInflater layoutInflater;
    public Context context;
    private MainMenuPopupList menuPopupList;
    public DisplayMetrics dm;
    protected float density;

    /*----------------------------------------------------------------------------------------------
     *  OnCreate
     ------------------------------------------------------------------------------------------------*/
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows every operation on the calling thread, including disk and network access, with no
        // StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.baseactivity);
        // Set before getAllViews, because the menu helper is built from context.
        context = this;
        getAllViews();
    }

    /*----------------------------------------------------------------------------------------------
     * Find all views of the base layout and set up the menu popup
     ------------------------------------------------------------------------------------------------*/
    public void getAllViews() {
        titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
        dataContainer = (RelativeLayout) findViewById(R.id.dataContainer);
        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);

        LinearLayout.LayoutParams langparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Makes the content area fill its parent, so a subclass's view added to dataContainer gets
        // the full space.
        dataContainer.setLayoutParams(langparams);

        // Scale from dp to pixels for this screen, e.g. 2.0 on a 320 dpi display, since density is
        // dpi divided by 160.
        density = getApplicationContext().getResources().getDisplayMetrics().density;

        menuPopupList=new MainMenuPopupList(context);

    }


    /*----------------------------------------------------------------------------------------------
     *  Menu sell
     ------------------------------------------------------------------------------------------------*/
    public void onClickSell(View v) {

        // The public (View) signature is the form that a layout's android:onClick attribute calls.
        // The popup shown is the static field, not menuPopupList itself, and it is shown with
        // offsets 0 and 1 after showselllogin has run.
        menuPopupList.showselllogin();
        MainMenuPopupList.mpopup.showAsDropDown(v, 0, 1);
    }

    /*----------------------------------------------------------------------------------------------
     *  Menu Purchase
     ------------------------------------------------------------------------------------------------*/
    public void onClickPurchase(View v) {

        menuPopupList.showPurchase();
        MainMenuPopupList.mpopup.showAsDropDown(v, 0, 1);
    }

    /*----------------------------------------------------------------------------------------------
     *  Menu Product
     ------------------------------------------------------------------------------------------------*/
    public void onClickProducts(View v) {


        menuPopupList.showpopupprd();
        MainMenuPopupList.mpopup.showAsDropDown(v, 0, 1);
    }


    /*----------------------------------------------------------------------------------------------
     *  Menu history
     ------------------------------------------------------------------------------------------------*/
    public void onClickHistory(View v) {
        menuPopupList.showpopuphistory();
        MainMenuPopupList.mpopup.showAsDropDown(v, 0, 1);
    }


}
