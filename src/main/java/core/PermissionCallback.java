package core;

/**
 * Answer to BaseActivity.requestPermissions: true when every permission asked for is granted.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
