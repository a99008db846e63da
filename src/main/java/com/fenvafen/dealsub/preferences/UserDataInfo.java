/*
 * Keeps one user record in memory and in the private "user_info" preferences file, shared through
 * a lazily created singleton. The constructor loads the record only if the stored id is not -1, so
 * a store reset by clearUserData yields no user. saveUserData writes all eleven fields and updates
 * the cache. clearUserData writes the defaults back, drops the cache and also deletes the "time"
 * entry of the "timeStr" file. Each getter refills an empty cache from storage and falls back to
 * -1 or an empty string. A single index number is kept apart in the "user_index" file.
 */
package com.fenvafen.dealsub.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvafen.dealsub.entity.User;
import com.fenvafen.dealsub.other.App;

/**
 * 
 * 描述：服务器用户信息管理类
 * 
 */
@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class UserDataInfo {

    // Created on the first getInstance call; its constructor reads preferences, so
    // App.getInstance() must already return a context by then.
    private static UserDataInfo instance = null;

    // Cached copy of the stored user; null when nothing is stored or after clearUserData, and
    // reloaded on demand by the getters.
    private User user = null;

    /**
     * 获取单例
     */
    public static UserDataInfo getInstance() {

        // The first call builds the instance, which loads the stored user at once.
        if (instance == null) {
            instance = new UserDataInfo();
        }

        return instance;
    }

    // Loads the cached user only when the "id" key holds a value other than -1; otherwise user
    // stays null.
    private UserDataInfo() {
        super();
        SharedPreferences sharedPreferences = App.getInstance()
                .getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // -1 is the id clearUserData writes, so here it marks an empty store.
        int id = sharedPreferences.getInt("id", -1);

        if (id == -1) {
            user = null;
        } else {
            // 获取用户信息
            user = new User(sharedPreferences.getInt("id", -1),
                    sharedPreferences.getString("username", ""), sharedPreferences.getString("password",
                            ""), sharedPreferences.getString("mobile", ""), sharedPreferences.getString(
                            "email", ""), sharedPreferences.getString("longitude", ""),
                    sharedPreferences.getString("latitude", ""),
                    sharedPreferences.getString("qq", ""),
                    sharedPreferences.getInt("experience", -1), sharedPreferences.getString("appellation",
                            ""), sharedPreferences.getString("signtime", ""));
        }
    }

    /**
     * 获取用户信息
     */
    public User getUserData() {

        // Unlike the constructor, this skips the id check: after clearUserData it builds and
        // caches a User with id -1, experience -1 and empty strings instead of returning null.
        if (user == null) {
            SharedPreferences sharedPreferences = App.getInstance()
                    .getSharedPreferences("user_info",
                            Context.MODE_PRIVATE);
            // 获取用户信息
            user = new User(sharedPreferences.getInt("id", -1),
                    sharedPreferences.getString("username", ""),
                    sharedPreferences.getString("password", ""),
                    sharedPreferences.getString("mobile", ""),
                    sharedPreferences.getString("email", ""),
                    sharedPreferences.getString("longitude", ""),
                    sharedPreferences.getString("latitude", ""),
                    sharedPreferences.getString("qq", ""),
                    sharedPreferences.getInt("experience", -1),
                    sharedPreferences.getString("appellation", ""),
                    sharedPreferences.getString("signtime", ""));
        }

        return user;
    }

    /**
     * 保存用户信息
     */
    public void saveUserData(User user) {

        // A null argument rewrites the cached user; if the cache is null too, the getter calls
        // below throw NullPointerException.
        if (user == null) {
            user = this.user;

        }

        // The cache is set first, so getters return the new values without reloading.
        this.user = user;
        SharedPreferences sharedPreferences = App.getInstance()
                .getSharedPreferences("user_info",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("id", user.getId());
        editor.putString("username", user.getUsername());
        editor.putString("password", user.getPassword());
        editor.putString("mobile", user.getMobile());
        editor.putString("email", user.getEmail());
        editor.putString("longitude", user.getLongitude());
        editor.putString("latitude", user.getLatitude());
        editor.putString("qq", user.getQq());
        editor.putInt("experience", user.getExperience());
        editor.putString("appellation", user.getAppellation());
        editor.putString("signtime", user.getSignTime());

        // commit writes synchronously, so the next read of the file, including one by a new
        // UserDataInfo, sees these values.
        editor.commit();
    }
    
    // Stores the number in the separate "user_index" file, which clearUserData leaves as it is.
    public void saveUserIndex(int i){
    	SharedPreferences preferences = App.getInstance().getSharedPreferences("user_index", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt("userNum", i);
    	editor.commit();
    }
    
    public int getUserIndex(){
    	SharedPreferences preferences = App.getInstance().getSharedPreferences("user_index", Context.MODE_PRIVATE);
    	// -1 when no index was ever saved.
    	return preferences.getInt("userNum", -1);
    }

    /**
     * 清除用户信息
     */
    public void clearUserData() {
        SharedPreferences sharedPreferences = App.getInstance()
                .getSharedPreferences("user_info",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The -1 id makes later constructor runs and getter reloads treat the store as holding no
        // user.
        editor.putInt("id", -1);
        editor.putString("username", "");
        editor.putString("password", "");
        editor.putString("mobile", "");
        editor.putString("email", "");
        editor.putString("longitude", "");
        editor.putString("latitude", "");
        editor.putString("qq", "");
        editor.putInt("experience", -1);
        editor.putString("appellation", "");
        editor.putString("signtime", "");

        editor.commit();
        // Dropping the cache after the commit makes the next getter reload from the cleared store
        // and return the -1 or empty defaults.
        user = null;
        SharedPreferences times = App.getInstance().getSharedPreferences("timeStr", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = times.edit();
		ed.remove("time");
		ed.commit();
    }

    /**
     * 获取userId
     */
    public int getId() {
        // With no cached user the stored one is read into this object; the shared instance stays.
        // With no stored user it returns -1, the stored "no user" id.
        if (user == null) {
            // new UserDataInfo() rereads the file through its constructor, so the id -1 check
            // applies here too; a placeholder cached earlier by getUserData is not null, so it is
            // kept and returned.
            user = new UserDataInfo().user;
        }
        return (user == null) ? -1 : user.getId();
    }

    /**
     * 获取用户名
     */
    public String getUsername() {
        // With no stored user it returns an empty string. Every string getter below follows the
        // same rule.
        if (user == null) {
            // A reload here also fills the cache for every other getter, since all of them read
            // the same user field.
            user = new UserDataInfo().user;
        }
        return (user == null) ? "" : user.getUsername();
    }

    public String getPassword() {
        if (user == null) {
            user = new UserDataInfo().user;
        }
        return (user == null) ? "" : user.getPassword();
    }

    /**
     * 获取手机号
     */
    public String getMobile() {
        if (user == null) {
            user = new UserDataInfo().user;
        }
        return (user == null) ? "" : user.getMobile();
    }

    /**
     * 获取邮箱
     */
    public String getEmail() {
        if (user == null) {
            user = new UserDataInfo().user;
        }
        return (user == null) ? "" : user.getEmail();
    }

    /**
     * 获取用户经度
     */
    public String getLongitude() {
        if (user == null) {
            user = new UserDataInfo().user;
        }
        return (user == null) ? "" : user.getLongitude();
    }

    /**
     * 获取用户纬度
     */
    public String getLatitude() {
        if (user == null) {
            user = new UserDataInfo().user;
        }
        return (user == null) ? "" : user.getLatitude();
    }

    /**
     * 获取qq值
     */
    public String getQq() {
        if (user == null) {
            user = new UserDataInfo().user;
        }
        return (user == null) ? "" : user.getQq();
    }

    /**
     * 获取积分
     */
    public int getExperience() {
        // Returns -1 with no stored user, matching the stored default and the cleared value.
        if (user == null) {
            user = new UserDataInfo().user;
        }
        return (user == null) ? -1 : user.getExperience();
    }

    /**
     * 获取称号
     */
    public String getAppellation() {
        if (user == null) {
            user = new UserDataInfo().user;
        }
        return (user == null) ? "" : user.getAppellation();
    }

    /**
     * 获取签到时间
     */
    public String getSigntime() {
        if (user == null) {
            user = new UserDataInfo().user;
        }
        return (user == null) ? "" : user.getSignTime();
    }
}
