/*
 * Opens the app's SQLite database through ORMLite, creates or migrates one table for each of four
 * entity classes, and hands out one cached DAO per entity. Callers get the shared helper from
 * getInstance and then ask it for DAOs. Android calls onCreate when the database file is first
 * created, and onUpgrade when the stored version differs from DATABASE_VERSION.
 */
package com.garrerio.bluetooth.le.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Lap;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "garrerio.db";
    /**
     * Raising this makes Android call onUpgrade on existing databases, and only the step from 3 to
     * 4 keeps rows there.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * The first getInstance call creates this helper, and every later call returns it, ignoring
     * the context it is given.
     */
    private static DatabaseHelper sInstance = null;

    /**
     * The getters below create each DAO on first use and then reuse it for the life of this
     * helper.
     */
    private Dao<Profile, Integer> profileDao;
    private Dao<Training, Integer> trainingDao;
    private Dao<ILocation, Integer> locationDao;
    private Dao<Lap, Integer> lapDao;

    @Deprecated
    public DatabaseHelper(Context context) {
        // Passing the raw resource lets ORMLite load table configuration from that file, so the
        // file must stay in step with the entity fields.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    public static DatabaseHelper getInstance(Context ctx) {
        if (sInstance == null)
            sInstance = new DatabaseHelper(ctx);
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        // Tables are created in this order, and the first failure skips the rest. The exception is
        // only logged, so Android's open call still completes without an error.
        try {
            TableUtils.createTable(connectionSource, Profile.class);
            TableUtils.createTable(connectionSource, Training.class);
            TableUtils.createTable(connectionSource, ILocation.class);
            TableUtils.createTable(connectionSource, Lap.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource,
                          int oldVer, int newVer) {

        try {
            // Only the exact step from 3 to 4 keeps existing rows, and it does so by adding the
            // Lap table alone. Any other pair, for example 2 to 4 or 3 to 5, goes to the else
            // branch and loses all data.
            if (oldVer == 3 && newVer == 4) {
                TableUtils.createTable(connectionSource, Lap.class);
            } else {
                // With the true flag, ORMLite ignores drop errors, such as a table missing from
                // the old schema, so all four drops are attempted.
                TableUtils.dropTable(connectionSource, Profile.class, true);
                TableUtils.dropTable(connectionSource, Training.class, true);
                TableUtils.dropTable(connectionSource, ILocation.class, true);
                TableUtils.dropTable(connectionSource, Lap.class, true);

                // Tables are rebuilt only after the drops, because createTable on a table that
                // still exists would fail.
                onCreate(sqliteDatabase, connectionSource);
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new "
                    + newVer, e);
        }
    }

    /**
     * Each getter builds its DAO once with ORMLite's getDao and caches it. If getDao throws
     * SQLException, the field stays null, so the next call tries again.
     */
    public Dao<Profile, Integer> getProfileDao() throws SQLException {
        if (profileDao == null) {
            profileDao = getDao(Profile.class);
        }
        return profileDao;
    }

    public Dao<Training, Integer> getTrainingDao() throws SQLException {
        if (trainingDao == null) {
            trainingDao = getDao(Training.class);
        }
        return trainingDao;
    }

    public Dao<ILocation, Integer> getLocationDao() throws SQLException {
        if (locationDao == null) {
            locationDao = getDao(ILocation.class);
        }
        return locationDao;
    }

    public Dao<Lap, Integer> getLapDao() throws SQLException {
        if (lapDao == null) {
            lapDao = getDao(Lap.class);
        }
        return lapDao;
    }
}
