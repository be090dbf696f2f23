/*
 * Gson response model for a deposit or withdrawal request: each field is filled from the JSON key
 * in its SerializedName, and getters hand the values out unchanged. A key missing from the JSON
 * leaves its field null, or 0 for status.
 */
package deposit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Detail of one deposit or withdrawal request (gp), also the result of a cancel (gq).
 */
public class DepositDetail {

    /**
     * Request code, as sent by the server.
     */
    @SerializedName("code")
    private String code;
    /**
     * Date and time come as separate strings, as the server sends them; no parsing happens here.
     */
    @SerializedName("requestDate")
    private String requestDate;
    @SerializedName("requestTime")
    private String requestTime;
    /**
     * Date and time the request was carried out.
     */
    @SerializedName("doDate")
    private String doDate;
    @SerializedName("doTime")
    private String doTime;
    /**
     * Kept as text, exactly as received.
     */
    @SerializedName("amount")
    private String amount;
    /**
     * The state as shown text.
     */
    @SerializedName("state")
    private String state;
    /**
     * The state as number (see DepositRequest.getStatus()).
     */
    @SerializedName("status")
    private int status;
    @SerializedName("description")
    private String description;
    /**
     * A second description field, kept apart from description.
     */
    @SerializedName("editDescription")
    private String editDescription;
    /**
     * Kept as the server's text; no mapping happens here.
     */
    @SerializedName("transactionType")
    private String transactionType;
    /**
     * Bank account id.
     */
    @SerializedName("transactionBank")
    private String transactionBank;
    /**
     * Base64, may carry a data-URI prefix.
     */
    @SerializedName("image")
    private String image;
    /**
     * Link to a file attached to the request, as received.
     */
    @SerializedName("fileUrl")
    private String fileUrl;
    @SerializedName("responseFileUrl")
    private String responseFileUrl;
    /**
     * Null when the key is absent; an empty JSON array gives an empty list.
     */
    @SerializedName("responseFiles")
    private List<String> responseFiles;
    /**
     * The card and account fields below describe the card tied to the request, each as received.
     */
    @SerializedName("cardNumber")
    private String cardNumber;
    @SerializedName("cardName")
    private String cardName;
    @SerializedName("bank")
    private String bank;
    @SerializedName("shaba")
    private String shaba;
    @SerializedName("accountNumber")
    private String accountNumber;
    /**
     * Kept as the server's string; no decoding happens here.
     */
    @SerializedName("signImage")
    private String signImage;

    public String getCode() {
        return code;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getDoDate() {
        return doDate;
    }

    public String getDoTime() {
        return doTime;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Returns the state field; the getter name differs from the JSON key "state".
     */
    public String getStateTitle() {
        return state;
    }

    /**
     * 0 both when the server sends 0 and when the key is missing.
     */
    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getEditDescription() {
        return editDescription;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getTransactionBank() {
        return transactionBank;
    }

    public String getImage() {
        return image;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getResponseFileUrl() {
        return responseFileUrl;
    }

    /**
     * The list Gson built, not a copy; may be null.
     */
    public List<String> getResponseFiles() {
        return responseFiles;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public String getBank() {
        return bank;
    }

    public String getShaba() {
        return shaba;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getSignImage() {
        return signImage;
    }
}
