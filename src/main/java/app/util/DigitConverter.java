/*
 * Normalises numeric text typed with Persian digits. toEnglishDigits swaps each Persian digit for
 * its Latin one, keeps every other character, then strips commas, full stops and the Arabic comma;
 * normalizeDigits keeps only digits and drops everything else. Both walk the input one character
 * at a time and return "" for empty input; a null argument throws NullPointerException.
 */
package app.util;

public class DigitConverter {
    /**
     * Index i holds the Latin digit of value i, matching persianDigits at the same index.
     */
    private static char[] latinDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    /**
     * Code points U+06F0 to U+06F9, the Extended Arabic-Indic digits; the Arabic-Indic digits
     * U+0660 to U+0669 are not listed, so neither method converts them.
     */
    private static char[] persianDigits = {1776, 1777, 1778, 1779, 1780, 1781, 1782, 1783, 1784, 1785};

    // Converts Persian digits to Latin ones and strips thousands separators
    public static String toEnglishDigits(String str) {
        // isEmpty dereferences str, so null throws here; empty input returns "" as the loop would.
        if (str.isEmpty()) {
            return "";
        }
        // str2 accumulates the output; each append builds a new String from the old one.
        String str2 = "";
        // Walks UTF-16 chars; all twenty digits sit in the Basic Multilingual Plane, so each is a
        // single char.
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            // Each branch matches one Persian digit and appends the Latin digit at the same index,
            // which amounts to mapping charAt - 1776 for these ten code points.
            if (charAt == persianDigits[0]) {
                StringBuilder sb = new StringBuilder();
                sb.append(str2);
                sb.append(latinDigits[0]);
                str2 = sb.toString();
            } else if (charAt == persianDigits[1]) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(str2);
                sb2.append(latinDigits[1]);
                str2 = sb2.toString();
            } else if (charAt == persianDigits[2]) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(str2);
                sb3.append(latinDigits[2]);
                str2 = sb3.toString();
            } else if (charAt == persianDigits[3]) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append(str2);
                sb4.append(latinDigits[3]);
                str2 = sb4.toString();
            } else if (charAt == persianDigits[4]) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append(str2);
                sb5.append(latinDigits[4]);
                str2 = sb5.toString();
            } else if (charAt == persianDigits[5]) {
                StringBuilder sb6 = new StringBuilder();
                sb6.append(str2);
                sb6.append(latinDigits[5]);
                str2 = sb6.toString();
            } else if (charAt == persianDigits[6]) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append(str2);
                sb7.append(latinDigits[6]);
                str2 = sb7.toString();
            } else if (charAt == persianDigits[7]) {
                StringBuilder sb8 = new StringBuilder();
                sb8.append(str2);
                sb8.append(latinDigits[7]);
                str2 = sb8.toString();
            } else if (charAt == persianDigits[8]) {
                StringBuilder sb9 = new StringBuilder();
                sb9.append(str2);
                sb9.append(latinDigits[8]);
                str2 = sb9.toString();
            } else if (charAt == persianDigits[9]) {
                StringBuilder sb10 = new StringBuilder();
                sb10.append(str2);
                sb10.append(latinDigits[9]);
                str2 = sb10.toString();
            } else {
                // Any other character, Latin digits and letters included, is copied unchanged so
                // separators can be removed afterwards.
                str2 = str2 + charAt;
            }
        }
        // Separators go after conversion, so "۱,۲۰۰" becomes "1,200" and then "1200". Full stops
        // are stripped too, so a decimal "1.5" turns into "15".
        return str2.replace(",", "").replace(".", "").replace("\u060c", "");
    }

    // Keeps only digits, converting Persian ones to Latin
    public static String normalizeDigits(String str) {
        if (str.isEmpty()) {
            return "";
        }
        String str2 = "";
        // Same per-char walk as toEnglishDigits, but no character outside the twenty digits
        // reaches the output.
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            // Persian digits are checked first; a character matching none of them falls to the
            // Latin check below.
            char[] cArr = persianDigits;
            if (charAt == cArr[0]) {
                StringBuilder sb = new StringBuilder();
                sb.append(str2);
                sb.append(latinDigits[0]);
                str2 = sb.toString();
            } else if (charAt == cArr[1]) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(str2);
                sb2.append(latinDigits[1]);
                str2 = sb2.toString();
            } else if (charAt == cArr[2]) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(str2);
                sb3.append(latinDigits[2]);
                str2 = sb3.toString();
            } else if (charAt == cArr[3]) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append(str2);
                sb4.append(latinDigits[3]);
                str2 = sb4.toString();
            } else if (charAt == cArr[4]) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append(str2);
                sb5.append(latinDigits[4]);
                str2 = sb5.toString();
            } else if (charAt == cArr[5]) {
                StringBuilder sb6 = new StringBuilder();
                sb6.append(str2);
                sb6.append(latinDigits[5]);
                str2 = sb6.toString();
            } else if (charAt == cArr[6]) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append(str2);
                sb7.append(latinDigits[6]);
                str2 = sb7.toString();
            } else if (charAt == cArr[7]) {
                StringBuilder sb8 = new StringBuilder();
                sb8.append(str2);
                sb8.append(latinDigits[7]);
                str2 = sb8.toString();
            } else if (charAt == cArr[8]) {
                StringBuilder sb9 = new StringBuilder();
                sb9.append(str2);
                sb9.append(latinDigits[8]);
                str2 = sb9.toString();
            } else if (charAt == cArr[9]) {
                StringBuilder sb10 = new StringBuilder();
                sb10.append(str2);
                sb10.append(latinDigits[9]);
                str2 = sb10.toString();
            } else {
                // Latin digits are appended as themselves; any other character, separators and
                // signs included, matches no branch and is dropped, e.g. "a۱-2" gives "12".
                char[] cArr2 = latinDigits;
                if (charAt == cArr2[0]) {
                    StringBuilder sb11 = new StringBuilder();
                    sb11.append(str2);
                    sb11.append(latinDigits[0]);
                    str2 = sb11.toString();
                } else if (charAt == cArr2[1]) {
                    StringBuilder sb12 = new StringBuilder();
                    sb12.append(str2);
                    sb12.append(latinDigits[1]);
                    str2 = sb12.toString();
                } else if (charAt == cArr2[2]) {
                    StringBuilder sb13 = new StringBuilder();
                    sb13.append(str2);
                    sb13.append(latinDigits[2]);
                    str2 = sb13.toString();
                } else if (charAt == cArr2[3]) {
                    StringBuilder sb14 = new StringBuilder();
                    sb14.append(str2);
                    sb14.append(latinDigits[3]);
                    str2 = sb14.toString();
                } else if (charAt == cArr2[4]) {
                    StringBuilder sb15 = new StringBuilder();
                    sb15.append(str2);
                    sb15.append(latinDigits[4]);
                    str2 = sb15.toString();
                } else if (charAt == cArr2[5]) {
                    StringBuilder sb16 = new StringBuilder();
                    sb16.append(str2);
                    sb16.append(latinDigits[5]);
                    str2 = sb16.toString();
                } else if (charAt == cArr2[6]) {
                    StringBuilder sb17 = new StringBuilder();
                    sb17.append(str2);
                    sb17.append(latinDigits[6]);
                    str2 = sb17.toString();
                } else if (charAt == cArr2[7]) {
                    StringBuilder sb18 = new StringBuilder();
                    sb18.append(str2);
                    sb18.append(latinDigits[7]);
                    str2 = sb18.toString();
                } else if (charAt == cArr2[8]) {
                    StringBuilder sb19 = new StringBuilder();
                    sb19.append(str2);
                    sb19.append(latinDigits[8]);
                    str2 = sb19.toString();
                } else if (charAt == cArr2[9]) {
                    StringBuilder sb20 = new StringBuilder();
                    sb20.append(str2);
                    sb20.append(latinDigits[9]);
                    str2 = sb20.toString();
                }
            }
        }
        // Holds only ASCII digits and is "" when the input has none; a minus sign or decimal point
        // is lost.
        return str2;
    }
}
