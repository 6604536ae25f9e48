/*
 * Routes a caller by login state: a logged-in caller gets onLoggedIn, and any other caller gets
 * onNotLoggedIn followed by a start of LoginActivity from the given context.
 */
package cn.garrora.zq.helper;

import android.content.Context;
import android.content.Intent;

import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.LoginActivity;

public class LoginChecker {

    public interface LoginCallback {
        void onNotLoggedIn();
        void onLoggedIn();
    }
    
    /**
     * callback must be non-null. The login screen starts only after onNotLoggedIn returns.
     */
    public static void checkLogin(Context context, LoginCallback callback) {
        if (UserAccount.isLoggedIn(context)) {
            callback.onLoggedIn();
        } else {
            callback.onNotLoggedIn();
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

}
