package session;

import com.bravotro.base.activity.BaseActivity;

/**
 * The loading dialog of whichever BaseActivity is in the foreground; nothing happens when there
 * is none.
 */
public class LoadingIndicator {

    public static void show() {
        BaseActivity activity = BaseActivity.getResumedActivity();
        if (activity != null) {
            activity.showLoading();
        }
    }

    public static void hide() {
        BaseActivity activity = BaseActivity.getResumedActivity();
        if (activity != null) {
            activity.hideLoading();
        }
    }
}
