package com.jalbevel.fruitvegonlinemobile1;

// SHELL: to be written
public class Reset extends PocketClinicalBaseActivity {
}
