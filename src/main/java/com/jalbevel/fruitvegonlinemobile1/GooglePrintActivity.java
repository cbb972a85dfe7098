package com.jalbevel.fruitvegonlinemobile1;

// SHELL: to be written
public class GooglePrintActivity extends PocketClinicalBaseActivity {
}
