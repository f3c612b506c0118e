// Stand-in for the open helper of the vendor's ORMLite fork, which takes the place of the served
// ormlite-android one: its callbacks get the fork's database type, getDao throws no checked
// exception, and getWritableDatabase gives the fork's database. The work is the served packages':
// the platform's SQLiteOpenHelper opens the database, ormlite-android's AndroidConnectionSource and
// ormlite-core's DaoManager give the DAOs.
package com.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

public abstract class OrmLiteSqliteOpenHelper {

    protected static Logger logger = LoggerFactory.getLogger(OrmLiteSqliteOpenHelper.class);

    private final SQLiteOpenHelper helper;
    protected AndroidConnectionSource connectionSource;

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion) {
        helper = new SQLiteOpenHelper(context, databaseName, factory, databaseVersion) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                OrmLiteSqliteOpenHelper.this.onConfigure(new SQLiteDatabase(db));
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                DatabaseConnection connection = openDuringCallback(db);
                try {
                    OrmLiteSqliteOpenHelper.this.onCreate(new SQLiteDatabase(db), connectionSource);
                } finally {
                    connectionSource.clearSpecialConnection(connection);
                }
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseConnection connection = openDuringCallback(db);
                try {
                    OrmLiteSqliteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), connectionSource, oldVersion, newVersion);
                } finally {
                    connectionSource.clearSpecialConnection(connection);
                }
            }
        };
        connectionSource = new AndroidConnectionSource(helper);
    }

    /** While the database opens, the DAOs work on the database being opened, not on a new opening. */
    private DatabaseConnection openDuringCallback(android.database.sqlite.SQLiteDatabase db) {
        DatabaseConnection connection = new AndroidDatabaseConnection(db, true);
        try {
            connectionSource.saveSpecialConnection(connection);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return connection;
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    public SQLiteDatabase getWritableDatabase() {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    /** The DAO of the table class; a failure is thrown unchecked. */
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        try {
            return DaoManager.createDao(connectionSource, clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the platform helper is closed here; ormlite-android's helper close() also closes its
     * connection source and marks the helper as no longer open.
     */
    public void close() {
        helper.close();
    }
}
