package model;

import com.bravotro.base.contorller.AppController;
import com.bravotro.gharzolhasaneh.android.R;

import java.io.Serializable;

/**
 * Bank card chosen or entered in CardBankActivity, returned under "ParamsDataIntent" to
 * AddWithdrawalsActivity. The empty form (no card chosen yet) has "" everywhere.
 */
public class CardData implements Serializable {

    private String owner = "";
    private String cardNumber = "";
    private String shaba = "";
    private String bank = "";
    private String accountNumber = "";

    public CardData() {
    }

    public CardData(String owner, String card, String shaba, String bank, String account) {
        this.owner = owner;
        this.cardNumber = card;
        this.shaba = shaba;
        this.bank = bank;
        this.accountNumber = account;
    }

    public String getOwner() {
        return owner;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * The 24 IBAN digits without the "IR" prefix.
     */
    public String getShaba() {
        return shaba;
    }

    public String getBankName() {
        return bank;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getFormattedIban() {
        return "IR" + shaba;
    }

    /**
     * The form only holds the bank's name; its code is the name's position in R.array.bank_names
     * (the spinner CardBankActivity picks it from), "" when the name is not in the list.
     */
    public String getBankCode() {
        CharSequence[] banks = AppController.getInstance().getResources().getTextArray(R.array.bank_names);
        for (int i = 0; i < banks.length; i++) {
            if (banks[i].toString().equalsIgnoreCase(bank)) {
                return String.valueOf(i);
            }
        }
        return "";
    }
}
