/*
 * Gson model wrapping the login reply's value object, a ResultCode.
 */
package app.login;

import com.google.gson.annotations.SerializedName;

public class ResultValue {
    @SerializedName("value")
    private ResultCode value;

    public ResultCode getValue() {
        return value;
    }
}
