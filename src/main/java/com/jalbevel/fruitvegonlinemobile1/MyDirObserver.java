/*
 * Watches one directory for all file events and prints files once they have been written. onEvent
 * drops events without a file name and passes the rest to _Dump, which acts only on CLOSE_WRITE. A
 * name equal to the last one handled, ignoring case, is skipped, so lastFile is the only state
 * kept between events. Each accepted file is read on a new thread after a two-second wait, and its
 * text goes to PrintUtil.doPrint along with the print flag given at construction.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.os.FileObserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class MyDirObserver extends FileObserver {

	private String superPath;
	private String lastFile = "";
	private String prtysno = "no";

	public MyDirObserver(String path, String printyesno) {
		super(path, FileObserver.ALL_EVENTS);
		superPath = path;
		prtysno = printyesno;
	}

	public void onEvent(int event, String path) {

		if (path == null) {
			return;
		}
		try {
			//  print bill from here to printer
			_Dump("dir", event, path, superPath, prtysno);

		} catch (NullPointerException exception) {
			return;
		}

	}

	private void _Dump(String tag, int event, String path, String superPath,
			String printYesNo) {

		if ((event & CLOSE_WRITE) != 0) {
			System.out.println("------CLOSE_WRITE");

			System.out.println("lastFile="+lastFile);
			System.out.println("path="+path);
			
			// Only the previous name is remembered, so writing A, then B, then A again prints A
			// twice.
			if (path.equalsIgnoreCase(lastFile))
				return;
			lastFile = path; 
			
			 

			if (path != null) {
				 
				Thread splashTread = new Thread() {

					FileInputStream stream = null;
					String data = "";
					@Override
					public void run() {
						boolean _active = true;

						int _splashTime = 2000;
						int waited = 0;
						// Wait about 2 seconds before reading the written file
						try {
							while (_active && (waited < _splashTime)) {
								sleep(100);
								if (_active) {
									waited += 100;
								}
							}

							String filelocation = superPath+path;

							// The directory and the file name are joined by plain concatenation,
							// so the watched path must end with a separator.
							stream = new FileInputStream(superPath+path);
							FileChannel fc = stream.getChannel();
							MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
							data = Charset.defaultCharset().decode(bb).toString();
							System.out.println("bill after decode="+data);

							PrintUtil.doPrint(data,filelocation,  path, printYesNo);
							
							System.out.println("bill="+data);

						} catch (Exception e) {
							System.out.println("file read errorrrrrrrrrrr---------");
							e.printStackTrace();
						}
						finally {
						    try {
						    	if (stream != null) {
						    		stream.close();
						    	}
						    } catch (IOException e) {
						        e.printStackTrace();
						    }
						}
					}

				};

				splashTread.start();
			}
		}
	}
}
