/*
 * Room data access for the login_user table; the queries read and delete every row, treating the
 * table as holding one current user.
 */
package com.galdarix.smart.manufacture.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galdarix.smart.manufacture.entity.LoginUser;

@Dao
public interface UserDao {

    /**
     * REPLACE overwrites an existing row with the same primary key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(LoginUser loginUser);

    @Update
    void updateUser(LoginUser loginUser);

    @Query("select * from login_user")
    LoginUser getCurrentUser();

    /**
     * 删除用户数据
     */
    @Query("DELETE FROM login_user")
    void deleteUser();
}
