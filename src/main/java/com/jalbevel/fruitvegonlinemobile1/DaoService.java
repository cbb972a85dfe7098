/*
 * A process-wide singleton forwards operations named by strings to DatabaseHelper, and static
 * helpers write bill text to external storage and drive a USB printer through StarIO.
 * executeService builds the entity class from a class name and the model package. It picks an
 * operation from the prefix of the lower-cased method name and returns either the helper's result
 * or a JSON-style result string. The static context and dbHelper are set only on the first
 * getInstance call, so the printer helpers need getInstance to have run earlier. writeFile starts
 * one directory observer on the print folder the first time external storage is mounted.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jalbevel.fruitvegonlinemobile1.db.DatabaseHelper;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DaoService {
	private static DaoService daoService;
	private static final String METHOD_GET = "get";
	private static final String METHOD_RESET = "reset";
	private static final String METHOD_CLEAR = "clear";
	private static final String METHOD_DELETE = "delete";
	private static final String METHOD_DELETE_ALL = "deleteall";
	private static final String PRINT_FILE_PATH = "/FruitVegPOS/Print/";

	private static final String METHOD_GETTABLEITEMCOUNT = "count";

	private static final String METHOD_FIND = "find";
	private static final String METHOD_SALEBYDATE = "salebydate";
	private static final String METHOD_SEQ = "sequence";
	/**
	 * Default page size, replaced by params.getMaxrecord() when that value is positive.
	 */
	private static final long ROW_PER_PAGE = 5;
	private static final String METHOD_UPDATE = "update";
	private static final String METHOD_INSERT = "insert";
	static DatabaseHelper dbHelper;
	/**
	 * className is appended to this prefix, so it must be the simple name of a class in the model
	 * package.
	 */
	private static final String MODEL_PATH = "com.jalbevel.fruitvegonlinemobile1.model.";
	private static Context context;

	private static MyDirObserver myDirObserver;
    private DaoService(Context context ){
    	dbHelper = DatabaseHelper.getHelper(context);
    	DaoService.context = context;
    	
    }
    /**
     * Only the first context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public synchronized static DaoService getInstance(Context context ){
    	if(daoService==null){
    		daoService=new DaoService(context);
    	}
    	return daoService;
    }
    
    public Object executeService(String className,String method,BaseEntity selectionRow,
    		ExtraParams params){
    	String ret = "";
    	Log.e("DEVAL_BONRIX","\n"+className+"\n"+method+"\n"+selectionRow+"\n"+params);
    	// Only rejected when every parameter is missing
    	if((className == null || className.equals("") || className.equals("null"))
    				&& (method == null || method.equals("") || method.equals("null"))
    				&& (selectionRow == null || selectionRow.equals("") || selectionRow.equals("null"))){
    		ret = "{\"result\":\"Parameter invalid.\"}";
    	}else{
	    	try{
	    		// Matching is case-insensitive and by prefix, and the branches are tested in
	    		// order, so the first prefix that matches wins.
	    		method = method.toLowerCase();
	    		Object out = "";
	    		Long id = selectionRow.getId();
	    		long rowPerPage = ROW_PER_PAGE;
	    		if(params != null && params.getMaxrecord() > 0){
	    			rowPerPage = params.getMaxrecord();
	    		}
	    		@SuppressWarnings("unchecked")
				Class<? extends BaseEntity> clazz = (Class<? extends BaseEntity>) Class.forName(MODEL_PATH+className);
	    		if(method.startsWith(METHOD_GET)){
	    			out = dbHelper.queryById(id, clazz);
	    		}else if(method.startsWith(METHOD_INSERT)){
	    			// When create does not return 1, the error result is returned.
	    			if(dbHelper.create(selectionRow, clazz) == 1){
	    				ret =  "{\"result\":\"success\"}";
	    				return ret;
	    			}
	    			ret =  "{\"result\":\"error\"}";
	    			return ret;
	    		}else if(method.startsWith(METHOD_UPDATE)){
	    			// The update count is not checked, so success is returned unless the helper
	    			// throws.
	    			dbHelper.update(selectionRow,clazz);
	    			ret =  "{\"result\":\"success\"}";
    				return ret;
	    		}else if(method.startsWith(METHOD_DELETE)){
	    			dbHelper.deleteById(id, clazz);
	    			ret =  "{\"result\":\"success\"}";
    				return ret;
	    		}else if(method.startsWith(METHOD_RESET)){
	    			dbHelper.resetTables(clazz);
	    			ret =  "{\"result\":\"success\"}";
    				return ret;
	    		}else if(method.startsWith(METHOD_CLEAR)){
	    			dbHelper.clearTables(clazz);
	    			ret =  "{\"result\":\"success\"}";
    				return ret;
	    		}else if(method.startsWith(METHOD_DELETE_ALL)){
	    			dbHelper.deleteById(id, clazz);
	    			ret =  "{\"result\":\"success\"}";
    				return ret;
	    		}else if(method.startsWith(METHOD_FIND)){
	    			int page = 0;
	    			// With page fixed at 0, recordMin is (0 - 1) * 5 = -5 whatever rowPerPage is,
	    			// and that value is passed as the start offset.
	    			long recordMin = (page - 1) * ROW_PER_PAGE;
	    			out = dbHelper.find(selectionRow, clazz, recordMin, rowPerPage);
	    		}else if(method.startsWith(METHOD_SEQ)){
	    			int page = 0;
	    			long recordMin = (page - 1) * ROW_PER_PAGE;
	    			out = dbHelper.findsequence(selectionRow, clazz, recordMin, rowPerPage);
	    		}else if(method.startsWith(METHOD_SALEBYDATE)){
	    			int page = 0;
	    			long recordMin = (page - 1) * ROW_PER_PAGE;
	    			out = dbHelper.salebydate(selectionRow, clazz, recordMin, rowPerPage,params);
	    		}else if(method.startsWith(METHOD_GETTABLEITEMCOUNT)){
	    			
	    			out = dbHelper.getRecordCount(clazz);
	    		}else{
	    			ret =  "{\"result\":\"No method found with name "+method+"\"}";
	    			return ret;
	    		}
	    		// The result type depends on the helper method that ran, while rejections and
	    		// failures come back as JSON-style strings, so callers must check the type.
	    		return out;
	    	}catch(Exception ex){
	    		// Any exception, including one from resolving the class or from the helper, gives
	    		// this same string.
	    		ret =  "{\"result\":\"error\"}";
	    		ex.printStackTrace();
	    	}
    	}
    	return ret;
    }
    
    /**
     * Writes bill under the print folder on external storage. A new file is only created and
     * written, while an existing file is first passed to PrintUtil.doPrint with its path and then
     * overwritten.
     */
    public static void writeFile(String bill,String filename,String printyesno){
    	Log.e("TAG(DAOSERVICE)", "\n\nwriteFile         "+bill+"\ndate        "+filename+"\nprintyesno                "+printyesno);
    	System.out.println("enter in writefile===========");
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
	        File sdDir = Environment.getExternalStorageDirectory();
	        String path = sdDir.getAbsoluteFile() + PRINT_FILE_PATH;
	        File bonrixDir = new File(path);
	        if(!bonrixDir.exists()){
	        	bonrixDir.mkdirs();
	        }
	        // The observer is created once with the printyesno of that first call; later values
	        // are not passed to it.
	        if(myDirObserver == null){
	        	System.out.println("start mydirectory observation=========== ");
	        	myDirObserver = new MyDirObserver(path,printyesno);
	        	myDirObserver.startWatching();
	        }
	        FileWriter fw=null;
	        try{
	            Log.i("path", path);
	            System.out.println("printFilePath=="+path+"/"+filename);
	            File myFile = new File(path,filename);
	            if(!myFile.exists()){
	            	System.out.println("File Doesn't Exists!------");
	                myFile.createNewFile();
	            }else{
	            	System.out.println("File Exists!------");
	            	PrintUtil.doPrint(bill, path+"/"+filename,"",printyesno);
	            }
	            // FileWriter(File) truncates the file, so the bill replaces any earlier content
	            // instead of being added to it.
	            fw = new FileWriter(myFile);
	            fw.append(bill);
	            fw.flush();
	        }catch(IOException ioe){
	            Log.w("file", "Unable to write", ioe);
	            ioe.printStackTrace();
	        }catch(Exception ex){
	            Log.w("file", "error", ex);
	            ex.printStackTrace();
	        } finally {
	        	  // The writer is closed even when writing failed, and close errors are only
	        	  // logged.
	        	  try {
	        	    if (fw != null)
	        	    	fw.close();
	        	  } catch (IOException e) {
	        	    Log.w("file", "Exception closing file", e);
	        	    e.printStackTrace();
	        	  }
	        }
	    }else{
	        // Nothing is written and no observer is started while storage is unmounted.
	        Log.i("file-write", "External SD card not mounted");
	    }
    }
    
    
    public static void printToStar(String command){
		StarIOPort port = null;
		try
		{
			// getBytes() uses the platform default charset.
			byte[] commands = command.getBytes();
			// Opens the USB port with the "mini" settings and a 10000 ms timeout, using the
			// context stored by getInstance.
			port = StarIOPort.getPort("USB:", "mini", 10000, context);
			port.writePort(commands, 0, commands.length);
				// Feed and cut command
				int feed = 50;
				byte[] cutCommands = new byte[]{0x1b,0x64,0x00};
				// The third byte of the command is overwritten with the feed value 50.
				cutCommands[2] = (byte)feed;
				port.writePort(cutCommands, 0, cutCommands.length);
			
				
		}
		catch (Exception e)
		{
			// Failures are only printed, and the caller gets no signal.
			e.printStackTrace();
		}
		finally
		{
			// The port is released in every case once it was opened.
			if (port != null) {
				try {
					StarIOPort.releasePort(port);
				}
				catch (StarIOPortException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
    
    public static String getStarPrinterStatus(){
    	String ret="";
    	StarIOPort port = null;
		try {
			port = StarIOPort.getPort("USB:", "mini", 10000, context);
			try {
				// Waits 500 ms before reading status, and an interruption is ignored.
				Thread.sleep(500);
			}
			catch (InterruptedException e) {
			}

			StarPrinterStatus status = port.retreiveStatus();

			// An offline printer with both flags set gives "Printer is offline\nPaper is
			// Empty\nCover is Open".
			if (status.offline == false) {
				ret = "Printer is Online";
			}
			else {
				ret = "Printer is offline";
				if(status.receiptPaperEmpty)ret += "\nPaper is Empty";
				if(status.coverOpen)ret += "\nCover is Open";
			}
		}
		catch (StarIOPortException e) {
			// Only StarIOPortException becomes this message; other exceptions propagate to the
			// caller.
			ret = "Failed to connect to printer";
		}
		finally {
			if (port != null) {
				try {
					StarIOPort.releasePort(port);
				}
				catch (StarIOPortException e) {
				}
			}
		}
		return ret;
    }
}
