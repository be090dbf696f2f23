package session;

import android.content.Context;

import app.session.BaseView;

import auth.AuthToken;
import auth.LoginApi;
import auth.LoginCallback;

import com.bravotro.app.prefs.Prefs;
import com.bravotro.base.error.ApiError;

/**
 * Base of every request class: holds the session token and renews it by logging in again with
 * the stored user name, password and mobile.
 */
public abstract class AppSession {

    public static AuthToken tokenHolder = new AuthToken("");

    /**
     * Sends the last request again; called once after the token was renewed.
     */
    public abstract void retry();

    /**
     * Logs in again (auth.LoginApi), keeps the new token and calls retry(). A failed renewal is
     * passed to view.onError.
     */
    protected void refreshToken(Context context, final BaseView view) {
        try {
            new LoginApi().login(context, new LoginCallback() {
                @Override
                public void onSuccess(AuthToken token) {
                    LoadingIndicator.hide();
                    if (token == null || token.getToken() == null || token.getToken().isEmpty()) {
                        view.onError(new ApiError("no token"));
                        return;
                    }
                    tokenHolder.setToken(token.getToken());
                    retry();
                }

                @Override
                public void onError(ApiError error) {
                    LoadingIndicator.hide();
                    view.onError(error);
                }
            });
        } catch (Exception e) {
            view.onError(new ApiError(e.toString()));
        }
    }

    protected void handleMissingToken(Context context, BaseView view) {
        refreshToken(context, view);
    }

    protected void retry(Context context, BaseView view) {
        refreshToken(context, view);
    }

    protected String getUserName(Context context) {
        return new Prefs().getString(context, "keyUserName");
    }

    protected String getPassword(Context context) {
        return new Prefs().getString(context, "keyPassword");
    }

    protected String getMobile(Context context) {
        return new Prefs().getString(context, "keyMobile");
    }
}
