package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;

// SHELL: to be written
public class PublicAction {
    public PublicAction(Context context) {}
    public String LanguageEncode() { return "GBK"; }
    public void BeforePrintAction() {}
    public void AfterPrintAction() {}
}
