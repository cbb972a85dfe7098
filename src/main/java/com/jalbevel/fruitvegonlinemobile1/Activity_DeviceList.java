package com.jalbevel.fruitvegonlinemobile1;

// SHELL: to be written
public class Activity_DeviceList extends PocketClinicalBaseActivity {
}
