package model;

import java.io.Serializable;

/**
 * Extra "ParamsDataIntent" of the deposit and withdrawal detail screens: the request code.
 */
public class DepositParams implements Serializable {

    private String id;

    public DepositParams(String code) {
        this.id = code;
    }

    public String getId() {
        return id;
    }
}
