/*
 * Checks that both scale settings screens save their fields and show the same values when opened
 * again from the menu bar. Each test fills in a screen, presses save, follows the app back to the
 * sell screen, reopens the screen and compares. The network test also checks the default address
 * shown before any save.
 */
package com.jalbevel.fruitvegonlinemobile1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The scale settings screens, from the menu bar: what is saved is there when they open again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleSettingsTest {

    private static String text(Activity screen, int id) {
        // Reads an EditText; the cast fails if the id points at another kind of view.
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void networkScaleSettingsAreKept() throws Exception {
        Activity sell = AppFlow.startDemo();
        Activity settings = AppFlow.openMenu(sell, R.id.btnProducts, "Weight Scale Settings");
        assertEquals("192.168.1.117", text(settings, R.id.edtipadd));
        type(settings, R.id.edtipadd, "127.0.0.1");
        type(settings, R.id.edtport, "20110");
        type(settings, R.id.edtreading, "4");
        type(settings, R.id.edtdigit, "5");
        ((RadioButton) settings.findViewById(R.id.radioButtonServer3)).setChecked(true);
        AppFlow.shot(settings, "scale-network-settings");
        settings.findViewById(R.id.btnsave).performClick();

        // Save returns to the sell screen, and the menu is reopened from there.
        sell = AppFlow.next(2000);
        assertTrue(sell instanceof SellActivity);
        settings = AppFlow.openMenu(sell, R.id.btnProducts, "Weight Scale Settings");
        assertEquals("127.0.0.1", text(settings, R.id.edtipadd));
        assertEquals("20110", text(settings, R.id.edtport));
        assertEquals("4", text(settings, R.id.edtreading));
        assertEquals("5", text(settings, R.id.edtdigit));
        // The chosen radio button is restored as well as the text fields.
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButtonServer3)).isChecked());
    }

    @Test
    public void scaleControlSettingsAreKept() throws Exception {
        Activity sell = AppFlow.startDemo();
        Activity bluetooth = AppFlow.openMenu(sell, R.id.btnProducts, "Bluetooth Weight Scale Settings");
        // The scale control screen is reached through the Bluetooth settings screen, not straight
        // from the menu.
        bluetooth.findViewById(R.id.btnscalecontrol).performClick();
        Activity control = AppFlow.next(2000);
        type(control, R.id.edtreading, "7");
        ((RadioButton) control.findViewById(R.id.radioButtonServer2)).setChecked(true);
        control.findViewById(R.id.btnsave).performClick();

        sell = AppFlow.next(2000);
        bluetooth = AppFlow.openMenu(sell, R.id.btnProducts, "Bluetooth Weight Scale Settings");
        bluetooth.findViewById(R.id.btnscalecontrol).performClick();
        control = AppFlow.next(2000);
        assertEquals("7", text(control, R.id.edtreading));
        assertTrue(((RadioButton) control.findViewById(R.id.radioButtonServer2)).isChecked());
    }
}
