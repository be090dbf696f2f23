package database;

/**
 * One saved bank card, read from CardRepository.
 */
public class CardItem {

    private String id;
    private String owner;
    private String cardNumber;
    private String shaba;
    private String bank;
    private String accountNumber;

    public CardItem(String id, String owner, String cardNumber, String shaba, String bank, String accountNumber) {
        this.id = id;
        this.owner = owner;
        this.cardNumber = cardNumber;
        this.shaba = shaba;
        this.bank = bank;
        this.accountNumber = accountNumber;
    }

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getShaba() {
        return shaba;
    }

    public String getBank() {
        return bank;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getTitle() { return getOwner(); }

    public String getBankName() { return getBank(); }
}
