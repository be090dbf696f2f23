package bank;

import java.io.Serializable;

/**
 * Extra "ParamsDataIntent" of BankListActivity and of its result: the account id and whether the
 * list is opened to pick an account (true) or to manage them (false).
 */
public class BankSelection implements Serializable {
    private String accountId;
    private boolean selecting;

    public BankSelection(String accountId, boolean selecting) {
        this.accountId = accountId;
        this.selecting = selecting;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isSelecting() {
        return selecting;
    }
}
