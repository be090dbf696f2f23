/*
 * Gson fills these fields from a JSON reply; getCard returns the card nested under response.
 */
package app.card;

import com.google.gson.annotations.SerializedName;
import app.model.Card;

public class ApiResponse {

    @SerializedName("message")
    private String message;

    @SerializedName("errorCode")
    private String errorCode;

    @SerializedName("response")
    private CardData response;

    @SerializedName("success")
    private boolean success;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Throws NullPointerException when the reply has no response object.
     */
    public Card getCard() {
        return response.getCard();
    }

}
