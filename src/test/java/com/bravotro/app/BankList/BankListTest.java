/*
 * Tests the list of the fund's bank accounts in its two modes. Opened from the home menu, it
 * manages accounts: tapping one marks it active, and its share button sends that account's
 * numbers. Opened for a result from AddDepositsActivity, it hides sharing, and a tap returns the
 * chosen account, which the deposit screen then shows. rows() waits until both rows are bound
 * before either test acts on them.
 */
package com.bravotro.app.BankList;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.app.Deposits.AddDepositsActivity;
import com.bravotro.app.Home.HomeTest;
import com.bravotro.gharzolhasaneh.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import bank.BankSelection;
import start.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankListTest {

    /** The list's row views once the fund's accounts (two, from cb) are shown. */
    private static View[] rows(Activity list) {
        RecyclerView view = list.findViewById(R.id.recyclerView);
        // Both the count and a bound second view holder are awaited, since the holder stays null
        // until its row is laid out.
        assertTrue(AppStart.idleUntil(() -> view.getAdapter().getItemCount() == 2
                && view.findViewHolderForAdapterPosition(1) != null, 10000));
        return new View[] {view.findViewHolderForAdapterPosition(0).itemView, view.findViewHolderForAdapterPosition(1).itemView};
    }

    @Test
    public void manageModeMakesTheTappedAccountActiveAndSharesItsNumbers() throws Exception {
        // Row 1 of the home menu yields the intent that opens this list.
        Intent intent = HomeTest.openMenuRow(HomeTest.signIn(), 1);
        assertEquals(BankListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = AppStart.open(intent);
        View[] rows = rows(list);
        // Tapping the second account makes it the active one.
        rows[1].performClick();
        AppStart.idle(200);
        // Rows are fetched again, because the click may have rebound the list.
        rows = rows(list);
        // Only the active row shows its marker, and the other row's marker is INVISIBLE, which
        // keeps its space.
        assertEquals(View.INVISIBLE, rows[0].findViewById(R.id.transpanert_active).getVisibility());
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.transpanert_active).getVisibility());
        AppStart.screenshot(list);

        rows[1].findViewById(R.id.share).performClick();
        // Sharing starts a chooser that wraps the real send intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser holds the shared intent as EXTRA_INTENT, and the text is in that intent's
        // EXTRA_TEXT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The failure message is the shared text itself.
        assertTrue(text, text.contains("2201234567") && text.contains("6104331234567890") && text.contains("450120000000002201234567"));
    }

    @Test
    public void pickModeFromAddDepositsReturnsTheTappedAccount() throws Exception {
        StubServer.start().reset();
        Activity add = Robolectric.buildActivity(AddDepositsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDepositsActivity.class)).setup().get();
        TextView bank = add.findViewById(R.id.bank_id);
        // The deposit screen first shows a default account loaded from the server.
        assertTrue(AppStart.idleUntil(() -> bank.getText().toString().endsWith("6037991234567890"), 10000));
        add.findViewById(R.id.bank_layout).performClick();
        // Tapping the bank field starts the list for a result.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        Activity list = AppStart.open(pick.intent);
        View[] rows = rows(list);
        // In pick mode the share button is GONE.
        assertEquals(View.GONE, rows[1].findViewById(R.id.share).getVisibility());
        rows[1].performClick();
        // The tap finishes the list at once with RESULT_OK.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        // The result carries a BankSelection under ParamsDataIntent, and the second row is account
        // 2.
        assertEquals("2", ((BankSelection) result.getSerializableExtra("ParamsDataIntent")).getAccountId());
        // The list's result is delivered to the deposit screen through its shadow.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, result);
        AppStart.idle(200);
        // The field now shows the account that was picked.
        assertTrue(bank.getText().toString(), bank.getText().toString().endsWith("6104331234567890"));
    }
}
