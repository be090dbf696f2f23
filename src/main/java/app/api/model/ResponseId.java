package app.api.model;

import q1.c_2;

public class ResponseId {
    @c_2(value = "id")
    private String id;

    /**
     * Stays null unless deserialization assigns the id field.
     */
    public String getId(){
        return id;
    };
}
