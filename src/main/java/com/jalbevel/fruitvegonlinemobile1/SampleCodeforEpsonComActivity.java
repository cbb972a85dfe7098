package com.jalbevel.fruitvegonlinemobile1;

// SHELL: to be written
public class SampleCodeforEpsonComActivity extends PocketClinicalBaseActivity {
}
