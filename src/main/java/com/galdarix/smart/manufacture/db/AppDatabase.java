/*
 * Room database holding only the login_user table. getInstance builds it once, on the application
 * context so it is not tied to a screen, and every later call shares it.
 */
package com.galdarix.smart.manufacture.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.blankj.utilcode.util.Utils;
import com.galdarix.smart.manufacture.entity.LoginUser;

@Database(entities = {LoginUser.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract UserDao userDao();

    /**
     * The stored user is read on the main thread by the screens, so main-thread queries are allowed.
     */
    public static synchronized AppDatabase getInstance() {
        // Synchronized lazy creation, so concurrent first calls still build a single database.
        if (instance == null) {
            instance = Room.databaseBuilder(Utils.getApp(), AppDatabase.class, "manufacture.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
