/*
 * Holds the account fields that Gson reads from the value object of the login reply, all kept as
 * strings. LoginRequest copies the token into the session's token holder and then passes this
 * object to onLoginSuccess.
 */
package app.login;

import com.google.gson.annotations.SerializedName;

public class AccountData {

    @SerializedName("accountNo")
    private String accountNo;

    @SerializedName("name")
    private String name;
    @SerializedName("family")
    private String family;
    /**
     * The SerializedName values, not the field names, must match the server's JSON keys, as with
     * nationalID mapping to nationalId.
     */
    @SerializedName("nationalID")
    private String nationalId;
    @SerializedName("birthDate")
    private String birthDate;
    @SerializedName("token")
    private String token;
    @SerializedName("userMessageId")
    private String userMessageId;
    @SerializedName("rabbitMQHostName")
    private String rabbitMqHostName;
    /**
     * The port is kept as text, in the same form as the JSON value Gson reads.
     */
    @SerializedName("rabbitMQPort")
    private String rabbitMqPort;
    @SerializedName("rabbitMQUserName")
    private String rabbitMqUserName;
    @SerializedName("rabbitMQPassword")
    private String rabbitMqPassword;

    public String getAccountNo() {
        return accountNo;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getFamily() {
        return family;
    }

    public String getName() {
        return name;
    }

    public String getNationalId() {
        return nationalId;
    }

    public String getRabbitMqHostName() {
        return rabbitMqHostName;
    }

    public String getRabbitMqPassword() {
        return rabbitMqPassword;
    }

    public String getRabbitMqPort() {
        return rabbitMqPort;
    }

    public String getRabbitMqUserName() {
        return rabbitMqUserName;
    }

    public String getToken() {
        return token;
    }

    public String getUserMessageId() {
        return userMessageId;
    }
}
