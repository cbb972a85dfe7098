/*
 * Runs the database maintenance screen. Backup copies the live database file to a timestamped file
 * under FruitVegPOS/Backup on external storage, and a spinner lists those backups. Restore copies
 * the chosen backup over the live file, and Fresh has DatabaseHelper copy its asset database in.
 * Restore and Fresh both go through confirm, which runs their work only on Yes. databaseFile
 * resolves the live file from the helper's database name, and copyFile does the byte copy for both
 * backup and restore.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalbevel.fruitvegonlinemobile1.db.DatabaseHelper;
import com.jalbevel.fruitvegonlinemobile1.interfaces.TaskDoneCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Backs the database file up to FruitVegPOS/Backup, restores a chosen backup over it, or replaces
 * it with the bundled asset (Fresh). The helper is closed before the file is replaced, so the next
 * query opens the new file.
 */
public class DbBackupRestore extends PocketClinicalBaseActivity {

    private Context con;
    private LinearLayout backuplayout;
    private Button btnbackup, btnrestore, btnrestorefresh;
    private Spinner spinbrowsefile;
    private File backupFolder;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll turns off StrictMode's thread checks, since the file copies below run on the
        // main thread inside click handlers.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        backuplayout = (LinearLayout) layoutInflater.inflate(R.layout.dbbackup, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        backuplayout.setLayoutParams(params);
        con = this;
        DaoService.getInstance(this);

        dataContainer.addView(backuplayout);

        btnbackup = (Button) backuplayout.findViewById(R.id.btnbackup);
        btnrestore = (Button) backuplayout.findViewById(R.id.btnrestore);
        btnrestorefresh = (Button) backuplayout.findViewById(R.id.btnrestorefresh);
        spinbrowsefile = (Spinner) backuplayout.findViewById(R.id.spinbrowsefile);

        // Resolved once per screen; the folder is only created when a backup is taken, so
        // loadBackupFiles must cope with it being absent.
        backupFolder = new File(Environment.getExternalStorageDirectory().toString() + "/FruitVegPOS/Backup");
        loadBackupFiles();

        btnbackup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backupFolder.mkdirs();
                // The fixed-width yyyyMMdd_HHmmss stamp makes name order match time order, which
                // the reverse sort in loadBackupFiles relies on.
                String name = "VegFruitPOS_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".db";
                try {
                    // The spinner is reloaded only after a successful copy; on IOException it is
                    // left as it was.
                    copyFile(databaseFile(), new File(backupFolder, name));
                    loadBackupFiles();
                    Toast.makeText(con, "Database Successfully Backed Up.\n" + name, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(con, "Error to BackUp Database.", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnrestore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getSelectedItem is null when the spinner's list is empty, that is when no backup
                // files were found.
                if (spinbrowsefile.getSelectedItem() == null) {
                    Toast.makeText(con, "No BackUp File found.", Toast.LENGTH_LONG).show();
                    return;
                }
                final String name = spinbrowsefile.getSelectedItem().toString();
                confirm("Restore!!!", "Are you sure want to restore - " + name + " ?\nThe current data will be replaced.",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                try {
                                    // Closing the helper first means no open connection holds the
                                    // old file while copyFile overwrites it.
                                    DatabaseHelper.getHelper(con).close();
                                    copyFile(new File(backupFolder, name), databaseFile());
                                    Toast.makeText(con, "Database Successfully Restored.", Toast.LENGTH_LONG).show();
                                } catch (IOException e) {
                                    Toast.makeText(con, "Error to Restore Database.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });

        btnrestorefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirm("Fresh!!!", "Are you sure want to start with a fresh Database?\nAll data will be deleted.",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                DatabaseHelper helper = DatabaseHelper.getHelper(con);
                                helper.close();
                                // The helper reports through itemLoadSuccess, and its true or
                                // false chooses which toast is shown.
                                helper.copyDatabaseFromAssets(new TaskDoneCallBack() {
                                    public void itemLoadSuccess(boolean success) {
                                        Toast.makeText(con, success ? "Fresh Database Successfully Loaded."
                                                : "Error to load Fresh Database.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
            }
        });
    }

    private File databaseFile() {
        // getDatabasePath maps the helper's database name into the app's database directory;
        // backup and restore both use this path.
        return getDatabasePath(DatabaseHelper.getHelper(con).getDatabaseName());
    }

    // Backup files, newest first (their names end with the date).
    private void loadBackupFiles() {
        String[] names = backupFolder.list();
        // File.list returns null when the folder is missing or unreadable; the empty array keeps
        // the spinner empty instead of throwing, and Arrays.asList still lets Collections.sort
        // reorder in place.
        List<String> files = Arrays.asList(names == null ? new String[0] : names);
        // Reverse string order puts the newest backup first, making it the spinner's default
        // selection; any other file in the folder is sorted in by name too.
        Collections.sort(files, Collections.reverseOrder());
        ArrayAdapter<String> adapterfiles = new ArrayAdapter<String>(con, R.layout.custom_spinner_list, files);
        adapterfiles.setDropDownViewResource(R.layout.customer_spinner);
        spinbrowsefile.setAdapter(adapterfiles);
    }

    private void confirm(String title, String message, DialogInterface.OnClickListener yes) {
        AlertDialog.Builder alert = new AlertDialog.Builder(con);
        alert.setTitle(title);
        alert.setMessage(message);
        // The caller's listener does all the work; Cancel only closes the dialog.
        alert.setPositiveButton("Yes", yes);
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Copies in 1 KB chunks; the nested finally blocks close the output before the input, and the
     * input is closed even when opening the output fails.
     */
    private static void copyFile(File from, File to) throws IOException {
        InputStream mInput = new FileInputStream(from);
        try {
            OutputStream mOutput = new FileOutputStream(to);
            try {
                byte[] mBuffer = new byte[1024];
                int mLength;
                while ((mLength = mInput.read(mBuffer)) > 0) {
                    mOutput.write(mBuffer, 0, mLength);
                }
                mOutput.flush();
            } finally {
                mOutput.close();
            }
        } finally {
            mInput.close();
        }
    }

    @Override
    public void onBackPressed() {
        // SellActivity is started after finishing, so back from this screen leads to the sell
        // screen.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(this, SellActivity.class);
        startActivity(intent);
    }
}
