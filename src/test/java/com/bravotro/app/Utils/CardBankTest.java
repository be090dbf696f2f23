/*
 * Tests the bank-card form opened with an empty CardData: one validation rule at a time, cursor
 * movement and paste across the four card-number groups, and the list of saved cards above the
 * form. The static helpers fill the form as a member types it, find form views while skipping the
 * saved-card rows that reuse the same ids, open the screen, save a card and read a row's number.
 * The saved-card test depends on real time passing between saves to order the list by last use.
 */
package com.bravotro.app.Utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.gharzolhasaneh.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import model.CardData;
import start.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bank-card screen the withdrawal form opens (request code 1009): its form rules and the saved cards. */
@RunWith(RobolectricTestRunner.class)
public class CardBankTest {
    /** IR27 0170 0000 0010 0324 2000 01 without "IR": passes the mod-97 check. */
    public static final String IBAN = "270170000000100324200001";

    /**
     * Columns are owner, card number, IBAN, account number and the expected toast. Each step fixes
     * the fault of the step before, so every message belongs to the next rule in order.
     */
    @Test
    public void eachRuleOfTheFormShowsItsMessageAndKeepsTheScreen() throws Exception {
        Activity card = open();
        String[][] steps = {
                {"", "", "", "", "نام صاحب حساب را وارد کنید"},
                {"Member One", "", "", "", "شماره کارت، شبا یا شماره حساب را وارد کنید"},
                {"Member One", "603799", "", "", "شماره کارت نادرست است"},
                {"Member One", "", "270170000000100324200002", "", "شماره شبا نادرست است"},
                {"Member One", "", IBAN, "12", "شماره حساب نادرست است"}};
        for (String[] s : steps) {
            // fill writes a fixed owner name, so s[0] is typed afterwards to allow the empty-owner
            // step. "603799" fills card_1 with "6037" and card_2 with "99", leaving the number
            // incomplete. The IBAN in step four differs from IBAN only in its last digit.
            fill(card, s[1], s[2], s[3]);
            ((EditText) card.findViewById(R.id.owner)).setText(s[0]);
            card.findViewById(R.id.continue_).performClick();
            assertEquals(s[4], ShadowToast.getTextOfLatestToast());
        }
        // No failing rule closes the screen.
        assertFalse(card.isFinishing());
    }

    @Test
    public void theCardGroupsMoveTheFocusOnAndBackAndTakeAPasted16DigitNumber() throws Exception {
        Activity card = open();
        EditText first = card.findViewById(R.id.card_1);
        first.setText("6037");
        // Four digits fill a group and move the focus to the next one.
        assertTrue(card.findViewById(R.id.card_2).hasFocus());
        EditText third = card.findViewById(R.id.card_3);
        third.setText("34");
        third.setText("");
        // Emptying a group moves the focus back to the one before it.
        assertTrue(card.findViewById(R.id.card_2).hasFocus());
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("card", "5022291012345678"));
        first.setText("");
        // The first group is emptied first, so the whole 16-digit clip is pasted into a blank
        // field.
        first.onTextContextMenuItem(android.R.id.paste);
        String[] groups = {"5022", "2910", "1234", "5678"};
        int[] ids = {R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4};
        for (int i = 0; i < ids.length; i++) {
            // The pasted number has been cut into four groups of four digits.
            assertEquals(groups[i], ((EditText) card.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void savedCardsAreOfferedLastUsedFirstAndTheirIconDeletesThem() throws Exception {
        // Only saves made with store true go through save_continue, so the second card never
        // reaches the list.
        save("6037991234567890", true);
        save("5022291012345678", false);
        // Keeps the saves more than a second apart, so the last-saved card is clearly the newest.
        Thread.sleep(1100);
        save("6104337812345678", true);
        Activity card = open();
        RecyclerView list = card.findViewById(R.id.recyclerView);
        // Two rows: the 5022 card, saved with continue_ only, is missing.
        assertEquals(2, list.getAdapter().getItemCount());
        // The newest save comes first, shown as four dash-separated groups in Persian digits.
        assertEquals("۶۱۰۴-۳۳۷۸-۱۲۳۴-۵۶۷۸", rowCard(list, 0));
        Thread.sleep(1100);
        // Choosing the older card both returns it and marks it as the last used one, which the
        // reopened list below checks.
        list.getChildAt(1).performClick();
        CardData chosen = (CardData) shadowOf(card).getResultIntent().getSerializableExtra("ParamsDataIntent");
        assertEquals("6037991234567890", chosen.getCardNumber());

        card = open();
        list = card.findViewById(R.id.recyclerView);
        assertEquals("۶۰۳۷-۹۹۱۲-۳۴۵۶-۷۸۹۰", rowCard(list, 0));
        // Each pass deletes the top row through its icon and confirms the dialog, leaving one row
        // and then none.
        for (int left = 1; left >= 0; left--) {
            list.getChildAt(0).findViewById(R.id.selected).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppStart.idle(200);
            assertEquals(left, list.getAdapter().getItemCount());
        }
        // Once the last saved card is gone, the saved-cards section is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.fav_linear).getVisibility());
    }

    /** Fills the form as the member would: owner, the third bank, the card in four groups, IBAN, account. */
    public static void fill(Activity card, String number, String iban, String account) {
        ((EditText) form(card, R.id.owner)).setText("Member One");
        ((Spinner) form(card, R.id.bank)).setSelection(2);
        // Each group takes four characters, with both ends clamped to the length. For "603799":
        // i=0 gives "6037", i=1 gives substring(4, 6) "99", and i=2 and i=3 give "". An empty
        // number leaves all four groups empty.
        int[] ids = {R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form(card, ids[i])).setText(number.substring(Math.min(i * 4, number.length()), Math.min(i * 4 + 4, number.length())));
        }
        ((EditText) form(card, R.id.shaba)).setText(iban);
        ((EditText) form(card, R.id.accountNumber)).setText(account);
    }

    /** A view of the form; the saved-card rows above it use the ids card_1 and shaba too. */
    static View form(Activity card, int id) {
        // The owner field's parent holds the form and the saved-cards section side by side.
        ViewGroup main = (ViewGroup) card.findViewById(R.id.owner).getParent();
        for (int i = 0; i < main.getChildCount(); i++) {
            // The fav_linear child is skipped because its rows reuse card_1 and shaba, which would
            // otherwise be found first. The first match in any other child is returned, and null
            // when none has the id.
            View v = main.getChildAt(i).getId() == R.id.fav_linear ? null : main.getChildAt(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static Activity open() throws Exception {
        // An empty CardData is the same extra the withdrawal form passes.
        return AppStart.open(new Intent(RuntimeEnvironment.getApplication(), CardBankActivity.class)
                .putExtra("ParamsDataIntent", new CardData()));
    }

    static void save(String number, boolean store) throws Exception {
        Activity card = open();
        fill(card, number, IBAN, "0100324200001");
        // store chooses between the save-and-continue button and the plain one; a valid card
        // finishes the screen either way.
        card.findViewById(store ? R.id.save_continue : R.id.continue_).performClick();
        assertTrue(card.isFinishing());
    }

    static String rowCard(RecyclerView list, int row) {
        // The first group's view in a saved row holds the whole formatted number.
        return ((android.widget.TextView) list.getChildAt(row).findViewById(R.id.card_1)).getText().toString();
    }
}
