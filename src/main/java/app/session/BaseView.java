package app.session;

import com.bravotro.base.error.ApiError;

/**
 * Any screen or listener a request reports its failure to.
 */
public interface BaseView {
    void onError(ApiError error);
}
