package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Verify result: the "response.value" of GET gs?code=, the verified request as the server now
 * holds it (same JSON as a DepositRequest row). No caller reads its members.
 */
public class Card {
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
    @SerializedName("state")
    private int state;
}
