// Stand-in for the encrypted SQLite database of the vendor's ORMLite fork: the platform's
// database (nothing is encrypted here), with the transaction calls the module makes.
package com.alibaba.sqlcrypto.sqlite;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
