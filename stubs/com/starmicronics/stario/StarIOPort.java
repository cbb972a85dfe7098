// Stand-in for the Star Micronics StarIO SDK's StarIOPort. There is no Star printer driver here,
// so getPort always fails with StarIOPortException("no Star printer"); no port object is ever
// handed out. Only DaoService.printToStar/getStarPrinterStatus use it, and nothing calls those.
package com.starmicronics.stario;

import android.content.Context;

public class StarIOPort {

    private StarIOPort() {
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis,
            Context context) throws StarIOPortException {
        throw new StarIOPortException("no Star printer");
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
        // Nothing is ever opened, so there is nothing to release.
    }

    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        throw new StarIOPortException("no Star printer");
    }

    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        throw new StarIOPortException("no Star printer");
    }
}
