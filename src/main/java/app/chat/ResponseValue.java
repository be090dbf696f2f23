/*
 * Gson wrapper holding the ChatListData found under the value key.
 */
package app.chat;

import com.google.gson.annotations.SerializedName;

public class ResponseValue {
    @SerializedName("value")
    private ChatListData value;

    public ChatListData getValue() {
        return value;
    }
}
