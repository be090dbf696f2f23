/*
 * Payload of a sign requirement reply: the server's app version record, bank accounts, a list of
 * key/value base info and the sign requirement type string, which SignRequirementRequester stores
 * in preferences on success.
 */
package app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SignInfo {
    @SerializedName("appVersion")
    private AppVersion appVersion;
    @SerializedName("bankAccountResult")
    private BankAccountResult bankAccountResult;
    @SerializedName("baseInfoList")
    private List<BaseInfo> baseInfoList;
    @SerializedName("signRequirementType")
    private String signRequirementType;

    public AppVersion getAppVersion() {
        return this.appVersion;
    }

    public BankAccountResult getBankAccountResult() {
        return this.bankAccountResult;
    }

    public List<BaseInfo> getBaseInfoList() {
        return this.baseInfoList;
    }

    public String getSignRequirementType() {
        return this.signRequirementType;
    }
}
