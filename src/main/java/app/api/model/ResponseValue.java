package app.api.model;

import q1.c_2;

public class ResponseValue {
    @c_2(value = "value")
    private ResponseId value;

    /**
     * Throws NullPointerException when the JSON lacks a value object.
     */
    public String getValueId(){
        return value.getId();
    };
}
