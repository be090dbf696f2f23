/*
 * Gson maps the reply's "value" object onto card for getCard.
 */
package app.card;

import com.google.gson.annotations.SerializedName;
import app.model.Card;

public class CardData {

    @SerializedName("value")
    private Card card;

    public Card getCard(){
        return this.card;
    }

}
