package app.deposits.data;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the deposit list (gn) and of the withdrawal list (go); both lists use the same JSON.
 * The withdrawal screens call the same members under other names (one-line delegates below).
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

    public String getDateRequest() {
        return dateRequest;
    }

    public String getTimeRequest() {
        return timeRequest;
    }

    public String getDateDo() {
        return dateDo;
    }

    public String getTimeDo() {
        return timeDo;
    }

    public String getPrice() {
        return price;
    }

    public String getStateText() {
        return stateText;
    }

    public int getState() {
        return state;
    }

    /**
     * Takes the new state of the request from a cancel result.
     */
    public void updateState(String stateTitle, int status) {
        this.stateText = stateTitle;
        this.state = status;
    }

    public String getRequestCode() { return getCode(); }

    public String getRequestDate() { return getDateRequest(); }

    public String getRequestTime() { return getTimeRequest(); }

    public String getDoDate() { return getDateDo(); }

    public String getDoTime() { return getTimeDo(); }

    public String getAmount() { return getPrice(); }

    public String getStateTitle() { return getStateText(); }

    public int getStatus() { return getState(); }
}
