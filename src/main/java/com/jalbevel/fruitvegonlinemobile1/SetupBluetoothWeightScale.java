package com.jalbevel.fruitvegonlinemobile1;

// SHELL: to be written
public class SetupBluetoothWeightScale extends PocketClinicalBaseActivity {
    public static BLEController BLEControllerM = new BLEController();
}
