/*
 * Receives one login outcome: the parsed token, or an error.
 */
package auth;

import com.bravotro.base.error.ApiError;

public interface LoginCallback {
    void onSuccess(AuthToken token);
    void onError(ApiError error);
}
