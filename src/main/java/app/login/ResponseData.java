/*
 * Wraps the value object of the login reply, which holds the AccountData.
 */
package app.login;

import com.google.gson.annotations.SerializedName;

public class ResponseData {

    public AccountData getValue() {
        return value;
    }

    @SerializedName("value")
    private AccountData value;


}
