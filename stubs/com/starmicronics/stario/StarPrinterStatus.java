// Stand-in for the Star Micronics StarIO SDK's StarPrinterStatus: the three status flags
// DaoService.getStarPrinterStatus reads.
package com.starmicronics.stario;

public class StarPrinterStatus {

    public boolean offline;
    public boolean receiptPaperEmpty;
    public boolean coverOpen;
}
