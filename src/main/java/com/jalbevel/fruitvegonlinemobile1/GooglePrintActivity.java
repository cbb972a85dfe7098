/*
 * Reads the whole text file behind the intent's data Uri into lines, then hands a
 * PrintDocumentAdapter to PrintManager. The system calls onLayout, which turns the chosen media
 * height into a line count per page, and then onWrite, which draws the lines onto that many PDF
 * pages. onWrite depends on the attributes and linesPerPage that onLayout left in the activity's
 * fields. When the print job ends, onFinish closes the activity.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * "Cloud Print" path. Google Cloud Print is gone, so the bill file (the data Uri, text/*) goes to
 * Android's own print framework: PrintManager gets the text laid out in a monospace font on PDF
 * pages, and the system print dialog sends it to an installed print service. The "title" extra
 * names the job (the file name when it is empty). The screen closes when the job is done.
 */
public class GooglePrintActivity extends Activity {

    /**
     * MARGIN and LINE_HEIGHT are in PDF points (1/72 inch), so the first line's baseline sits 48
     * points from the top.
     */
    private static final int MARGIN = 36; // points
    private static final int LINE_HEIGHT = 12;

    /**
     * Set once in onCreate before print is called; attributes and linesPerPage are written by the
     * latest onLayout and read by onWrite.
     */
    private String[] lines;
    private PrintAttributes attributes;
    private int linesPerPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            in.close();
            // "\n\r" is tried first, so "a\n\rb" gives two lines, not three. split drops trailing
            // empty lines, and an empty file still gives one empty line and so one blank page.
            lines = text.toString().split("\n\r|\r\n|\n|\r");
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Print error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        if (title == null || title.length() == 0) {
            title = getIntent().getData().getLastPathSegment();
        }
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The null attributes leave paper size and margins to the system print dialog.
        printManager.print(title, new BillAdapter(title), null);
    }

    private class BillAdapter extends PrintDocumentAdapter {
        private final String title;

        BillAdapter(String title) {
            this.title = title;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            attributes = newAttributes;
            // Media height comes in thousandths of an inch; times 72 / 1000 gives points. A4, at
            // 11690 mils, gives 841 points, so (841 - 72) / 12 = 64 lines per page.
            int pageHeight = newAttributes.getMediaSize().getHeightMils() * 72 / 1000;
            // The floor of 1 keeps the page-count division below from dividing by zero on very
            // short media.
            linesPerPage = Math.max(1, (pageHeight - 2 * MARGIN) / LINE_HEIGHT);
            // Rounds up: 130 lines at 64 per page make (130 + 63) / 64 = 3 pages.
            int pages = (lines.length + linesPerPage - 1) / linesPerPage;
            // true reports the layout as changed, so the system asks for a fresh write.
            callback.onLayoutFinished(new PrintDocumentInfo.Builder(title)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pages).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                CancellationSignal cancellationSignal, WriteResultCallback callback) {
            PrintedPdfDocument pdf = new PrintedPdfDocument(GooglePrintActivity.this, attributes);
            Paint paint = new Paint();
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setTextSize(9);
            try {
                // Every page is drawn and ALL_PAGES is reported, whatever ranges were asked for;
                // page numbers are first / linesPerPage, so 0, 1, 2 and so on.
                for (int first = 0; first < lines.length; first += linesPerPage) {
                    PdfDocument.Page page = pdf.startPage(first / linesPerPage);
                    for (int i = first; i < lines.length && i < first + linesPerPage; i++) {
                        // The baseline of row r on a page is MARGIN + (r + 1) * LINE_HEIGHT: row 0
                        // at 48, row 1 at 60.
                        page.getCanvas().drawText(lines[i], MARGIN, MARGIN + (i - first + 1) * LINE_HEIGHT, paint);
                    }
                    pdf.finishPage(page);
                }
                pdf.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
            } catch (IOException e) {
                callback.onWriteFailed(e.getMessage());
            } finally {
                // Closing in finally releases the PDF whether writing worked or failed.
                pdf.close();
            }
        }

        @Override
        public void onFinish() {
            finish();
        }
    }
}
