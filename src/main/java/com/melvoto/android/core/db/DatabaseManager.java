/*
 * Creates, opens and migrates the app's single SQLite database file, and gives the rest of the
 * code its table and column names. The first call to either static getter builds one shared
 * SQLiteOpenHelper subclass with the caller's Context. Opening the database through that helper
 * makes the platform run onCreate for a new file, or onUpgrade/onDowngrade when the stored version
 * differs from DATABASE_VERSION. Creation builds all twelve tables, while migrations chain
 * single-version steps that drop and recreate tables. Every CREATE statement comes from one
 * name-keyed lookup, where legacy keys yield older column layouts under the current table names.
 */
package com.melvoto.android.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;

//Implements the database manager used by the application
//The database is reached through the static getReadableDatabase/getWritableDatabase methods

public class DatabaseManager {
//this is local configuration definitions
    private final static String mLogTag = "DB_MGR";

    //version that is used to access the database
    //BEWARE Increment this each time the database is changed
    private final static int DATABASE_VERSION = 11;
    /**
     * File name handed to the helper. The stored schema version lives inside this file, so a
     * different name would open a separate, empty database and run onCreate instead of any
     * migration.
     */
    private final static String DATABASE_NAME = "core.db";
    /**
     * Single helper shared by both getters for the life of the process. It is built on the first
     * getter call and keeps the Context passed then; Contexts passed on later calls are not used.
     */
    private static DatabaseHelper mDbHelper;

    /**
     * Opening the database here makes the helper's creation or migration work happen during this
     * call rather than during the first query made by other code.
     */
    public static void init(Context ctx) {
        Logger.d(mLogTag,String.format("Initializing the database manager. DB Version:%d",DATABASE_VERSION));
        //this will create the database
        getReadableDatabase(ctx);
    }

    /**
     * Returns a writable handle from the shared helper, building the helper first if neither
     * getter has run yet. The first open through the helper is where table creation or version
     * migration takes place.
     */
    public static SQLiteDatabase getWritableDatabase(Context ctx) {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        return mDbHelper.getWritableDatabase();
    }

    /**
     * Same lazy helper creation as getWritableDatabase, so whichever getter runs first fixes the
     * Context. SQLiteOpenHelper normally hands back the same writable database object from this
     * call as well.
     */
    public static SQLiteDatabase getReadableDatabase(Context ctx) {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        return mDbHelper.getReadableDatabase();
    }
//BEWARE The table names should be final. Changing the table name will cause issues.
    // reference the table names with a value as follows
    // TABLE_NAME_DYNAMICFEED
    // ********* Feed data for the portal feed ************
    public final static String TABLE_NAME_DYNAMICFEED = "dynamic_feed";
    //********* Feed data for the team stats ************
    public final static String TABLE_NAME_TEAMSTATS = "team_stats";
    //**********Feed data for the rewards*****************
    public final static String TABLE_NAME_REWARDS = "rewards";
    //**********Feed data for the reward history*****************
    public final static String TABLE_NAME_REWARD_HISTORY = "reward_history";
    //*************Advertisements*****************
    public final static String TABLE_NAME_ADS = "ads";
    //*************Advertisement reports*****************
    public final static String TABLE_NAME_AD_REPORTS = "ad_reports";

    //**********Feed data for the user feed*****************
    public final static String TABLE_NAME_USER_FEED = "user_feed";

    //**********Feed data for the user selected sports*****************
    public final static String TABLE_NAME_SELECTED_SPORTS = "sports_categories";

    //**********Feed data for the scoreboard games*****************
    public final static String TABLE_NAME_SCORE_BOARD = "score_board";

    //**********Feed data for the user segments*****************
    public final static String TABLE_NAME_SEGMENTS = "segments";

    //**********Feed data for the Image management*****************
    public final static String TABLE_NAME_IMAGES = "images";

    //**********Feed data for the assets*****************
    public final static String TABLE_NAME_ASSETS = "assets";

    /**
     * SQLiteOpenHelper subclass that holds all schema knowledge. It builds every table on first
     * creation and moves an existing file between versions by chaining one-step migrations. Every
     * CREATE goes through getCreateTableQuery, so the current and legacy layouts are defined in
     * one place.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        // ***********PREVIOUS TABLES
        private final String TABLE_NAME_ADS_DBV2 = "adsFromDB_v2";

        /**
         * Legacy keys, like the ads one above, are never table names in the file. Passed to
         * createTable, they select an older dynamic_feed column layout, and the statement still
         * creates the table under TABLE_NAME_DYNAMICFEED. For example, the V6 key yields the
         * current layout minus content_id.
         */
        private final String TABLE_NAME_DYNAMICFEED_DBV1 = "dynamic_feedFromDB_V1";
        private final String TABLE_NAME_DYNAMICFEED_DBV4 = "dynamic_feedFromDB_V4";
        private final String TABLE_NAME_DYNAMICFEED_DBV6 = "dynamic_feedFromDB_V6";

        /**
         * Older layouts of sports_categories and score_board. They are created under the current
         * table names and lack the columns added later, such as liveStreamUrl and seen_status.
         */
        private final String TABLE_NAME_SELECTED_SPORTS_DBV6 = "sports_categories_V6";
        private final String TABLE_NAME_SCORE_BOARD_V7 = "score_board_V7";

        /**
         * Passes the fixed file name, a null cursor factory and version 11 from DatabaseManager.
         * The version given here is what the platform compares with the one stored in the file to
         * choose onCreate, onUpgrade or onDowngrade.
         */
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs when the file's stored version is 0, such as on a fresh install. It builds all
         * twelve tables directly with their current schemas, so a new install never passes through
         * the upgrade steps. A table added to the schema has to be created both here and in a new
         * upgrade step.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d(mLogTag, String.format("Creating the database... DB Version:%d", DATABASE_VERSION));

            // ********* Feed data for the portal feed ************
            createTable(db,TABLE_NAME_DYNAMICFEED);

            // ********* Feed data for the team stats ************
            createTable(db,TABLE_NAME_TEAMSTATS);

            // ********* Feed data for the rewards ********************
            createTable(db,TABLE_NAME_REWARDS);

            // ********* Feed data for the reward history ********************
            createTable(db,TABLE_NAME_REWARD_HISTORY);

            // *************Advertisements*****************
            createTable(db,TABLE_NAME_ADS);

            // *************Advertisement Reports*****************
            createTable(db,TABLE_NAME_AD_REPORTS);

            // ********* Feed data for the user feed ************
            createTable(db,TABLE_NAME_USER_FEED);

            // ********* Feed data for the user selected sports ************
            createTable(db,TABLE_NAME_SELECTED_SPORTS);

            // ********* Feed data for the scoreboard games ************
            createTable(db,TABLE_NAME_SCORE_BOARD);

