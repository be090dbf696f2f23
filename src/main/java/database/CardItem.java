package database;

import model.CardData;

/**
 * One saved bank card, read from CardRepository: the card form's data and its row id.
 */
public class CardItem extends CardData {

    private String id;

    public CardItem(String id, String owner, String cardNumber, String shaba, String bank, String accountNumber) {
        super(owner, cardNumber, shaba, bank, accountNumber);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
