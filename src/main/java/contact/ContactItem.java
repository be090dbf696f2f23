package contact;

/**
 * A phone number of the About page; isCall picks the call row (dial) over the SMS row.
 */
public class ContactItem {
    private String phoneNumber;
    private boolean call;

    public ContactItem(String phoneNumber, boolean call) {
        this.phoneNumber = phoneNumber;
        this.call = call;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isCall() {
        return call;
    }
}
