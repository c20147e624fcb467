/*
 * Holds integer request codes and the SQL text for the two tables. catelist stores categories with
 * a unique name and a count that the two triggers raise and lower as bclist rows are added or
 * removed. Each bclist row references catelist._id with cascading delete. Queries with ? are bound
 * by the caller's selection arguments.
 */
package com.ss9205.barcodechecker.Lib;

public class Constant {
    public class Permission{
        public static final int WRITE_PERMISSION_REQUEST = 101;
        public static final int CAMERA_PERMISSION_REQUEST = 102;

        public static final int UPDATE_REQUEST = 103;
    }
    public class SQLQuery{
        public static final String CATETABLE = "catelist";
        public static final String BCTABLE = "bclist";

        /**
         * Orders newest first by the millisecond date column; the parameter is the category's _id,
         * not its name.
         */
        public static final String SELECT_SCANNED = "select * from " + BCTABLE + " where category=? order by date desc";
        public static final String SELECT_CATEGORIES = "select * from " + CATETABLE;

        public static final String SELECT_CATEGORY_BY_NAME = "select * from " + CATETABLE + " where category=?";
        public static final String SELECT_CATEGORY_BY_ID = "select * from " + CATETABLE + " where _id=?";

        /**
         * Reads the row with the highest _id, which addCategory uses right after an insert to
         * fetch the new id.
         */
        public static final String SELECT_LAST_ADDED_CATEGORY = "select * from " + CATETABLE + " order by _id DESC limit 1";
        public static final String SELECT_LAST_ADDED_BARCODE = "select * from " + BCTABLE + " order by _id DESC limit 1";

        public static final String SELECT_COUNT_OF_BARCODES = "select count(*) as count from " + BCTABLE;

        public static final String CREATE_CATETABLE = "create table if not exists "+CATETABLE+"(_id integer PRIMARY KEY autoincrement, date integer, category text, count integer, CONSTRAINT category_constraint UNIQUE (category))";
        public static final String CREATE_LISTTABLE = "create table if not exists "+BCTABLE+"(_id integer PRIMARY KEY autoincrement,date integer, category integer REFERENCES catelist(_id) ON DELETE CASCADE,barcode text)";
        /**
         * Fires once per inserted bclist row, so inserting n barcodes raises that category's count
         * by n.
         */
        public static final String TRIGGER_CATEGORY_COUNTINCREASE = "CREATE TRIGGER IF NOT EXISTS category_count_increment AFTER INSERT ON bclist BEGIN update catelist set count=count+1 where _id=NEW.category;END";
        public static final String TRIGGER_CATEGORY_COUNTDECREASE = "CREATE TRIGGER IF NOT EXISTS category_count_decrement AFTER DELETE ON bclist BEGIN update catelist set count=count-1 where _id=OLD.category;END";
    }


}
