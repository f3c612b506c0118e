/*
 * Keeps the logged-in user's session: the current user is read from the app database's user table,
 * and logout clears that table and also removes the two stored tokens from shared preferences.
 */
package com.galdarix.smart.manufacture.manager;

import com.blankj.utilcode.util.SPUtils;
import com.galdarix.smart.manufacture.db.AppDatabase;
import com.galdarix.smart.manufacture.entity.LoginUser;

public class LoginUserManager {
    public static LoginUserManager instance;
    public static LoginUserManager getInstance() {
        // Created lazily on the first call and then reused by every later caller.
        if (instance == null) instance = new LoginUserManager();
        return instance;
    }

    /**
     * 获取 当前登陆用户
     */
    public LoginUser currentUser(){
        return AppDatabase.getInstance().userDao().getCurrentUser();
    }


    /**
     * 用于退出登陆
     */
    public void logout(){
        AppDatabase.getInstance().userDao().deleteUser();
        SPUtils.getInstance().remove("APP_TOKEN");
        SPUtils.getInstance().remove("APP_REFRESH_TOKEN");
    }
}
