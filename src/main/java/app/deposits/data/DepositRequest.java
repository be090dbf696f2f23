package app.deposits.data;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the deposit list (gn) and of the withdrawal list (go); both lists use the same JSON.
 */
public class DepositRequest {

    @SerializedName("code")
    private String code;
    @SerializedName("dateRequest")
    private String dateRequest;
    @SerializedName("timeRequest")
    private String timeRequest;
    @SerializedName("dateDo")
    private String dateDo;
    @SerializedName("timeDo")
    private String timeDo;
    @SerializedName("price")
    private String price;
    @SerializedName("stateText")
    private String stateText;
    /**
     * 1 unverified, 3 waiting (cancellable), 4 warning, 5 cancelled/error, 6 done.
     */
    @SerializedName("state")
    private int state;

    public String getCode() {
        return code;
    }

    public String getRequestDate() {
        return dateRequest;
    }

    public String getRequestTime() {
        return timeRequest;
    }

    public String getDoDate() {
        return dateDo;
    }

    public String getDoTime() {
        return timeDo;
    }

    public String getAmount() {
        return price;
    }

    public String getStateTitle() {
        return stateText;
    }

    public int getStatus() {
        return state;
    }

    /**
     * Takes the new state of the request from a cancel result.
     */
    public void updateState(String stateTitle, int status) {
        this.stateText = stateTitle;
        this.state = status;
    }
}