            // ********* Feed data for the user segments ************
            createTable(db,TABLE_NAME_SEGMENTS);

            // ********* Feed data for the image management ************
            createTable(db,TABLE_NAME_IMAGES);

            // ********* Feed data for the assets ************
            createTable(db,TABLE_NAME_ASSETS);
        }

        /**
         * Brings an existing file from oldVersion up to 11 in one call. Only a target of 11 is
         * handled; any other target is logged as an error and leaves the schema unchanged. Raising
         * DATABASE_VERSION therefore needs a new target branch and new step methods here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(mLogTag,String.format("An upgrade is required for the database! " +
                    "Upgrading from Old version[%d] to New Version[%d]",oldVersion,newVersion));
            // all of the version update must be included in one update
            if (newVersion == 11) {
                // oldVersion picks the entry point into the chain, and each upgradeFromVnToV11
                // runs one step and then calls the next. For oldVersion 7: V7ToV8 rebuilds
                // score_board; V8ToV9 rebuilds it again and creates segments and images; V9ToV10
                // rebuilds dynamic_feed and score_board; V10ToV11 creates assets. Values outside 1
                // to 10 match no case, so nothing runs.
                switch(oldVersion) {
                    case 1:
                        upgradeFromV1ToV11(db);
                        break;
                    case 2:
                        upgradeFromV2ToV11(db);
                        break;
                    case 3:
                        upgradeFromV3ToV11(db);
                        break;
                    case 4:
                        upgradeFromV4ToV11(db);
                        break;
                    case 5:
                        upgradeFromV5ToV11(db);
                        break;
                    case 6:
                        upgradeFromV6ToV11(db);
                        break;
                    case 7:
                        upgradeFromV7ToV11(db);
                        break;
                    case 8:
                        upgradeFromV8ToV11(db);
                        break;
                    case 9:
                        upgradeFromV9ToV11(db);
                        break;
                    case 10:
                        upgradeFromV10ToV11(db);
                        break;
                }
            } else {
                // Reached when newVersion is anything but 11. The method still returns normally,
                // so the helper goes on to store newVersion, and the skipped steps are not
                // attempted on a later open.
                Logger.e(mLogTag,"Error unexpected newVersion found. Cannot upgrade database!");
            }
        }

        /**
         * Dispatches on oldVersion like onUpgrade but runs the chain in reverse, walking from the
         * version-11 layout down to oldVersion one step at a time. The log line reports newVersion
         * as the starting schema and oldVersion as the target.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(mLogTag,String.format("A downgrade is required for the database!! " +
                    "Downgrading from New Version[%d] to Old version[%d]",newVersion,oldVersion));
            if (newVersion == 11) {
                // Each downgradeFromV11ToVn first calls the method for n+1 and then the single
                // step down to n. For oldVersion 8: V11ToV10 drops assets, and V10ToV9 rebuilds
                // dynamic_feed with the V6 layout. V9ToV8 then rebuilds score_board and
                // sports_categories with older layouts and drops segments and images.
                switch(oldVersion) {
                    case 1:
                        downgradeFromV11ToV1(db);
                        break;
                    case 2:
                        downgradeFromV11ToV2(db);
                        break;
                    case 3:
                        downgradeFromV11ToV3(db);
                        break;
                    case 4:
                        downgradeFromV11ToV4(db);
                        break;
                    case 5:
                        downgradeFromV11ToV5(db);
                        break;
                    case 6:
                        downgradeFromV11ToV6(db);
                        break;
                    case 7:
                        downgradeFromV11ToV7(db);
                        break;
                    case 8:
                        downgradeFromV11ToV8(db);
                        break;
                    case 9:
                        downgradeFromV11ToV9(db);
                        break;
                    case 10:
                        downgradeFromV11ToV10(db);
                        break;
                }
            } else {
                Logger.e(mLogTag,"Error unexpected newVersion found. Cannot downgrade database!");
            }
            // The base class is called only after the switch, so any downgrade steps selected
            // above have already run against db when it takes over.
            super.onDowngrade(db,oldVersion,newVersion);
        }

        //-START UP GRADE---------------------------------------------------------------------------------
        private void upgradeFromV1ToV2(SQLiteDatabase db) {
            // Step 1 to 2 creates ads with the V2 layout, where ad_id is UNIQUE, and creates the
            // ad_reports table. Both are plain CREATE statements, so neither table may exist in a
            // version-1 file.
            createTable(db,TABLE_NAME_ADS_DBV2);
            createTable(db,TABLE_NAME_AD_REPORTS);
        }

        /**
         * Step 2 to 3 replaces ads with the current layout, where ad_id is NOT NULL instead of
         * UNIQUE. The drop is needed first because CREATE TABLE fails on an existing table, and
         * any cached ad rows are discarded.
         */
        private void upgradeFromV2ToV3(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_ADS);
            createTable(db,TABLE_NAME_ADS);
        }

        /**
         * Step 3 to 4 rebuilds dynamic_feed. It always uses the current layout rather than a
         * version-4 one, so in a chained upgrade the later rebuilds of the same table just repeat
         * it. Stored feed rows are lost each time.
         */
        private void upgradeFromV3ToV4(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_DYNAMICFEED);
            createTable(db,TABLE_NAME_DYNAMICFEED);
        }

        /**
         * Step 4 to 5 adds user_feed. Its UNIQUE(user_id,item_id,item_type) ON CONFLICT FAIL
         * clause makes an insert of a duplicate triple fail.
         */
        private void upgradeFromV4ToV5(SQLiteDatabase db) {
            createTable(db,TABLE_NAME_USER_FEED);
        }

        /**
         * Step 5 to 6 drops and recreates dynamic_feed with the current layout again, the same way
         * as the step from 3 to 4.
         */
        private void upgradeFromV5ToV6(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_DYNAMICFEED);
            createTable(db,TABLE_NAME_DYNAMICFEED);
        }

        /**
         * Step 6 to 7 rebuilds sports_categories only when
         * BaseApplication.theInstance().isFavouriteSportSupported() returns true. Otherwise the
         * table is left exactly as it was, so the result depends on what the running application
         * reports at upgrade time.
         */
        private void upgradeFromV6ToV7(SQLiteDatabase db) {
            if(BaseApplication.theInstance().isFavouriteSportSupported()) {
                dropTable(db,TABLE_NAME_SELECTED_SPORTS);
                createTable(db,TABLE_NAME_SELECTED_SPORTS);
            }
        }

        /**
         * Step 7 to 8 recreates score_board so that it gains the seen_status column. Existing
         * scoreboard rows are dropped with the old table.
         */
        private void upgradeFromV7ToV8(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_SCORE_BOARD);
            createTable(db,TABLE_NAME_SCORE_BOARD);
        }

        /**
         * Step 8 to 9 rebuilds sports_categories only when the Config boolean for the key passed
         * below is true, always rebuilds score_board, and creates segments and images fresh. The
         * last two are plain CREATE statements, so they must not already exist in a version-8
         * file, or execSQL throws and the upgrade stops.
         */
        private void upgradeFromV8ToV9(SQLiteDatabase db) {
            if (Config.Instance.getConfigBoolVal(2000)) {
                dropTable(db, TABLE_NAME_SELECTED_SPORTS);
                createTable(db, TABLE_NAME_SELECTED_SPORTS);
            }
            dropTable(db, TABLE_NAME_SCORE_BOARD);
            createTable(db, TABLE_NAME_SCORE_BOARD);
            createTable(db,TABLE_NAME_SEGMENTS);
            createTable(db,TABLE_NAME_IMAGES);
        }

        /**
         * Step 9 to 10 rebuilds dynamic_feed, which gains content_id. It rebuilds
         * sports_categories under the same Config check as the previous step and rebuilds
         * score_board unconditionally.
         */
        private void upgradeFromV9ToV10(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_DYNAMICFEED);
            createTable(db,TABLE_NAME_DYNAMICFEED);
            if (Config.Instance.getConfigBoolVal(2000)) {
                dropTable(db, TABLE_NAME_SELECTED_SPORTS);
                createTable(db, TABLE_NAME_SELECTED_SPORTS);
            }
            dropTable(db, TABLE_NAME_SCORE_BOARD);
            createTable(db, TABLE_NAME_SCORE_BOARD);
        }

        //upgrades from any version to V11
        //will call upgrade methods to prevent duplication and use of bad sql commands
        private void upgradeFromV1ToV11(SQLiteDatabase db) {
            // Each VnToV11 method runs the one-step change from n to n+1, then the VnToV11 method
            // for n+1. The steps therefore always run in ascending order, and each step's code
            // exists once. Starting at 1 runs all ten single steps in turn, ending with the
            // creation of assets.
            upgradeFromV1ToV2(db);
            upgradeFromV2ToV11(db);
        }

        private void upgradeFromV2ToV11(SQLiteDatabase db) {
            upgradeFromV2ToV3(db);
            upgradeFromV3ToV11(db);
        }

        private void upgradeFromV3ToV11(SQLiteDatabase db) {
            upgradeFromV3ToV4(db);
            upgradeFromV4ToV11(db);
        }

        private void upgradeFromV4ToV11(SQLiteDatabase db) {
            upgradeFromV4ToV5(db);
            upgradeFromV5ToV11(db);
        }

        private void upgradeFromV5ToV11(SQLiteDatabase db) {
            upgradeFromV5ToV6(db);
            upgradeFromV6ToV11(db);
        }

        private void upgradeFromV6ToV11(SQLiteDatabase db) {
            upgradeFromV6ToV7(db);
            upgradeFromV7ToV11(db);
        }

        private void upgradeFromV7ToV11(SQLiteDatabase db) {
            upgradeFromV7ToV8(db);
            upgradeFromV8ToV11(db);

        }

        /**
         * Starting at 8 runs both the V8-to-V9 and V9-to-V10 steps. Both rebuild score_board and,
         * under the Config check, sports_categories, so the second rebuild simply replaces the
         * first.
         */
        private void upgradeFromV8ToV11(SQLiteDatabase db) {
            upgradeFromV8ToV9(db);
            upgradeFromV9ToV11(db);
        }


        private void upgradeFromV9ToV11(SQLiteDatabase db) {
            upgradeFromV9ToV10(db);
            upgradeFromV10ToV11(db);
        }

        /**
         * Step 10 to 11, the final step of every chain, adds the assets table, whose id column is
         * UNIQUE.
         */
        private void upgradeFromV10ToV11(SQLiteDatabase db) {
            createTable(db,TABLE_NAME_ASSETS);
        }

        //end of the upgrade section---------------------------------------------------------------
        //DOWNGRADE section-------------------------------------------------------------------------

        private void downgradeFromV11ToV10(SQLiteDatabase db) {
            // Undoes step 10 to 11 by dropping assets. IF EXISTS in dropTable lets this succeed
            // even when the table is missing.
            dropTable(db,TABLE_NAME_ASSETS);
        }

        /**
         * Undoes step 9 to 10. dynamic_feed is recreated with the V6 key's layout, which differs
         * from the current one only by lacking content_id, and all feed rows are discarded.
         */
        private void downgradeFromV10ToV9(SQLiteDatabase db) {
            //recreate the dynamic feed table with the older schema
            dropTable(db,TABLE_NAME_DYNAMICFEED);
            createTable(db,TABLE_NAME_DYNAMICFEED_DBV6);
        }


        /**
         * Undoes step 8 to 9. score_board returns to the V7 layout without seen_status, and
         * sports_categories to the V6 layout without background_image_extension, notification_json
         * and liveStreamUrl. The segments and images tables are removed. Unlike the matching
         * upgrade step, the sports rebuild here is unconditional.
         */
        private void downgradeFromV9ToV8(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_SCORE_BOARD);
            createTable(db,TABLE_NAME_SCORE_BOARD_V7);
            dropTable(db, TABLE_NAME_SELECTED_SPORTS);
            createTable(db, TABLE_NAME_SELECTED_SPORTS_DBV6);
            dropTable(db, TABLE_NAME_SEGMENTS);
            dropTable(db, TABLE_NAME_IMAGES);
        }


        /**
         * Undoes step 7 to 8 by returning score_board to the V7 layout. In a chain from 11, this
         * runs right after V9ToV8 has done the same, so the table is simply rebuilt a second time.
         */
        private void downgradeFromV8ToV7(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_SCORE_BOARD);
            createTable(db,TABLE_NAME_SCORE_BOARD_V7);
        }

        /**
         * Undoes step 6 to 7 under the same isFavouriteSportSupported check the upgrade uses,
         * recreating sports_categories with the V6 layout.
         */
        private void downgradeFromV7ToV6(SQLiteDatabase db) {
            if(BaseApplication.theInstance().isFavouriteSportSupported()) {
                dropTable(db,TABLE_NAME_SELECTED_SPORTS);
                createTable(db,TABLE_NAME_SELECTED_SPORTS_DBV6);
            }
        }

        /**
         * Undoes step 5 to 6. dynamic_feed gets the V4 layout, which also lacks the feed_sort
         * date, text and number columns.
         */
        private void downgradeFromV6ToV5(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_DYNAMICFEED);
            createTable(db,TABLE_NAME_DYNAMICFEED_DBV4);
        }

        /**
         * Undoes step 4 to 5 by removing user_feed and every row in it.
         */
        private void downgradeFromV5ToV4(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_USER_FEED);
        }

        /**
         * Undoes step 3 to 4. dynamic_feed gets the V1 layout, where feed_item_id is UNIQUE rather
         * than NOT NULL and there are no title, sub_title or feed_item_date columns.
         */
        private void downgradeFromV4ToV3(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_DYNAMICFEED);
            createTable(db,TABLE_NAME_DYNAMICFEED_DBV1);
        }

        /**
         * Undoes step 2 to 3. ads returns to the V2 layout with a UNIQUE ad_id; the V2 key still
         * creates the table under the name ads.
         */
        private void downgradeFromV3ToV2(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_ADS);
            createTable(db,TABLE_NAME_ADS_DBV2);
        }

        /**
         * Undoes step 1 to 2 by removing both ad tables.
         */
        private void downgradeFromV2ToV1(SQLiteDatabase db) {
            dropTable(db,TABLE_NAME_ADS);
            dropTable(db,TABLE_NAME_AD_REPORTS);
        }

        /**
         * Downgrade entry points for each target version. Each walks down from 11 through every
         * intermediate version, so reaching version 1 runs all ten single downgrade steps in
         * descending order.
         */
        private void downgradeFromV11ToV9(SQLiteDatabase db) {
            downgradeFromV11ToV10(db);
            downgradeFromV10ToV9(db);
        }

        private void downgradeFromV11ToV8(SQLiteDatabase db) {
            downgradeFromV11ToV9(db);
            downgradeFromV9ToV8(db);
        }

        private void downgradeFromV11ToV7(SQLiteDatabase db) {
            downgradeFromV11ToV8(db);
            downgradeFromV8ToV7(db);
        }

        private void downgradeFromV11ToV6(SQLiteDatabase db) {
            downgradeFromV11ToV7(db);
            downgradeFromV7ToV6(db);
        }

        private void downgradeFromV11ToV5(SQLiteDatabase db) {
            downgradeFromV11ToV6(db);
            downgradeFromV6ToV5(db);
        }

        private void downgradeFromV11ToV4(SQLiteDatabase db) {
            downgradeFromV11ToV5(db);
            downgradeFromV5ToV4(db);
        }

        private void downgradeFromV11ToV3(SQLiteDatabase db) {
            downgradeFromV11ToV4(db);
            downgradeFromV4ToV3(db);
        }

        private void downgradeFromV11ToV2(SQLiteDatabase db) {
            downgradeFromV11ToV3(db);
            downgradeFromV3ToV2(db);
        }

        private void downgradeFromV11ToV1(SQLiteDatabase db) {
            downgradeFromV11ToV2(db);
            downgradeFromV2ToV1(db);
        }

        /**
         * Builds the CREATE statement for tableName, logs it and executes it. The statement has no
         * IF NOT EXISTS, so the table must not already exist; the rebuild steps call dropTable
         * first. The executed string comes from a second call to getCreateTableQuery with the same
         * name.
         */
        private void createTable(SQLiteDatabase db,String tableName) {
            String query = getCreateTableQuery(tableName);
            Logger.d(mLogTag, String
                   .format("Creating table[%s]. Query[%s]", tableName, query));
            db.execSQL(getCreateTableQuery(tableName));
        }

        private void dropTable(SQLiteDatabase db, String tableName) {
            // IF EXISTS lets the drop succeed on a file that never had the table, such as a
            // downgrade removing segments. The name is placed into the SQL text directly, and
            // every caller in this class passes one of its fixed table-name constants.
            String query = String.format("DROP TABLE IF EXISTS %s", tableName);
            Logger.d(mLogTag, String
                    .format("Dropping table[%s]. Query[%s]", tableName, query));
            db.execSQL(query);
        }
        /************
         * @param tableName the table to get the query string for
         * @return the query string for creating the table, or null if the table name is unrecognized.
         */
        private String getCreateTableQuery(String tableName){
            // Stays null unless one branch below matches, which is the documented result for an
            // unrecognized name.
            String query = null;

            // Each branch compares with compareToIgnoreCase, so a key matches regardless of letter
            // case. For example, "DYNAMIC_FEED" selects the same branch as "dynamic_feed".
            if(TABLE_NAME_DYNAMICFEED.compareToIgnoreCase(tableName)==0){

                // Current dynamic_feed layout. feed_item_id is NOT NULL but not unique, so several
                // rows may share one item id. The two rec_ timestamp defaults are filled only when
                // an insert leaves them out; SQLite does not refresh them on update.
                query = "CREATE TABLE "+TABLE_NAME_DYNAMICFEED+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "feed_name TEXT,"
                        + "feed_item_id INTEGER NOT NULL, "
                        + "title TEXT, "
                        + "sub_title TEXT, "
                        + "content_type INTEGER, "
                        + "content_id INTEGER, "
                        + "model_def_id INTEGER, "
                        + "targets TEXT, "
                        +  "start_date TEXT,"
                        +  "start_date_ms INTEGER,"
                        +  "end_date TEXT,"
                        +  "modified_date TEXT,"
                        +  "modified_date_ms INTEGER,"
                        +  "feed_item_date_1_ms INTEGER,"
                        +  "feed_item_date_2_ms INTEGER,"
                        +  "feed_item_date_3_ms INTEGER,"
                        +  "feed_item_date_4_ms INTEGER,"
                        +  "feed_sort_date_1_ms INTEGER,"
                        +  "feed_sort_date_2_ms INTEGER,"
                        +  "feed_sort_text_1 TEXT,"
                        +  "feed_sort_text_2 TEXT,"
                        +  "feed_sort_number_1 INTEGER,"
                        +  "feed_sort_number_2 INTEGER,"
                        + "group_type INTEGER,"
                        + "source_type INTEGER,"
                        + "source TEXT,"
                        + "json TEXT,"
                        + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_status TEXT)"
                        ;//table

            }else if(TABLE_NAME_DYNAMICFEED_DBV6.compareToIgnoreCase(tableName)==0) {
                // The V6 key builds dynamic_feed, not a table named after the key, with every
                // current column except content_id.
                query = "CREATE TABLE "+TABLE_NAME_DYNAMICFEED+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "feed_name TEXT,"
                        + "feed_item_id INTEGER NOT NULL, "
                        + "title TEXT, "
                        + "sub_title TEXT, "
                        + "content_type INTEGER, "
                        + "model_def_id INTEGER, "
                        + "targets TEXT, "
                        +  "start_date TEXT,"
                        +  "start_date_ms INTEGER,"
                        +  "end_date TEXT,"
                        +  "modified_date TEXT,"
                        +  "modified_date_ms INTEGER,"
                        +  "feed_item_date_1_ms INTEGER,"
                        +  "feed_item_date_2_ms INTEGER,"
                        +  "feed_item_date_3_ms INTEGER,"
                        +  "feed_item_date_4_ms INTEGER,"
                        +  "feed_sort_date_1_ms INTEGER,"
                        +  "feed_sort_date_2_ms INTEGER,"
                        +  "feed_sort_text_1 TEXT,"
                        +  "feed_sort_text_2 TEXT,"
                        +  "feed_sort_number_1 INTEGER,"
                        +  "feed_sort_number_2 INTEGER,"
                        + "group_type INTEGER,"
                        + "source_type INTEGER,"
                        + "source TEXT,"
                        + "json TEXT,"
                        + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_status TEXT)"
                        ;//table

            }else if(TABLE_NAME_DYNAMICFEED_DBV4.compareToIgnoreCase(tableName)==0) {
                // The V4 key builds the same table name without content_id and without the
                // feed_sort date, text and number columns.
                query = "CREATE TABLE "+TABLE_NAME_DYNAMICFEED+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "feed_name TEXT,"
                        + "feed_item_id INTEGER NOT NULL, "
                        + "title TEXT, "
                        + "sub_title TEXT, "
                        + "content_type INTEGER, "
                        + "model_def_id INTEGER, "
                        + "targets TEXT, "
                        +  "start_date TEXT,"
                        +  "start_date_ms INTEGER,"
                        +  "end_date TEXT,"
                        +  "modified_date TEXT,"
                        +  "modified_date_ms INTEGER,"
                        +  "feed_item_date_1_ms INTEGER,"
                        +  "feed_item_date_2_ms INTEGER,"
                        +  "feed_item_date_3_ms INTEGER,"
                        +  "feed_item_date_4_ms INTEGER,"
                        + "group_type INTEGER,"
                        + "source_type INTEGER,"
                        + "source TEXT,"
                        + "json TEXT,"
                        + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_status TEXT)"
                        ;//table

            }else if(TABLE_NAME_DYNAMICFEED_DBV1.compareToIgnoreCase(tableName)==0) {
                // The V1 key builds the oldest dynamic_feed layout. feed_item_id is UNIQUE, so an
                // insert repeating an item id is rejected, and title, sub_title and the
                // feed_item_date columns do not exist.
                query = "CREATE TABLE "+TABLE_NAME_DYNAMICFEED+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "feed_name TEXT,"
                        + "feed_item_id INTEGER UNIQUE, "
                        + "content_type INTEGER, "
                        + "model_def_id INTEGER, "
                        + "targets TEXT, "
                        +  "start_date TEXT,"
                        +  "start_date_ms INTEGER,"
                        +  "end_date TEXT,"
                        +  "modified_date TEXT,"
                        +  "modified_date_ms INTEGER,"
                        + "group_type INTEGER,"
                        + "source_type INTEGER,"
                        + "source TEXT,"
                        + "json TEXT,"
                        + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_status TEXT)"
                        ;//table

            }else if(TABLE_NAME_TEAMSTATS.compareToIgnoreCase(tableName)==0) {
                // team_stats layout, whose column names are the ones in TABLE_STATS_DATA. It has
                // no rec_status or default timestamps, and date_updated stays null unless written.
                query = "CREATE TABLE "+TABLE_NAME_TEAMSTATS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "data_type TEXT, "
                            + "data_id TEXT, "
                            + "date_updated DATETIME, "
                            + "valid_time INTEGER, "
                            + "json TEXT"
                            + ")"
                        ;//table
            }else if(TABLE_NAME_REWARDS.compareToIgnoreCase(tableName)==0){
                // rewards layout. reward_id is UNIQUE, so a plain insert of a second row with the
                // same reward id fails.
                query = "CREATE TABLE "+TABLE_NAME_REWARDS +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "reward_id INTEGER UNIQUE, "
                        + "title TEXT, "
                        + "subtitle TEXT, "
                        + "validity INTEGER, "
                        + "rec_status TEXT,"
                        + "points INTEGER,"
                        + "sponsor TEXT,"
                        + "targets TEXT, "
                        + "image_file TEXT,"
                        + "thumb_file TEXT,"
                        + "end_date TEXT,"
                        + "end_date_ms INTEGER,"
                        + "start_date TEXT,"
                        +  "modified_date TEXT,"
                        +  "modified_date_ms INTEGER,"
                        + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "promo_code TEXT)"
                        ;//table
            }else if(TABLE_NAME_REWARD_HISTORY.compareToIgnoreCase(tableName)==0){
                // reward_history layout. redemption_id is UNIQUE while reward_id is not, so many
                // redemptions may point at one reward.
                query = "CREATE TABLE "+TABLE_NAME_REWARD_HISTORY +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +  "user_id TEXT,"
                        + "redemption_id INTEGER UNIQUE, "
                        + "reward_id INTEGER, "
                        +  "points INTEGER, "
                        + "rec_status TEXT,"
                        +  "redemption_date TEXT,"
                        +  "redemption_date_ms INTEGER,"
                        +  "modified_date TEXT,"
                        +  "modified_date_ms INTEGER,"
                        +  "reward_json TEXT,"
                        + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "promo_code TEXT)"
                        ;//table
            }else if(TABLE_NAME_ADS.compareToIgnoreCase(tableName)==0){
                // Current ads layout. ad_id is NOT NULL but may repeat, unlike in the V2 layout
                // below.
                query = "CREATE TABLE "+TABLE_NAME_ADS +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "ad_id INTEGER NOT NULL, "
                        + "targets TEXT, "
                        + "segments TEXT, "
                        + "pages TEXT, "
                        + "events TEXT, "
                        + "rec_status TEXT,"
                        + "start_date TEXT,"
                        + "end_date TEXT,"
                        + "modified_date TEXT,"
                        + "json TEXT,"
                        + "last_show_date_ms INTEGER,"
                        + "next_show_date_ms INTEGER,"
                        + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP"
                        + ")"
                        ;//table
            }else if(TABLE_NAME_ADS_DBV2.compareToIgnoreCase(tableName)==0){
                // V2 ads layout, created under the name ads; ad_id is UNIQUE here.
                query = "CREATE TABLE "+TABLE_NAME_ADS +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "ad_id INTEGER UNIQUE, "
                        + "targets TEXT, "
                        + "segments TEXT, "
                        + "pages TEXT, "
                        + "events TEXT, "
                        + "rec_status TEXT,"
                        + "start_date TEXT,"
                        + "end_date TEXT,"
                        + "modified_date TEXT,"
                        + "json TEXT,"
                        + "last_show_date_ms INTEGER,"
                        + "next_show_date_ms INTEGER,"
                        + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP"
                        + ")"
                        ;//table
            }else if(TABLE_NAME_AD_REPORTS.compareToIgnoreCase(tableName)==0){
                // ad_reports layout. Each row holds one report_data value with rec_status and the
                // two default timestamps.
                query = "CREATE TABLE "+TABLE_NAME_AD_REPORTS +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "report_data TEXT, "
                        + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_status TEXT"
                        + ")"
                        ;//table
            }else if(TABLE_NAME_USER_FEED.compareToIgnoreCase(tableName)==0){
                // user_feed layout. The table-level UNIQUE clause with ON CONFLICT FAIL rejects a
                // second row with the same user_id, item_id and item_type. For example, a second
                // row for user "u", item 5, type 1 fails, while type 2 is accepted.
                query = "CREATE TABLE "+TABLE_NAME_USER_FEED +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "user_id TEXT,"
                            + "item_id INTEGER, "
                            + "item_type INTEGER, "
                            + "item_data_str TEXT,"
                            + "item_data_int INTEGER, "
                            + "item_date TEXT, "
                            + "item_date_ms INTEGER,"
                            + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                            + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                            + "rec_status TEXT, "
                            + "UNIQUE(user_id,item_id,item_type) ON CONFLICT FAIL)"
                        ;//table
            }else if(TABLE_NAME_SELECTED_SPORTS.compareToIgnoreCase(tableName)==0){
                // Current sports_categories layout. category_id is UNIQUE, and showInSideMenu and
                // is_selected default to 0 when an insert omits them.
                query = "CREATE TABLE "+TABLE_NAME_SELECTED_SPORTS +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "category_id TEXT UNIQUE, "
                        + "name TEXT, "
                        + "code TEXT, "
                        + "sort_order INTEGER, "
                        + "background_image_base TEXT, "
                        + "background_image_suffix TEXT, "
                        + "background_image_extension TEXT, "
                        + "stringId TEXT, "
                        + "showInSideMenu INTEGER DEFAULT 0, "
                        + "is_selected INTEGER DEFAULT 0, "
                        + "notification_json TEXT, "
                        + "liveStreamUrl TEXT, "
                        + "json TEXT)"
                        ;//table
            }else if(TABLE_NAME_SELECTED_SPORTS_DBV6.compareToIgnoreCase(tableName)==0){
                // The V6 key builds sports_categories without background_image_extension,
                // notification_json and liveStreamUrl.
                query = "CREATE TABLE "+TABLE_NAME_SELECTED_SPORTS +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "category_id TEXT UNIQUE, "
                        + "name TEXT, "
                        + "code TEXT, "
                        + "sort_order INTEGER, "
                        + "background_image_base TEXT, "
                        + "background_image_suffix TEXT, "
                        + "stringId TEXT, "
                        + "showInSideMenu INTEGER DEFAULT 0, "
                        + "is_selected INTEGER DEFAULT 0, "
                        + "json TEXT)"
                        ;//table
            }else if(TABLE_NAME_SCORE_BOARD.compareToIgnoreCase(tableName)==0){
                // Current score_board layout. Both id and sort_order are UNIQUE, so two rows
                // cannot share a sort position, and start_time falls back to the insert time when
                // not given.
                query = "CREATE TABLE "+TABLE_NAME_SCORE_BOARD +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "id INTEGER UNIQUE, "
                        + "game_state TEXT, "
                        + "sport_type TEXT, "
                        + "start_time DATETIME DEFAULT CURRENT_TIMESTAMP, "
                        + "sort_order INTEGER UNIQUE, "
                        + "seen_status INTEGER, "
                        + "json TEXT)"
                        ;//table
            }else if(TABLE_NAME_SCORE_BOARD_V7.compareToIgnoreCase(tableName)==0){
                // The V7 key builds score_board without seen_status.
                query = "CREATE TABLE "+TABLE_NAME_SCORE_BOARD +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "id INTEGER UNIQUE, "
                        + "game_state TEXT, "
                        + "sport_type TEXT, "
                        + "start_time DATETIME DEFAULT CURRENT_TIMESTAMP, "
                        + "sort_order INTEGER UNIQUE, "
                        + "json TEXT)"
                        ;//table
            }else if(TABLE_NAME_IMAGES.compareToIgnoreCase(tableName)==0){
                // images layout. Uniqueness is on the pair (id, image_type), so one id may have
                // one row per image type. For example, id 3 may have rows with type 1 and type 2,
                // but a second id 3, type 1 row fails. image_data stores bytes as a BLOB next to
                // the url and path columns.
                query = "CREATE TABLE "+TABLE_NAME_IMAGES +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "id INTEGER, "
                        + "image_type INTEGER, "
                        + "image_version INTEGER, "
                        + "image_url TEXT, "
                        + "image_path TEXT, "
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_updated_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_status TEXT,"
                        + "image_data BLOB, "
                        + "UNIQUE(id,image_type) ON CONFLICT FAIL)"
                        ;//table
            }else if(TABLE_NAME_SEGMENTS.compareToIgnoreCase(tableName)==0){
                // segments layout. segment_id is UNIQUE, and unlike most tables here,
                // rec_updated_date has no default, so it stays null until written.
                query = "CREATE TABLE "+TABLE_NAME_SEGMENTS +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "segment_id INTEGER UNIQUE, "
                        + "segment_name TEXT,"
                        + "modified_date DATETIME,"
                        + "segment_info TEXT, "
                        + "segment_tag TEXT,"
                        + "thumb_url TEXT,"
                        + "read_only INTEGER,"
                        + "visible_to_user INTEGER,"
                        + "rec_updated_date DATETIME,"
                        + "rec_created_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                        + "rec_status TEXT)"
                        ;//table
            }else if(TABLE_NAME_ASSETS.compareToIgnoreCase(tableName)==0){
                // assets layout, the only table added for version 11. id is UNIQUE, and there are
                // no rec_status or timestamp columns.
                query = "CREATE TABLE "+TABLE_NAME_ASSETS +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "id INTEGER UNIQUE, "
                        + "typeName TEXT,"
                        + "displayName TEXT,"
                        + "assetImage TEXT,"
                        + "detailedImageJson TEXT)"
                        ;//table
            }
            else{
                // An unknown name is logged at error level, and the method returns null.
                Logger.e(mLogTag,String.format("Error - unrecognized table name [%s] " +
                        "to create a table",tableName));
            }//else
            return query;
        }//getCreateTableQuery
    }//DatabaseHelper

    //**********************************************************************************************
    //CONSTANT VALUES for database tables - START

    //enumeration to indicate the value of a field in the database
    public enum DB_REC_STATUS {
        /**
         * The constant names are the exact lowercase words that the rec_status comments require,
         * so a constant's name() gives the text for those columns.
         */
        ready,
        hidden,
        deleted,
        deleting;
    }//enum

    //definitions for the assets table
    public interface TABLE_ASSETS{
        //internal DB information
        public static final String ID =                          "_id";
        /**
         * Column names in the assets table. ID is SQLite's auto-increment key, while ASSET_ID
         * names the separately stored, UNIQUE id column.
         */
        public static final String ASSET_ID =                    "id";
        public static final String ASSET_TYPE_NAME =             "typeName";
        public static final String ASSET_DISPLAY_NAME =          "displayName";
        public static final String ASSET_IMAGE =                 "assetImage";
        public static final String ASSET_DETAILED_IMAGE_JSON =   "detailedImageJson";
    }//TABLE_ASSETS

    //definitions for the segments table
    public interface TABLE_SEGMENTS{
        //internal DB information
        public static final String ID =                          "_id";
        /**
         * Segment column names. SEGMENT_MODIFIED_DATE and REC_UPDATED_DATE are DATETIME columns
         * without defaults in the segments schema.
         */
        public static final String SEGMENT_ID =                  "segment_id";
        public static final String SEGMENT_NAME =                "segment_name";
        public static final String SEGMENT_INFO =                "segment_info";
        public static final String SEGMENT_TAG =                 "segment_tag";
        public static final String SEGMENT_THUMB_URL =           "thumb_url";
        public static final String SEGMENT_READ_ONLY =           "read_only";
        public static final String SEGMENT_VISIBLE_TO_USER =     "visible_to_user";
        public static final String SEGMENT_MODIFIED_DATE =       "modified_date";
        public static final String REC_UPDATED_DATE =            "rec_updated_date";
        public static final String REC_CREATED_DATE =            "rec_created_date";
        public static final String REC_STATUS =                  "rec_status";
    }//TABLE_SEGMENTS

    //definitions for the images table
    public interface TABLE_IMAGES{
        //internal DB information
        public static final String ID =                          "_id";
        /**
         * Image column names. IMAGE_ID together with IMAGE_TYPE forms the table's unique key, and
         * IMAGE_DATA is the BLOB column.
         */
        public static final String IMAGE_ID =                    "id";
        public static final String IMAGE_TYPE =                  "image_type";
        public static final String IMAGE_VERSION =               "image_version";
        public static final String IMAGE_URL =                   "image_url";
        public static final String IMAGE_PATH =                  "image_path";
        public static final String REC_UPDATED_DATE =            "rec_updated_date";
        public static final String REC_CREATED_DATE =            "rec_created_date";
        public static final String REC_STATUS =                  "rec_status";
        public static final String IMAGE_DATA =                  "image_data";
    }//TABLE_IMAGES

    //definitions for the scoreboard table
    public interface TABLE_SCORE_BOARD{
        //internal DB information
        public static final String ID =                          "_id";
        /**
         * Scoreboard column names. SEEN_STATUS exists only in the current layout, so the column is
         * absent after a downgrade to the V7 layout.
         */
        public static final String BOARD_ID =                    "id";
        public static final String GAME_STATE =                  "game_state";
        public static final String SPORT_TYPE =                  "sport_type";
        public static final String START_TIME =                  "start_time";
        public static final String SORT_ORDER =                  "sort_order";
        public static final String SEEN_STATUS =                 "seen_status";
        public static final String JSON =                        "json";
    }//TABLE_SCORE_BOARD

    //definitions for the user selected sports table
    public interface TABLE_SELECTED_SPORTS{
        //internal DB information
        public static final String ID =                              "_id";
        /**
         * Sports column names. BACKGROUND_IMAGE_EXTENSION, NOTIFICATION_JSON and LIVE_STREAM_URL
         * exist only in the current layout, not in the V6 one.
         */
        public static final String CATEGORY_ID =                     "category_id";
        public static final String NAME =                            "name";
        public static final String CODE =                            "code";
        public static final String SORT_ORDER =                      "sort_order";
        public static final String BACKGROUND_IMAGE_BASE =           "background_image_base";
        public static final String BACKGROUND_IMAGE_SUFFIX =         "background_image_suffix";
        public static final String BACKGROUND_IMAGE_EXTENSION =      "background_image_extension";
        public static final String STRING_ID =                       "stringId";
        public static final String SHOW_IN_SIDE_MENU =               "showInSideMenu";
        public static final String IS_SELECTED =                     "is_selected";
        public static final String NOTIFICATION_JSON =               "notification_json";
        public static final String LIVE_STREAM_URL =                 "liveStreamUrl";
        public static final String JSON =                            "json";
    }//TABLE_SELECTED_SPORTS

    //definitions for the user feed table
    public interface TABLE_USER_FEED{
        //internal DB information
        public static final String ID =                              "_id";
        /**
         * User feed column names. USER_ID, ITEM_ID and ITEM_TYPE together form the table's unique
         * key, so a write repeating all three fails.
         */
        public static final String USER_ID =                          "user_id";
        public static final String ITEM_ID =                          "item_id";
        public static final String ITEM_TYPE =                        "item_type";
        public static final String ITEM_DATA_STR =                    "item_data_str";
        public static final String ITEM_DATA_INT =                    "item_data_int";
        public static final String ITEM_DATE =                        "item_date";
        public static final String ITEM_DATE_MS =                     "item_date_ms";

        //MUST be ready, hidden, deleting or deleted as defined by enum DB_REC_STATUS
        public static final String REC_STATUS =                      "rec_status";
        public static final String REC_UPDATED_DATE =                "rec_updated_date";
        public static final String REC_CREATED_DATE =                "rec_created_date";
    }//TABLE_USER_FEED

    //definitions for the reward table
    public interface TABLE_REWARDS{
        //internal DB information
        public static final String ID =                              "_id";
        /**
         * Reward column names. The _MILLIS constants name the INTEGER companions of TEXT date
         * columns; START_DATE has no millisecond companion in this table.
         */
        public static final String REWARD_ID =                       "reward_id";
        public static final String TITLE =                           "title";
        public static final String SUBTITLE =                        "subtitle";
        public static final String VALIDITY =                        "validity";

        public static final String POINTS =                          "points";
        public static final String SPONSOR =                         "sponsor";
        public static final String TARGETS =                         "targets";

        public static final String MODIFIED_DATE =                   "modified_date";
        public static final String MODIFIED_DATE_MILLIS =            "modified_date_ms";
        public static final String START_DATE =                      "start_date";
        public static final String END_DATE =                        "end_date";
        public static final String END_DATE_MILLIS =                 "end_date_ms";

        public static final String IMAGE_FILENAME =                  "image_file";
        public static final String THUMB_FILENAME =                  "thumb_file";
        public static final String PROMO_CODE =                      "promo_code";

        //MUST be ready, hidden, deleting or deleted as defined by enum DB_REC_STATUS
        public static final String REC_STATUS =                      "rec_status";
        public static final String REC_UPDATED_DATE =                "rec_updated_date";
        public static final String REC_CREATED_DATE =                "rec_created_date";
    }//TABLE_REWARDS

    //definitions for the reward history table
    public interface TABLE_REWARD_HISTORY{
        //internal DB information
        public static final String ID =                              "_id";
        /**
         * Redemption column names. REDEMPTION_ID is unique per row, while REWARD_ID may repeat
         * across redemptions.
         */
        public static final String USER_ID =                         "user_id";
        public static final String REDEMPTION_ID =                   "redemption_id";
        public static final String REWARD_ID =                       "reward_id";
        public static final String POINTS =                          "points";
        public static final String PROMO_CODE =                      "promo_code";

        public static final String MODIFIED_DATE =                   "modified_date";
        public static final String MODIFIED_DATE_MILLIS =            "modified_date_ms";
        public static final String REDEMPTION_DATE =                 "redemption_date";
        public static final String REDEMPTION_DATE_MILLIS =          "redemption_date_ms";
        public static final String REWARD_JSON =                     "reward_json";

        //MUST be ready, hidden, deleting or deleted as defined by enum DB_REC_STATUS
        public static final String REC_STATUS =                      "rec_status";
        public static final String REC_UPDATED_DATE =                "rec_updated_date";
        public static final String REC_CREATED_DATE =                "rec_created_date";
    }//TABLE_REWARD_HISTORY

    //definitions for the ad report table
    public interface TABLE_AD_REPORTS{
        //internal DB information
        public static final String ID =                              "_id";
        /**
         * Besides the status and timestamp columns, this table has only REPORT_DATA.
         */
        public static final String REPORT_DATA =                     "report_data";
        //MUST be ready, hidden, deleting or deleted as defined by enum DB_REC_STATUS
        public static final String REC_STATUS =                      "rec_status";
        public static final String REC_UPDATED_DATE =                "rec_updated_date";
        public static final String REC_CREATED_DATE =                "rec_created_date";
    }//TABLE_AD_REPORTS

    //definitions for the ads table
    public interface TABLE_ADS{
        //internal DB information
        public static final String ID =                              "_id";
        /**
         * Ad column names. LAST_SHOW_DATE_MS and NEXT_SHOW_DATE_MS are INTEGER columns, while the
         * date columns here are TEXT with no millisecond companions.
         */
        public static final String AD_ID =                           "ad_id";
        public static final String TARGETS =                         "targets";
        public static final String STARTDATE =                       "start_date";
        public static final String ENDDATE =                         "end_date";
        public static final String MODIFIED_DATE =                   "modified_date";
        public static final String SEGMENTS =                        "segments";
        public static final String PAGES =                           "pages";
        public static final String EVENTS =                          "events";
        public static final String JSON =                            "json";
        public static final String LAST_SHOW_DATE_MS =               "last_show_date_ms";
        public static final String NEXT_SHOW_DATE_MS =              "next_show_date_ms";
        //MUST be ready, hidden, deleting or deleted as defined by enum DB_REC_STATUS
        public static final String REC_STATUS =                      "rec_status";
        public static final String REC_UPDATED_DATE =                "rec_updated_date";
        public static final String REC_CREATED_DATE =                "rec_created_date";
    }//TABLE_ADS

    //definitions for the stats data table
    public interface TABLE_STATS_DATA{
        //internal DB information
        public static final String ID =                              "_id";
        /**
         * Column names for the team_stats table, even though this interface is named differently
         * from the table. VALIDTIME is an INTEGER column and LASTUPDATE a DATETIME one.
         */
        public static final String DATATYPE =                        "data_type";
        public static final String DATAID =                          "data_id";
        public static final String LASTUPDATE =                      "date_updated";
        public static final String VALIDTIME =                       "valid_time";

        public static final String JSON =                            "json";
    }//TABLE_STATS_DATA

    //definitions for the dynamic feed table
    public interface TABLE_DYNAMIC_FEED{
        //internal DB information
        public static final String ID =                              "_id";
        //values based on the dynamic feed which includes Portal feed, Team Stats etc.
        public static final String FEED_NAME =                       "feed_name";
        /**
         * Dynamic feed column names. CONTENT_ID exists only in the current layout. The feed_sort
         * columns are absent from the V4 and V1 layouts used by downgrades, and the feed_item_date
         * columns are absent from the V1 layout.
         */
        public static final String FEED_ITEM_ID =                    "feed_item_id";

        public static final String FEED_ITEM_TITLE =                 "title";
        public static final String FEED_ITEM_SUB_TITLE =             "sub_title";

        public static final String TARGETS =                         "targets";
        public static final String STARTDATE =                       "start_date";
        public static final String ENDDATE =                         "end_date";
        public static final String MODIFIED_DATE =                   "modified_date";
        public static final String MODIFIED_DATE_MILLIS =            "modified_date_ms";

        public static final String FEED_ITEM_DATE_1_MILLIS =         "feed_item_date_1_ms";
        public static final String FEED_ITEM_DATE_2_MILLIS =         "feed_item_date_2_ms";
        public static final String FEED_ITEM_DATE_3_MILLIS =         "feed_item_date_3_ms";
        public static final String FEED_ITEM_DATE_4_MILLIS =         "feed_item_date_4_ms";
        public static final String FEED_SORT_DATE_1_MILLIS =         "feed_sort_date_1_ms";
        public static final String FEED_SORT_DATE_2_MILLIS =         "feed_sort_date_2_ms";

        public static final String FEED_SORT_TEXT_1 =                "feed_sort_text_1";
        public static final String FEED_SORT_TEXT_2 =                "feed_sort_text_2";

        public static final String FEED_SORT_NUMBER_1 =              "feed_sort_number_1";
        public static final String FEED_SORT_NUMBER_2 =              "feed_sort_number_2";

        /**
         * INTEGER form of the start date, stored alongside the TEXT STARTDATE column. Unlike the
         * other millisecond constants here, its name has no _MILLIS suffix.
         */
        public static final String STARTDATEMILLIS =                 "start_date_ms";

        public static final String CONTENT_ID =                      "content_id";
        public static final String CONTENT_TYPE =                    "content_type";
        public static final String MODEL_DEFINITION_ID =             "model_def_id";
        public static final String GROUP_TYPE =                      "group_type";
        public static final String SOURCE_TYPE =                     "source_type";
        public static final String SOURCE =                          "source";
        public static final String JSON =                            "json";

        //MUST be ready, hidden, deleting or deleted as defined by enum DB_REC_STATUS
        public static final String REC_STATUS =                      "rec_status";
        public static final String REC_UPDATED_DATE =                "rec_updated_date";
        public static final String REC_CREATED_DATE =                "rec_created_date";

}//TABLE_DYNAMIC_FEED

}//DatabaseManager
