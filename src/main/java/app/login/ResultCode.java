/*
 * Gson model of the innermost login reply object and its code.
 */
package app.login;

import com.google.gson.annotations.SerializedName;

public class ResultCode {
    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }
}
