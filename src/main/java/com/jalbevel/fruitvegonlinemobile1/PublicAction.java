package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;

/**
 * Hooks the HPRT print screens (WifiActivity, UsbActivity, BtActivity) call around each print.
 * Cut, drawer kick and Initialize are sent by the screens themselves.
 */
public class PublicAction {

    private Context context;

    public PublicAction(Context context) {
        this.context = context;
    }

    /** The character encoding the bill text is sent in (HPRTPrinterHelper.PrintText uses GBK). */
    public String LanguageEncode() {
        return "GBK";
    }

    /** Nothing to prepare: the printer keeps its own defaults before the text. */
    public void BeforePrintAction() {
    }

    /** Nothing to restore: the screen has already re-initialised the printer. */
    public void AfterPrintAction() {
    }
}
