/*
 * Shows every stored vendor in a list and lets the user export that list to external storage as
 * CSV, Excel or plain text. onCreate inflates the report layout into the inherited dataContainer,
 * loads all vendors from DaoService into vendorList, binds them through VendorListAdapter and
 * attaches the export listener to the export button. The export handler checks storage and list
 * size, creates the FruitVegPOS/ReportFolder directories and asks for a file type. CSV and Text
 * both use generateCsvFile with different file names, while Excel goes through generateExcelFile
 * and exportToExcel. Each successful write shows a dialog offering to share the file, and failures
 * show showExportError.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalbevel.fruitvegonlinemobile1.model.Vendor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hpsf.HPSFException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class VendorReport extends PocketClinicalBaseActivity {

    private LinearLayout salesByCat;

    private Button btnexportcustomer;

    private ListView lvsbccustomer;

    /**
     * Filled once in onCreate; the export methods read it without reloading, so an export reflects
     * the list as loaded.
     */
    private List<Vendor> vendorList = new ArrayList<Vendor>();

    private VendorListAdapter adaptercategory;

    /**
     * The activity itself, kept so the anonymous listeners can build dialogs from it.
     */
    private Context cont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Lifting all StrictMode thread checks lets the database queries below and the file writes
        // in the export methods run on the main thread without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        salesByCat = (LinearLayout) layoutInflater.inflate(R.layout.vendorreport, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        salesByCat.setLayoutParams(params);

        dataContainer.addView(salesByCat);

        cont = this;

        DaoService dbservice = DaoService.getInstance(VendorReport.this);

        btnexportcustomer = (Button) salesByCat.findViewById(R.id.btnexportvendor);

        // Only attaches the click listener; nothing is exported until the button is pressed.
        exportVendorsCSV(btnexportcustomer);

        lvsbccustomer = (ListView)salesByCat.findViewById(R.id.lvsbcvendor);

        // The vendor count becomes maxrecord for the find call, so 42 stored vendors give
        // maxrecord 42 and one list of all 42.
        long itemcount = (long) dbservice.executeService("Vendor", "count", new Vendor(), null);

        ExtraParams countParams = new ExtraParams();

        countParams.setMaxrecord(itemcount);

        vendorList =  (List<Vendor>) dbservice.executeService("Vendor", "find", new Vendor(), countParams);

        adaptercategory = new VendorListAdapter(cont, vendorList);

        lvsbccustomer.setAdapter(adaptercategory);

        adaptercategory.notifyDataSetChanged();

    }

    private void exportVendorsCSV(Button exportButton) {

        exportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Writing needs mounted external storage; otherwise only an explanatory alert is
                // shown.
                if (Environment.getExternalStorageState().equals(

                        Environment.MEDIA_MOUNTED))
                {
                    int s = vendorList.size();

                    // An empty list produces a message instead of an empty file.
                    if (s>0){
                        final CharSequence[] type = {"CSV", "Excel", "Text"};
                        String extStorageDirectoryMain = Environment.getExternalStorageDirectory().toString();
                        File bonrixNewFolder = new File(extStorageDirectoryMain + "/FruitVegPOS");
                        // mkdir makes only one level, so FruitVegPOS is created before
                        // ReportFolder; mkdir returns false when a folder already exists, and the
                        // flow goes on either way.
                        boolean parentFolderCreated = bonrixNewFolder.mkdir();
                        final String extStorageDirectory = Environment.getExternalStorageDirectory().toString()+"/FruitVegPOS";
                        File myNewFolder = new File(extStorageDirectory + "/ReportFolder");
                        boolean success = myNewFolder.mkdir();

                        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
                        builder.setTitle("Select File Type");
                        builder.setItems(type, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // The item index follows the order of type: 0 is CSV, 1 is Excel
                                // and 2 is Text, which reuses the CSV writer with a .txt name.
                                switch (item) {
                                    case 0:
                                        generateCsvFile(extStorageDirectory + "/ReportFolder/vendorcsv.csv");
                                        break;
                                    case 1:
                                        try {
                                            generateExcelFile(extStorageDirectory + "/ReportFolder/vendorexcel.xls");
                                        } catch (HPSFException e) {
                                            // A failed Excel write prints the stack trace and
                                            // tells the user.
                                            e.printStackTrace();
                                            showExportError();
                                        }
                                        break;
                                    case 2:
                                        generateCsvFile(extStorageDirectory + "/ReportFolder/vendortxt.txt");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    }else{
                        AlertDialog.Builder alert = new AlertDialog.Builder(cont);
                        alert.setTitle("Sorry!!!");
                        alert.setMessage("There is no any records to export!!!");
                        alert.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog
                                                .dismiss();
                                    }
                                });
                        alert.show();
                    }
                }
                else
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(cont);
                    alert.setTitle("Sorry!!!");
                    alert.setMessage("External Memory card is not available for usage.");
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            });
                    alert.show();
                }

            }
        });

    }

    /**
     * Builds the header list and one four-string row per vendor, in list order, then hands both to
     * exportToExcel with the sheet name "Test". Each value is built with ""+, so a null getter
     * result becomes the text "null".
     */
    protected void generateExcelFile(String string) throws HPSFException {

        ArrayList datas = new ArrayList();
        ArrayList al = new ArrayList();

        int s = vendorList.size() ;
        final File file = new File(string);
        al.add("Vendor ID");
        al.add("Vendor Name");
        al.add("Vendor Mobile No");
        al.add("Vendor Address");


        for (int i = 0; i < s; i++) {

            Vendor sal = vendorList.get(i);
            ArrayList data = new ArrayList();
            data.add(""+sal.getId());
            data.add(""+sal.getVendNamenew());
            data.add(""+sal.getVendMobilenew());
            data.add(""+sal.getVendaddressnew());

            datas.add(data);

        }

        exportToExcel("Test", al, datas, file);

    }

    /**
     * The first list holds header strings and the second holds rows, each an ArrayList of Strings;
     * any other element type fails the String casts with a ClassCastException.
     */
    private void exportToExcel(String sheetName, ArrayList datas, ArrayList datasd, final File outputFile) throws HPSFException {

        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet(sheetName);
        int rowIdx = 0;
        short cellIdx = 0;

        // Row 0 is the header, with every cell centered; data rows start at 1.
        HSSFRow hssfHeader = sheet.createRow(rowIdx);
        HSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment((short) HSSFCellStyle.ALIGN_CENTER);
        Iterator iterator = datas.iterator();

        while (iterator.hasNext()) {
            HSSFCell hssfCell;
            hssfCell = hssfHeader.createCell(cellIdx++);
            hssfCell.setCellStyle(cellStyle);
            hssfCell.setCellValue((String) iterator.next());
        }

        rowIdx = 1;
        for (iterator = datasd.iterator(); iterator.hasNext(); ) {
            ArrayList dataList = (ArrayList) iterator.next();
            HSSFRow hssfRow = sheet.createRow(rowIdx++);
            // Reset for each row so its values start again in column 0.
            cellIdx = 0;
            Iterator cellIterator = dataList.iterator();

            while (cellIterator.hasNext()) {
                HSSFCell hssfCell = hssfRow.createCell(cellIdx++);
                hssfCell.setCellValue((String) cellIterator.next());
            }

        }

        wb.setSheetName(0, sheetName);

        FileOutputStream outs;
        try {
            // The finally block closes the stream even if write throws, and the success dialog
            // below is shown only after a complete write.
            outs = new FileOutputStream(outputFile);
            try {
                wb.write(outs);
            } finally {
                outs.close();
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(cont);
            alert.setTitle("File Save...");
            // Unlike the CSV dialog, this message is a fixed string rather than one built from
            // outputFile.
            alert.setMessage("File is saved at:-\n/mnt/sdcard/FruitVegPOS/ReportFolder/vendorexcel.xls");
            alert.setPositiveButton("Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            alert.setNegativeButton("Share",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Sharing goes ahead only if the file is present when Share is
                            // pressed; the chooser lets the user pick the receiving app.
                            if (outputFile.exists()) {

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                                intent.setType("application/vnd.ms-excel");
                                startActivity(Intent.createChooser(intent, "Share Report via"));

                            }
                            dialog.dismiss();
                        }
                    });
            alert.show();

        } catch (IOException e) {
            // The IOException is rethrown as an HPSFException, which the Excel branch of the type
            // dialog catches before calling showExportError.
            throw new HPSFException(e.getMessage());
        }

    }

    /**
     * Writes one header line and one comma-separated line per vendor, in list order, with the name
     * and address written by Utility.csvField. FileWriter replaces any file already at the path.
     */
    protected void generateCsvFile(String string) {

        try {
            int s = vendorList.size() ;

            // Kept for the Share button's exists check and Uri; the FileWriter opens the same
            // path.
            final File file = new File(string);

            FileWriter fw = new FileWriter(string);
            try {

            fw.append("Vendor ID");
            fw.append(',');
            fw.append("Vendor Name");
            fw.append(',');
            fw.append("Vendor Mobile No");
            fw.append(',');
            fw.append("Vendor Address");
            fw.append('\n');

            // For a vendor with id 7 and mobile 555, the line is 7, the csvField form of the name,
            // 555 and the csvField form of the address, joined by commas.
            for (int i = 0; i < s; i++)
            {

                Vendor sal = vendorList.get(i);

                fw.append(""+sal.getId());
                fw.append(',');
                fw.append(Utility.csvField(""+sal.getVendNamenew()));
                fw.append(',');
                fw.append(""+sal.getVendMobilenew());
                fw.append(',');
                fw.append(Utility.csvField(""+sal.getVendaddressnew()));
                fw.append('\n');

            }

            fw.flush();
            } finally {
                fw.close();
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(cont);
            alert.setTitle("File Save...");
            alert.setMessage("File is saved at:-\n" + string);
            alert.setPositiveButton("Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            alert.setNegativeButton("Share",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (file.exists()) {

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                intent.setType("text/*");
                                startActivity(Intent.createChooser(intent, "Share Report via"));

                            }
                            dialog.dismiss();
                        }
                    });
            alert.show();

        } catch (IOException e) {
            // On an IOException the stack trace is printed and the user is told; the save dialog is not shown.
            e.printStackTrace();
            showExportError();
        }

    }

    private void showExportError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(cont);
        alert.setTitle("Sorry!!!");
        alert.setMessage("The report could not be saved.");
        // A null listener is enough, because pressing an AlertDialog button dismisses the dialog.
        alert.setPositiveButton("OK", null);
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the activity is finished and SellActivity is started,
        // so leaving this report by back opens the sell screen.
        super.onBackPressed();
        finish();
        Intent sellIntent = new Intent(this,SellActivity.class);
        startActivity(sellIntent);
    }
}
