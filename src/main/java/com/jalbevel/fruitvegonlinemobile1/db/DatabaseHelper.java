/*
 * Keeps one shared SQLite database for the app's entity classes through ORMLite, and offers
 * generic create, read, update, delete and search calls keyed by entity class. getHelper hands out
 * a single instance. On first creation, onCreate builds a table for every class in the classes
 * array and then inserts default settings and units. Every data call goes through getDaoEx, which
 * caches one DAO per class until close() clears the caches. The search methods build a WHERE
 * clause by reflection from the non-empty annotated fields of a sample entity.
 */
package com.jalbevel.fruitvegonlinemobile1.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalbevel.fruitvegonlinemobile1.ExtraParams;
import com.jalbevel.fruitvegonlinemobile1.interfaces.TaskDoneCallBack;
import com.jalbevel.fruitvegonlinemobile1.model.AppSetting;
import com.jalbevel.fruitvegonlinemobile1.model.Area;
import com.jalbevel.fruitvegonlinemobile1.model.BaseEntity;
import com.jalbevel.fruitvegonlinemobile1.model.BaseUnit;
import com.jalbevel.fruitvegonlinemobile1.model.Category;
import com.jalbevel.fruitvegonlinemobile1.model.Customer;
import com.jalbevel.fruitvegonlinemobile1.model.Ladger;
import com.jalbevel.fruitvegonlinemobile1.model.OpenStock;
import com.jalbevel.fruitvegonlinemobile1.model.Pincode;
import com.jalbevel.fruitvegonlinemobile1.model.PrintSettings;
import com.jalbevel.fruitvegonlinemobile1.model.Product;
import com.jalbevel.fruitvegonlinemobile1.model.Purchase;
import com.jalbevel.fruitvegonlinemobile1.model.PurchaseProduct;
import com.jalbevel.fruitvegonlinemobile1.model.Sale;
import com.jalbevel.fruitvegonlinemobile1.model.SaleProduct;
import com.jalbevel.fruitvegonlinemobile1.model.Vendor;
import com.jalbevel.fruitvegonlinemobile1.model.WeightscaleSettings;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name the database is opened under, and the file that copyDatabaseFromAssets overwrites.
     */
    private static final String DATABASE_NAME = "VegFruitPOS.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for existing installs instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TAG = "DatabaseHelper";

    /**
     * Filled by the constructor with simple class name to class, such as "Product" to
     * Product.class, so callers can turn a name into an entity class; being static, it is shared
     * by all instances.
     */
    public static final Map<String, Class<? extends BaseEntity>> classesMap = new HashMap<String, Class<? extends BaseEntity>>();
    /**
     * Tables are created in this array's order by createTables, and the same set fills classesMap;
     * a new entity needs adding here to get a table on a fresh install.
     */
    private final Class<? extends BaseEntity>[] classes = new Class[] {
             Product.class, Category.class, BaseUnit.class,Sale.class,SaleProduct.class,
            AppSetting.class, PrintSettings.class,WeightscaleSettings.class,Customer.class,Vendor.class,
            Purchase.class, PurchaseProduct.class, OpenStock.class, Ladger.class, Area.class, Pincode.class

    };


    /**
     * Per-class DAO cache used by getDaoEx; it is emptied in close() along with tableConfigs.
     */
    private final Map<Class<? extends BaseEntity>, Dao<? extends BaseEntity, Long>> daos = new HashMap<Class<? extends BaseEntity>, Dao<? extends BaseEntity, Long>>();
    private final Map<Class<? extends BaseEntity>, DatabaseTableConfig<? extends BaseEntity>> tableConfigs = new HashMap<Class<? extends BaseEntity>, DatabaseTableConfig<? extends BaseEntity>>();

    /**
     * The single instance returned by getHelper; it keeps the Context of its first caller for its
     * whole life.
     */
    private static DatabaseHelper helper = null;
    private Context myContext;

    /**
     * Private so the only way in is getHelper, which keeps one open helper per process.
     */
    private DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);

        myContext=ctx;

        // Registers each entity class under its simple name.
        for (int i = 0; i < classes.length; i++) {
            Log.i("DatabaseHelper","name-0;"+classes[i].getSimpleName());
            classesMap.put(classes[i].getSimpleName(), classes[i]);
        }
    }

    /**
     * Synchronized so two threads asking at once cannot each build a helper; later calls ignore
     * their context argument and return the first instance.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        createTables(db, cs);
        dumpDefaultData();
        Log.e(TAG, "createTables Successfull done....");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion,
                          int newVersion) {

        Log.e(TAG, "onUpgrade Successfull done....");
    }

    /**
     * Copies the bundled database from the assets folder over the app's
     * database file and reports the result through the callback.
     */
    public void copyDatabaseFromAssets(TaskDoneCallBack taskDoneCallBack) {

        // Copies in 1024-byte chunks until read returns 0 or -1; the callback gets true after a
        // full copy and false on any IOException, such as a missing asset or an unwritable target.
        Log.e("TAG", "copyDatabaseFromAssets ");
        InputStream mInput = null;
        OutputStream mOutput = null;
        try {
            mInput = myContext.getAssets().open("databasebackup.db");
            mOutput = new FileOutputStream(myContext.getDatabasePath(DATABASE_NAME));
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
            // Streams are closed here on success and again in finally through closeQuietly, which
            // ignores a second close and a null stream left when open() failed.
            mOutput.close();
            mInput.close();
            taskDoneCallBack.itemLoadSuccess(true);
        } catch (IOException mIOException) {
            taskDoneCallBack.itemLoadSuccess(false);
        } finally {
            closeQuietly(mOutput);
            closeQuietly(mInput);
        }
    }

    /**
     * Closes a stream while discarding its IOException, so cleanup in a finally block cannot hide
     * the outcome already sent to the callback.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() {
        // The caches are cleared after the connection closes, so DAOs and configs built on the old
        // connection are not handed out again. A new connection source opens the file afresh on
        // the next query (the old one would keep the closed database).
        super.close();

        connectionSource = new AndroidConnectionSource(this);
        daos.clear();
        tableConfigs.clear();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseEntity> Dao<T, Long> getDaoEx(Class<T> clazz) {

        Dao<T, Long> result;
        if (daos.containsKey(clazz)) {
            result = (Dao<T, Long>) daos.get(clazz);
        } else {
            try {
                result = getDao(clazz);
            } catch (SQLException e) {
                throw new android.database.SQLException(e.getMessage());
            }
            daos.put(clazz, result);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseEntity> DatabaseTableConfig<T> getTableConfig(Class<T> clazz) {
        DatabaseTableConfig<T> result;
        if (tableConfigs.containsKey(clazz)) {
            result = (DatabaseTableConfig<T>) tableConfigs.get(clazz);
        } else {
            try {
                result = DatabaseTableConfig.fromClass(getConnectionSource(), clazz);
            } catch (SQLException e) {
                throw new android.database.SQLException(e.getMessage());
            }
            tableConfigs.put(clazz, result);
        }
        return result;
    }

    public <T extends BaseEntity> String getTableName(Class<T> clazz) {
        DatabaseTableConfig<T> cfg = getTableConfig(clazz);
        return cfg.getTableName();
    }

    /**
     * With foreignOnly false every mapped column name is returned, in the order the table
     * configuration lists its fields; with true only the foreign-key columns are kept, and a class
     * with none gives an empty array.
     */
    public <T extends BaseEntity> String[] getColumnNames(Class<T> clazz, boolean foreignOnly){
        List<String> columnNames = new ArrayList<String>();
        try {
            DatabaseTableConfig<T> cfg = getTableConfig(clazz);
            SqliteAndroidDatabaseType dbType = new SqliteAndroidDatabaseType();
            for (FieldType fieldType: cfg.getFieldTypes(dbType)) {
                if (!foreignOnly || fieldType.isForeign())
                    columnNames.add(fieldType.getColumnName());
            }
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
        return columnNames.toArray(new String[0]);
    }

    /**
     * Looks a row up by primary key through the cached DAO.
     */
    public <T extends BaseEntity> T queryById(long id, Class<T> clazz) {
        try {
            return getDaoEx(clazz).queryForId(id);
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Gives back the entity's id read after the insert when exactly one row was written, and -1
     * for any other count; the cast throws ClassCastException if entity is not a clazz.
     */
    public <T extends BaseEntity> long create(BaseEntity entity, Class<T> clazz) {
        try {
            return getDaoEx(clazz).create(clazz.cast(entity)) == 1 ? entity.getId() : -1;
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Exactly one row must change; updating an entity whose id has no row, giving a count of 0,
     * raises AssertionError.
     */
    public <T extends BaseEntity> void update(BaseEntity entity, Class<T> clazz) throws IllegalArgumentException, IllegalAccessException, SQLException {
        if (getDaoEx(clazz).update(clazz.cast(entity)) != 1)
            throw new AssertionError();
    }

    /**
     * Deleting an id that has no row returns 0 and so raises AssertionError, wrapped by nothing
     * since it is not an SQLException.
     */
    public <T extends BaseEntity> void deleteById(long id, Class<T> clazz) {
        try {
            if (getDaoEx(clazz).deleteById(id) != 1)
                throw new AssertionError();
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Passes when at least one of the ids was deleted; an empty collection or ids that match
     * nothing give a count of 0 and raise AssertionError.
     */
    public <T extends BaseEntity> void deleteIds(Collection<Long> ids, Class<T> clazz) {
        try {
            int count = getDaoEx(clazz).deleteIds(ids);
            if (count <= 0)
                throw new AssertionError();
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Returns up to maxRows rows starting at row startRow, filtered by every annotated field that
     * is set on searchEntity, with the filters joined by AND.
     */
    public <T extends BaseEntity> List<? extends BaseEntity> find(BaseEntity searchEntity, Class<T> clazz, long startRow, long maxRows) {
        try {
            // Offset and limit go on the query builder first, so they apply to the filtered result
            // rather than to the whole table.
            Where<T, Long> where = getDaoEx(clazz).queryBuilder().offset(startRow).limit(maxRows).where();
            boolean moreThanOneParameter = false;

            @SuppressWarnings({ "unchecked" })
            Field[] fields = searchEntity.getClass().getDeclaredFields();
            try {
                for (Field f : fields) {
                    if (f.getAnnotation(DatabaseField.class) instanceof DatabaseField) {
                        String key = f.getName();
                        f.setAccessible(true);

                        Object value = null;
                        value = f.get(searchEntity);
                        // Empty, zero and unset values are not used as filters
                        if (value == null || (value != null && (value.equals("") || value.toString().equalsIgnoreCase("0") || value.toString().equalsIgnoreCase("0.0"))))
                            continue;

                        {
                            // The search field is matched by name, ignoring case, against the
                            // target class's declared fields, and the column name comes from the
                            // target field's annotation, so searchEntity may be a different class
                            // than clazz.
                            Field[] fieldsdb = clazz.getDeclaredFields();
                            for (Field ff : fieldsdb) {
                                if (ff.getName().equalsIgnoreCase(key)) {
                                    Object annotation = ff.getAnnotation(DatabaseField.class);
                                    if (annotation instanceof DatabaseField) {
                                        DatabaseField myAnnotation = (DatabaseField) annotation;
                                        if (moreThanOneParameter)
                                            where.and();
                                        where.like(myAnnotation.columnName(), value);
                                        moreThanOneParameter = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any reflection error stops adding filters; the query still runs with the
                // conditions built so far.
                e.printStackTrace();
            }
            // Without any condition, match every row
            if (where.toString().equals("") || where.toString().toLowerCase().indexOf("empty") >= 0) {
                where.gt("id", "-1");
            }

            // The prepared statement is logged at debug level before being run through the same
            // cached DAO.
            final PreparedQuery<T> preparedQuery = where.prepare();
            Log.d(TAG, new StringBuilder("query find:").append(preparedQuery.getStatement()).toString());

            return getDaoEx(clazz).query(preparedQuery);
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Same filtering as find, but rows come back sorted by the seqid column ascending before
     * offset and limit are applied, so paging is stable across calls.
     */
    public <T extends BaseEntity> List<? extends BaseEntity> findsequence(BaseEntity searchEntity, Class<T> clazz, long startRow, long maxRows) {
        try {
            // Ordering by "seqid" means clazz must have a column of that name, or preparing or
            // running the query fails with an SQLException.
            Where<T, Long> where = getDaoEx(clazz).queryBuilder().offset(startRow).limit(maxRows).orderBy("seqid", true).where();
            boolean moreThanOneParameter = false;

            @SuppressWarnings({ "unchecked" })
            Field[] fields = searchEntity.getClass().getDeclaredFields();
            try {
                for (Field f : fields) {
                    if (f.getAnnotation(DatabaseField.class) instanceof DatabaseField) {
                        String key = f.getName();
                        f.setAccessible(true);

                        Object value;
                        value = f.get(searchEntity);
                        // Same unset-value rule as in find: null, "", "0" and "0.0" add no filter.
                        if (value == null || (value != null && (value.equals("") || value.toString().equalsIgnoreCase("0") || value.toString().equalsIgnoreCase("0.0"))))
                            continue;

                        {
                            Field[] fieldsdb = clazz.getDeclaredFields();
                            for (Field ff : fieldsdb) {
                                if (ff.getName().equalsIgnoreCase(key)) {
                                    Object annotation = ff.getAnnotation(DatabaseField.class);
                                    if (annotation instanceof DatabaseField) {
                                        DatabaseField myAnnotation = (DatabaseField) annotation;
                                        if (moreThanOneParameter)
                                            where.and();
                                        where.like(myAnnotation.columnName(), value);
                                        moreThanOneParameter = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same fallback as in find: with no filter, id greater than -1 matches every row.
            if (where.toString().equals("") || where.toString().toLowerCase().indexOf("empty") >= 0) {
                where.gt("id", "-1");
            }
            final PreparedQuery<T> preparedQuery = where.prepare();
            Log.d(TAG, new StringBuilder("query find:").append(preparedQuery.getStatement()).toString());

            return getDaoEx(clazz).query(preparedQuery);
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Reads every row of the table with no paging, so its size grows with the table.
     */
    public <T extends BaseEntity> List<? extends BaseEntity> getAll(Class<T> clazz) {
        try {
            return getDaoEx(clazz).queryForAll();
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Row count of the whole table, with no filter.
     */
    public <T extends BaseEntity> long getRecordCount(Class<T> clazz) {
        try {
            return getDaoEx(clazz).countOf();
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * The db argument is unused; tables are made through the ORMLite connection source in the
     * order of the classes array.
     */
    private void createTables(SQLiteDatabase db, ConnectionSource cs) {
        for (Class<? extends BaseEntity> clazz : classes) {
            createTable(clazz, cs);
        }
    }

    /**
     * Drops every entity table in array order; the db argument is unused.
     */
    private void deleteTables(SQLiteDatabase db, ConnectionSource cs) {
        for (Class<? extends BaseEntity> clazz : classes) {
            dropTable(clazz, cs);
        }
    }

    private void createTable(Class<? extends BaseEntity> clazz, ConnectionSource cs) {
        try {
            TableUtils.createTable(cs, clazz);
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Passing false makes a drop of a table that does not exist fail with an SQLException, which
     * surfaces as the Android unchecked form.
     */
    private void dropTable(Class<? extends BaseEntity> clazz, ConnectionSource cs) {
        try {
            TableUtils.dropTable(cs, clazz, false);
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Drops and then recreates one table on the helper's current connection, losing all its rows;
     * since dropTable does not ignore errors, the table must already exist.
     */
    public void resetTables(Class<? extends BaseEntity> classes) throws SQLException {
        dropTable(classes, this.connectionSource);
        createTable(classes, this.connectionSource);
    }

    /**
     * Deletes every row but keeps the table and its schema.
     */
    public void clearTables(Class<? extends BaseEntity> classes) throws SQLException {
        TableUtils.clearTable(this.connectionSource, classes);
    }

    /**
     * Works like find, except that a Date field set on searchEntity turns into a BETWEEN on that
     * column from extra's start date to its end date, and the entity's own date value only
     * switches that filter on.
     */
    public <T extends BaseEntity> List<? extends BaseEntity> salebydate(BaseEntity searchEntity, Class<T> clazz, long startRow, long maxRows, ExtraParams extra) {
        try {
            Where<T, Long> where = getDaoEx(clazz).queryBuilder().offset(startRow).limit(maxRows).where();
            boolean moreThanOneParameter = false;

            @SuppressWarnings({ "unchecked" })
            Field[] fields = searchEntity.getClass().getDeclaredFields();
            try {
                for (Field f : fields) {
                    if (f.getAnnotation(DatabaseField.class) instanceof DatabaseField) {
                        String key = f.getName();
                        f.setAccessible(true);

                        Object value;
                        value = f.get(searchEntity);
                        if (value == null || (value != null && (value.equals("") || value.toString().equalsIgnoreCase("0") || value.toString().equalsIgnoreCase("0.0"))))
                            continue;

                        {
                            Field[] fieldsdb = clazz.getDeclaredFields();
                            for (Field ff : fieldsdb) {
                                if (ff.getName().equalsIgnoreCase(key)) {
                                    Object annotation = ff.getAnnotation(DatabaseField.class);
                                    if (annotation instanceof DatabaseField) {
                                        DatabaseField myAnnotation = (DatabaseField) annotation;
                                        if (moreThanOneParameter)
                                            where.and();
                                        // Date columns are filtered by the requested date range
                                        if (ff.getType() == Date.class) {
                                            // Both bounds come from extra, so extra must not be
                                            // null once a Date field is set; a null extra throws
                                            // inside the reflection loop, which stops adding
                                            // filters.
                                            Date low = extra.getStdt();
                                            Date high = extra.getEddt();
                                            System.out.println("low=" + low + " & high=" + high);
                                            where.between(myAnnotation.columnName(), low, high);
                                        } else {
                                            where.like(myAnnotation.columnName(), value);
                                        }
                                        moreThanOneParameter = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same fallback as in find when no filter was added.
            if (where.toString().equals("") || where.toString().toLowerCase().indexOf("empty") >= 0) {
                where.gt("id", "-1");
            }

            final PreparedQuery<T> preparedQuery = where.prepare();
            // This log line is tagged "salebydate", unlike the "find" tag used by find and
            // findsequence.
            Log.d(TAG, new StringBuilder("query status salebydate:").append(preparedQuery.getStatement()).toString());

            return getDaoEx(clazz).query(preparedQuery);
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Seeds a fresh database with one print setting, one weighing-scale setting, seven base units
     * and one store profile, in that order.
     */
    private void dumpDefaultData() {

        try {
            Log.i(TAG,"Dumping started....");

            PrintSettings ps = new PrintSettings();
            ps.setPrinterIpAdress("192.168.1.111");
            ps.setPrintMethod("ESC/POS - Epson");

            // Printer defaults: a LAN address and the ESC/POS Epson print method.
            getDaoEx(PrintSettings.class).create(ps);

            WeightscaleSettings wps = new WeightscaleSettings();
            wps.setWeightip("192.168.1.117");
            wps.setWeightport("20109");
            wps.setReadingcount(5);
            wps.setReadingdigit(6);
            wps.setReadingformat(0);

            // Scale defaults: address, port, reading count 5, digit count 6 and format 0, stored
            // as given.
            getDaoEx(WeightscaleSettings.class).create(wps);

            // Units are inserted one by one, so their rows are created in the listed order, from
            // Qty through Large.
            BaseUnit bu1 = new BaseUnit();
            bu1.setBaseUnitName("Qty");
            getDaoEx(BaseUnit.class).create(bu1);

            BaseUnit bu2 = new BaseUnit();
            bu2.setBaseUnitName("gm");
            getDaoEx(BaseUnit.class).create(bu2);

            BaseUnit bu3 = new BaseUnit();
            bu3.setBaseUnitName("Kg");
            getDaoEx(BaseUnit.class).create(bu3);

            BaseUnit bu4 = new BaseUnit();
            bu4.setBaseUnitName("Ltr");
            getDaoEx(BaseUnit.class).create(bu4);

            BaseUnit bu5 = new BaseUnit();
            bu5.setBaseUnitName("Small");
            getDaoEx(BaseUnit.class).create(bu5);

            BaseUnit bu6 = new BaseUnit();
            bu6.setBaseUnitName("Med");
            getDaoEx(BaseUnit.class).create(bu6);

            BaseUnit bu7 = new BaseUnit();
            bu7.setBaseUnitName("Large");
            getDaoEx(BaseUnit.class).create(bu7);

            AppSetting as1 = new AppSetting();
            as1.setStoreName("Sample Store");
            as1.setCurrency("Rs.");
            as1.setContactName("Store Owner");
            as1.setPhone("5550100100");
            as1.setStreet1("Market Complex");
            as1.setStreet2("Main Road");
            as1.setSuburb("Central");
            as1.setPostcode("000000");
            as1.setCity("Sample City");
            as1.setState("Sample State");
            as1.setCountry("India");

            // The store profile holds placeholder details and the currency text "Rs.".
            getDaoEx(AppSetting.class).create(as1);

        }catch (SQLException e) {
            // A failed insert skips every insert after it, while rows already written stay, and
            // onCreate still goes on.
            e.printStackTrace();
            Log.e(TAG,e.getMessage());
        }
    }

}
