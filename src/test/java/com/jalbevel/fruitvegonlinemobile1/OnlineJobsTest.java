package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The online jobs from the start, with the stand-in server (stubs/posserver) running here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineJobsTest {

    @Before
    public void startServer() throws Exception {
        OnlineServer.start();
    }

    @After
    public void stopServer() {
        OnlineServer.stop();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void licenceRequestIsRefusedAndTheAppStaysInDemoMode() throws Exception {
        AppFlow.launch();
        Activity verify = AppFlow.next(5000);
        ((EditText) verify.findViewById(R.id.txtUserId)).setText("Asha Rao");
        ((EditText) verify.findViewById(R.id.txtPassword)).setText("987654321");
        ((EditText) verify.findViewById(R.id.txtUrl)).setText("asha@shop.example");
        verify.findViewById(R.id.btnLoginOK).performClick();
        assertEquals("Invalid Mobile No.", ShadowToast.getTextOfLatestToast());

        ((EditText) verify.findViewById(R.id.txtPassword)).setText("9876543210");
        verify.findViewById(R.id.btnLoginOK).performClick();
        OnlineServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtinfo) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        AppFlow.shot(info.getWindow().getDecorView(), "online-licence-refused");
        assertTrue(((TextView) info.findViewById(R.id.txtinfo)).getText().toString()
                .startsWith("Verification sent successfully."));
        assertEquals(1, OnlineServer.records("licence").size());
        assertTrue(OnlineServer.records("licence").get(0).contains("| Asha Rao | 9876543210 | asha@shop.example"));
        assertFalse(prefs().getBoolean(Apputil.PREF_LICENCE1, true));

        info.findViewById(R.id.btnok).performClick();
        verify.findViewById(R.id.btnLogindemo).performClick();
        assertTrue(AppFlow.next(2000) instanceof SellActivity);
    }

    @Test
    public void counterLogsInWithTheServersCounterAndIsRefusedAWrongPassword() throws Exception {
        Activity sell = AppFlow.startDemo();
        OnlineServer.login(sell, "counter1@greenmart.example", "wrong");
        OnlineServer.waitFor(() -> ShadowToast.showedToast(
                "Sorry!! Invalid User Name or Password. Or Connection Problem."));
        assertEquals("", prefs().getString(Apputil.CUSTID_PREF, "x"));

        Dialog dialog = OnlineServer.login(sell, "counter1@greenmart.example", "apple123");
        AppFlow.shot(dialog.getWindow().getDecorView(), "online-login");
        OnlineServer.waitFor(() -> "Login Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11", prefs().getString(Apputil.CUSTID_PREF, ""));
        assertEquals("1", prefs().getString(Apputil.COMPANYID_PREF, ""));
        assertEquals("GreenMart", prefs().getString(Apputil.COMPANYNAME_PREF, ""));
    }
}
