/*
 * Every getter reads the "user" preferences file afresh. Every write goes through apply, so a
 * value can be read back at once and reaches the disk later.
 */
package app.bootstrap;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvemex.shortplayu.MintsApplication;
import com.ralvemex.shortplayu.mvp.model.UserBean;

/**
 * The signed-in user, kept in preferences: the token every request carries, the ids, the bound
 * phone and the VIP state. A visitor has a token but no phone; isLoggedIn means a phone login.
 */
public class UserManager {

    public static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return MintsApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Stores what a login or a user-info reply says about the user. */
    public void saveUser(UserBean user) {
        SharedPreferences.Editor editor = prefs().edit()
                .putString("uid", user.getUid())
                .putString("userId", user.getIdcode())
                .putString("phone", user.getMobile())
                .putBoolean("vip", user.isForever() || user.getExpireTime() * 1000 > System.currentTimeMillis());
        // A reply without a token keeps the stored token, so saving a user-info reply doesn't drop
        // it.
        if (!TextUtils.isEmpty(user.getToken())) editor.putString("token", user.getToken());
        editor.apply();
    }

    public String getToken() {
        return prefs().getString("token", "");
    }

    public String getUid() {
        return prefs().getString("uid", "");
    }

    public String getUserId() {
        return prefs().getString("userId", "");
    }

    public String getPhone() {
        return prefs().getString("phone", "");
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getPhone());
    }

    public boolean isVip() {
        return prefs().getBoolean("vip", false);
    }

    public void setVip(boolean vip) {
        prefs().edit().putBoolean("vip", vip).apply();
    }

    public void logout() {
        // Every key is cleared, the token included, so the next visitorLogin finds no token and
        // stores the visitor.
        prefs().edit().clear().apply();
    }
}
