/*
 * Gson wrapper for the bank account list inside SignInfo; null when the reply omits it.
 */
package app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class BankAccountResult {
    @SerializedName("bankAccountList")
    private List<BankAccount> bankAccountList;

    public List<BankAccount> getBankAccountList() {
        return this.bankAccountList;
    }
}
