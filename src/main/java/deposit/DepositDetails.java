package deposit;

import com.google.gson.annotations.SerializedName;

/**
 * Result of sending a deposit (gr) or a withdrawal (gu): the tracking code for the verify step.
 */
public class DepositDetails {

    @SerializedName("trackingCode")
    private String trackingCode;

    public String getTrackingCode() {
        return trackingCode;
    }
}
