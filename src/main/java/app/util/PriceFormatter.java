package app.util;

import java.math.BigInteger;

/**
 * Amounts grouped by thousands, and the IBAN check of ISO 13616.
 */
public class PriceFormatter {

    /**
     * "1200000" gives "1,200,000"; a fraction after "." is kept as it is. Existing "," are
     * dropped first.
     */
    public static String format(String amount) {
        if (amount == null) {
            return "";
        }
        String value = amount.replace(",", "").trim();
        String sign = "";
        if (value.startsWith("-")) {
            sign = "-";
            value = value.substring(1);
        }
        String fraction = "";
        int dot = value.indexOf('.');
        if (dot >= 0) {
            fraction = value.substring(dot);
            value = value.substring(0, dot);
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            if (i > 0 && (value.length() - i) % 3 == 0) {
                grouped.append(',');
            }
            grouped.append(value.charAt(i));
        }
        return sign + grouped + fraction;
    }

    /**
     * ISO 13616: the first four characters moved to the end, letters read as 10..35, the number
     * mod 97 must be 1.
     */
    public static boolean isValidIban(String iban) {
        if (iban == null) {
            return false;
        }
        String value = iban.replace(" ", "").toUpperCase();
        if (value.length() < 5 || !value.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]+")) {
            return false;
        }
        String rearranged = value.substring(4) + value.substring(0, 4);
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < rearranged.length(); i++) {
            digits.append(Character.digit(rearranged.charAt(i), 36));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }
}
