/*
 * Keeps one SQLite database of categories and scanned barcodes and exposes lookups, inserts, a
 * rename and bulk deletes over it. getDBhandler creates the only instance and opens the static
 * writable db that the data methods use, so it must be called first. Reads return model objects,
 * lists or null. Writes return new row ids, counts or negative status codes, and successful writes
 * post EventBus messages naming the table that changed. Deletions run through a DBExecutor on a
 * worker thread inside one transaction, and the newest executor is kept so cancelBGJobs can stop
 * it.
 */
package com.ss9205.barcodechecker.Lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ss9205.barcodechecker.Lib.Constant.SQLQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class DBHandler extends SQLiteOpenHelper {
    //This class is a singleton class
    private static final String DBNAME = "BarcodeList";
    /**
     * The helper compares this with the version stored in the database file and calls onUpgrade
     * when this is higher.
     */
    private static final int DBVER = 32;
    private static DBHandler instance = null;
    private static SQLiteDatabase db;

    /**
     * Returned by addCategory and updateCategory when the name hits the UNIQUE constraint on
     * category. It is negative, so it cannot be taken for a row id or an update count.
     */
    public static final int EXISTEDCATEGORY = -11;
    /**
     * Returned by addBarcode when the insert fails; db.insert itself reports failure as -1.
     */
    public static final int FAILADDBARCODE = -1;

    /**
     * The latest delete job. Each deleteItems call replaces it, so cancelBGJobs reaches only the
     * newest one.
     */
    private DBExecutor<ArrayList<ListItem>> executor;

    /**
     * On the first call this creates the helper and opens the writable database into the static
     * db. Later calls ignore context and return the same instance.
     */
    public static DBHandler getDBhandler(Context context) {
        if (instance == null) {
            instance = new DBHandler(context);
            db = instance.getWritableDatabase();
        }
        return instance;
    }

    private DBHandler(Context context) {
        super(context, DBNAME, null, DBVER);
    }

    /**
     * The UNIQUE constraint on category allows at most one row, so only the first row is read.
     * Returns null when the name is absent and closes the cursor on both paths.
     */
    public Category getCategoryByName(String category) {
        Category r;
        String query = SQLQuery.SELECT_CATEGORY_BY_NAME;
        Cursor c = db.rawQuery(query, new String[]{category});
        if (c.getCount() > 0) {
            c.moveToNext();
            r = new Category(c.getString(c.getColumnIndex("category")), c.getInt(c.getColumnIndex("count")), c.getInt(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("date")));
        } else {
            c.close();
            return null;
        }
        c.close();
        return r;
    }

    /**
     * Works like the name lookup but is keyed by _id, passed as a string bind argument; returns
     * null when no row has that id.
     */
    public Category getCategoryById(int id) {
        Category r;
        String query = SQLQuery.SELECT_CATEGORY_BY_ID;
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(id)});
        if (c.getCount() > 0) {
            c.moveToNext();
            r = new Category(c.getString(c.getColumnIndex("category")), c.getInt(c.getColumnIndex("count")), c.getInt(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("date")));
        } else {
            c.close();
            return null;
        }
        c.close();
        return r;
    }

    /**
     * Builds one Category per row in table order. A null cursor from selectCategories gives an
     * empty list, not null.
     */
    public ArrayList<ListItem> getCategories() {
        ArrayList<ListItem> r = new ArrayList<>();
        Cursor c = selectCategories();

        while (c != null && c.moveToNext()) {
            r.add(new Category(c.getString(c.getColumnIndex("category")), c.getInt(c.getColumnIndex("count")), c.getInt(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("date"))));
        }
        if (c != null) c.close();
        Log.d("DBM", "getCategoryList : " + r.size());
        return r;
    }

    /**
     * Turns an SQLException into null so that getCategories can treat it as no rows.
     */
    private Cursor selectCategories() {
        try {
            return db.rawQuery(SQLQuery.SELECT_CATEGORIES, new String[]{});
        } catch (SQLException e) {
            Log.d("DBM", "SELECT BOOK EXCEPTION");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts with count 0 and the current time in milliseconds; the triggers update count
     * afterwards. On success it reads back the row with the highest _id to get the id and posts a
     * non-sticky CATEGORY event. A duplicate name makes insertOrThrow raise
     * SQLiteConstraintException, and the method returns EXISTEDCATEGORY. Other SQL errors
     * propagate.
     */
    public int addCategory(String category) {
        Log.d("DBM", "Adding Category" + category);
        ContentValues cv = new ContentValues();
        cv.put("category", category);
        cv.put("count", 0);
        cv.put("date", Calendar.getInstance().getTime().getTime());
        try {
            // insertOrThrow returns the long rowid, which is narrowed to int here.
            int id = (int) db.insertOrThrow(SQLQuery.CATETABLE, null, cv);
            if (id != 0) {
                Cursor c = db.rawQuery(SQLQuery.SELECT_LAST_ADDED_CATEGORY, null);
                EventBus.getDefault().post(new EventMessage(EventMessage.Target.CATEGORY));
                Log.d("DBM", "Add Category Success");
                if (c != null) {
                    c.moveToNext();
                    id = c.getInt(c.getColumnIndex("_id"));
                    c.close();
                }
            }
            return id;
        } catch (SQLiteConstraintException e) {
            Log.d("DBM", "Add Category Failed");
            return EXISTEDCATEGORY;
        }

    }

    /**
     * Renames by _id inside a transaction. Returns the number of rows changed: 0 when no row has
     * that id, 1 on success, or EXISTEDCATEGORY when newName is already taken. The sticky CATEGORY
     * event is posted before the commit.
     */
    public int updateCategory(Category c, String newName) {
        Log.d("DBM", String.format("Update Category %s to %s:", c.getValue(), newName));
        int result;
        ContentValues cv = new ContentValues();
        cv.put("category", newName);
        try {
            db.beginTransaction();
            result = db.update(SQLQuery.CATETABLE, cv,"_id=?",new String[]{String.valueOf(c.getId())});
            if (result == 0) {
                // Ending without setTransactionSuccessful rolls back, and nothing was changed
                // anyway.
                db.endTransaction();
                return 0;
            }
            Log.d("DBM", "Update Success");
            EventBus.getDefault().postSticky(new EventMessage(EventMessage.Target.CATEGORY));
            db.setTransactionSuccessful();
            db.endTransaction();
            return result;

        } catch (SQLiteConstraintException e) {
            Log.d("DBM", "Update Category Failed");
            // Rolls back the failed rename so the old name stays.
            db.endTransaction();
            return EXISTEDCATEGORY;
        }

    }


    /**
     * count(*) always yields one row; r stays 0 if the query throws.
     */
    public int getBarcodeCount(){
        int r = 0;
        String query = SQLQuery.SELECT_COUNT_OF_BARCODES;
        try {
            Cursor c = db.rawQuery(query, null);
            if (c != null) {
                c.moveToNext();
                r = c.getInt(c.getColumnIndex("count"));
                c.close();
            }
        }catch (SQLException e){
            Log.d("DBM", "SELECT SCANNED EXCEPTION");
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Returns the category's barcodes newest first. The list is empty when there are none and null
     * when the query throws, so callers must tell these apart.
     */
    public ArrayList<Barcode> getBarcodes(Category category){
        ArrayList<Barcode> r = new ArrayList<>();
        String query = SQLQuery.SELECT_SCANNED;
        try {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(category.getId())});
            while (c != null && c.moveToNext()) {
                r.add(new Barcode(c.getString(c.getColumnIndex("barcode")), c.getInt(c.getColumnIndex("category")), c.getInt(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("date"))));
            }
            if(c!= null) c.close();
        } catch (SQLException e) {
            Log.d("DBM", "SELECT SCANNED EXCEPTION");
            e.printStackTrace();
            r = null;
        }
        return r;
    }

    /**
     * Uses insert, not insertOrThrow, so failure comes back as -1 instead of an exception. After
     * success it reads back the newest bclist row for its id and posts a sticky BARCODE event; by
     * then the AFTER INSERT trigger has already raised the category's count by one.
     */
    public int addBarcode(Category category, String barcode) {
        Log.d("DBM", "Adding barcode :" + barcode);
        ContentValues values = new ContentValues();
        values.put("category", category.getId());
        values.put("barcode", barcode);
        values.put("date", Calendar.getInstance().getTime().getTime());
        int id = (int) db.insert(SQLQuery.BCTABLE, null, values);

        if(id != -1){
            Cursor c = db.rawQuery(SQLQuery.SELECT_LAST_ADDED_BARCODE, null);
            EventBus.getDefault().postSticky(new EventMessage(EventMessage.Target.BARCODE));
            Log.d("DBM", "Add Success");
            if(c != null) {
                c.moveToNext();
                id = c.getInt(c.getColumnIndex("_id"));
                c.close();
                return id;
            }
        }
        // Also reached when the insert succeeded but the read-back cursor was null.
        return FAILADDBARCODE;
    }

    /**
     * Runs when the database file is first created. All statements share one try, so a failing
     * statement is logged and the statements after it are skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DBM", "Create Table");
        try {
            db.execSQL(SQLQuery.CREATE_CATETABLE);
            db.execSQL(SQLQuery.CREATE_LISTTABLE);
            db.execSQL(SQLQuery.TRIGGER_CATEGORY_COUNTINCREASE);
            db.execSQL(SQLQuery.TRIGGER_CATEGORY_COUNTDECREASE);
        } catch (Exception e) {
            Log.d("DBM", "CreateTable Exception");
            e.printStackTrace();
        }
    }

    /**
     * Empty, so raising DBVER leaves existing tables and triggers as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * Wraps the single item in a list and runs the same job as the list overload. The job picks
     * bclist when the first item is a Barcode and catelist otherwise, so a list must hold only one
     * kind. It deletes every id in one transaction and returns the row count. It returns 0 when
     * any id is missing or a cancel was seen, and then rolls back all deletes. The status reaches
     * callback.onPostExecute on the main thread.
     */
    public void deleteItems(Context context, ListItem selected, boolean showProgress, AsyncBackgroundCallback callback) {
        // Each job polls and reports to its own executor, not to a later deletion's.
        final DBExecutor<ArrayList<ListItem>> executor = this.executor = new DBExecutor<>(context, showProgress);
        executor.setBackgroundCallback(callback);
        executor.setActionCallback(new ActionCallback<ArrayList<ListItem>>() {
            @Override
            public int execute(ArrayList<ListItem> listItems) {
                int r=0;
                if(listItems.size() > 0) {
                    EventMessage.Target target;
                    String table;
                    if (listItems.get(0) instanceof Barcode) {
                        target = EventMessage.Target.BARCODE;
                        table = SQLQuery.BCTABLE;
                    } else {
                        target = EventMessage.Target.CATEGORY;
                        table = SQLQuery.CATETABLE;
                    }
                    int count = listItems.size();
                    Log.d("DBM","Delete Items :"+count);
                    db.beginTransaction();
                    // Sets the dialog's maximum to count and its progress to 0 before the loop.
                    executor.notifyProgress(String.valueOf(0), String.valueOf(count));
                    // Limits the updates to about count/interval: count 250 gives interval 2, so
                    // progress is posted at i = 0, 2, ..., 248. Counts under 100 give 0, which is
                    // raised to 1 so the modulo below never divides by zero.
                    int notifyInterval = count / 100;
                    if (notifyInterval == 0) notifyInterval = 1;
                    int deleted;
                    for (int i = 0; i < count; i++) {
                        if (i % notifyInterval == 0) {
                            executor.notifyProgress(String.valueOf(i));
                        }
                        deleted = db.delete(table, "_id=?", new String[]{String.valueOf(listItems.get(i).getId())});
                        // Checked after each delete, so when a cancel arrives, the row just
                        // removed is rolled back with the rest.
                        if(deleted == 0 || executor.cancelled()) {
                            db.endTransaction();
                            return 0;
                        }
                        r = r + deleted;
                    }
                    Log.d("DBM", "Delete Success");
                    // Posted before the commit. An empty list skips this block and returns 0.
                    EventBus.getDefault().postSticky(new EventMessage(target));
                    db.setTransactionSuccessful();
                    db.endTransaction();

                }
                return r;
            }
        });
        executor.execute(new ArrayList<ListItem>(Collections.singletonList(selected)));
    }

    /**
     * Runs the same job as the single-item overload on the caller's list directly. An empty list
     * returns 0 with no transaction and no event.
     */
    public void deleteItems(Context context, ArrayList<ListItem> selected, boolean showProgress, AsyncBackgroundCallback callback) {
        final DBExecutor<ArrayList<ListItem>> executor = this.executor = new DBExecutor<>(context, showProgress);
        executor.setBackgroundCallback(callback);
        executor.setActionCallback(new ActionCallback<ArrayList<ListItem>>() {
            @Override
            public int execute(ArrayList<ListItem> listItems) {
                int r=0;
                if(listItems.size() > 0) {
                    EventMessage.Target target;
                    String table;
                    if (listItems.get(0) instanceof Barcode) {
                        target = EventMessage.Target.BARCODE;
                        table = SQLQuery.BCTABLE;
                    } else {
                        target = EventMessage.Target.CATEGORY;
                        table = SQLQuery.CATETABLE;
                    }
                    int count = listItems.size();
                    Log.d("DBM","Delete Items :"+count);
                    db.beginTransaction();
                    executor.notifyProgress(String.valueOf(0), String.valueOf(count));
                    int notifyInterval = count / 100;
                    if (notifyInterval == 0) notifyInterval = 1;
                    int deleted;
                    for (int i = 0; i < count; i++) {
                        if (i % notifyInterval == 0) {
                            executor.notifyProgress(String.valueOf(i));
                        }
                        deleted = db.delete(table, "_id=?", new String[]{String.valueOf(listItems.get(i).getId())});
                        if(deleted == 0 || executor.cancelled()) {
                            db.endTransaction();
                            return 0;
                        }
                        r = r + deleted;
                    }
                    Log.d("DBM", "Delete Success");
                    EventBus.getDefault().postSticky(new EventMessage(target));
                    db.setTransactionSuccessful();
                    db.endTransaction();

                }
                return r;
            }
        });
        executor.execute(selected);
    }

    /**
     * Sets the cancel flag of the newest delete job only; it has no effect before any deleteItems
     * call.
     */
    public void cancelBGJobs() {
        if(executor != null) executor.cancel();
    }

    /**
     * Adds up to count categories, taking the fixed names in order, so count must not exceed the
     * ten names. Each new category gets 0 to 99 barcodes with random MF-prefixed codes and no
     * date, and the insert trigger raises its count. All inserts share one transaction that
     * commits only if the loop finishes, and addCategory posts an event for each category.
     */
    public void dummyAdd(int count){

        try{
            String[] names = {"사회과학","자연 과학","역사","심리학","문헌정보학","한국문학","종교","소설","총류","정치학"};
            Random rand = new Random();
            db.beginTransaction();
            for(int i =0; i < count; i++){
                int cateid = addCategory(names[i]);
                int c = rand.nextInt(100);
                // Names that already exist are skipped.
                if(cateid == EXISTEDCATEGORY) continue;
                for(int j = 0; j<c; j++){
                    ContentValues cv = new ContentValues();
                    cv.put("category",cateid);
                    cv.put("barcode","MF"+rand.nextInt(9000000));
                    db.insert(SQLQuery.BCTABLE,null,cv);
                }
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

    }

    /**
     * Removes category rows. With foreign keys on, the cascade also removes their barcodes.
     */
    public void dummyDelete(){
        db.delete(SQLQuery.CATETABLE,"",new String[]{});
    }
}
