/*
 * Converts a run of decimal digits to Persian words. The digits are split into three-digit groups
 * from the right, each nonzero group is named by threeDigits and followed by its scale word from
 * SCALES, and the parts are joined with the Persian "and" separator.
 */
package util;

/**
 * A number in Persian words, e.g. "1200000" gives "یک میلیون و دویست هزار".
 */
public class NumberToWords {

    private static final String[] ONES = {"", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"};
    private static final String[] TEENS = {"ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده"};
    private static final String[] TENS = {"", "", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
    private static final String[] HUNDREDS = {"", "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد", "نهصد"};
    private static final String[] SCALES = {"", "هزار", "میلیون", "میلیارد", "تریلیون", "کوادریلیون"};

    /**
     * Every character that is not a digit 0-9 is dropped first; no digits give "".
     */
    public static String toWords(String digits) {
        if (digits == null) {
            return "";
        }
        String number = digits.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        // Leading zeros are stripped, so "0042" reads as 42; input made only of zeros gives the
        // zero word, and input with no digits gives "".
        if (number.isEmpty()) {
            return digits.replaceAll("[^0-9]", "").isEmpty() ? "" : "صفر";
        }
        // The group count rounds up, e.g. 7 digits give (7+2)/3 = 3 groups.
        int groups = (number.length() + 2) / 3;
        // More than 18 digits have no scale word, so the bare digit string comes back.
        if (groups > SCALES.length) {
            return number;
        }
        StringBuilder words = new StringBuilder();
        for (int g = groups - 1; g >= 0; g--) {
            int end = number.length() - g * 3;
            // For "1200000", g=2 takes "1", g=1 takes "200" and g=0 takes "000", which is skipped.
            // The result is ONES[1] with SCALES[2], then HUNDREDS[2] with SCALES[1].
            int value = Integer.parseInt(number.substring(Math.max(0, end - 3), end));
            if (value == 0) {
                continue;
            }
            if (words.length() > 0) {
                words.append(" و ");
            }
            words.append(threeDigits(value));
            if (!SCALES[g].isEmpty()) {
                words.append(' ').append(SCALES[g]);
            }
        }
        return words.toString();
    }

    private static String threeDigits(int value) {
        StringBuilder words = new StringBuilder(HUNDREDS[value / 100]);
        // The remainder picks the tail: below 10 comes from ONES, 10 to 19 from TEENS, and
        // anything else is a TENS word plus ONES for a nonzero last digit, e.g. 45 gives TENS[4]
        // and ONES[5].
        int rest = value % 100;
        if (rest == 0) {
            return words.toString();
        }
        if (words.length() > 0) {
            words.append(" و ");
        }
        if (rest < 10) {
            words.append(ONES[rest]);
        } else if (rest < 20) {
            words.append(TEENS[rest - 10]);
        } else {
            words.append(TENS[rest / 10]);
            if (rest % 10 != 0) {
                words.append(" و ").append(ONES[rest % 10]);
            }
        }
        return words.toString();
    }
}
