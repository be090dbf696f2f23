/*
 * Gson-mapped bank account entry listed in BankAccountResult, exposing owner, bank name, account,
 * card and shaba numbers, an id and an active flag; fields have no setters and stay null or false
 * when the reply omits them.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class BankAccount {
    @SerializedName("accountNumber")
    private String accountNumber;
    @SerializedName("accountOwner")
    private String accountOwner;
    @SerializedName("bankName")
    private String bankName;
    @SerializedName("cardNumber")
    private String cardNumber;
    @SerializedName("isActive")
    private boolean isActive;
    @SerializedName("id")
    private String id;
    @SerializedName("shaba")
    private String shaba;

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public String getAccountOwner() {
        return this.accountOwner;
    }

    public String getBankName() {
        return this.bankName;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    public String getId() {
        return this.id;
    }

    public String getShaba() {
        return this.shaba;
    }

    public boolean isActive() {
        return this.isActive;
    }
}
