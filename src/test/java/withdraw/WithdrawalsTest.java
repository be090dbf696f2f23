/*
 * Drives the withdrawals page of HomeActivity end to end: each test signs in afresh, finds the
 * page's view among the home screen's fragments, and taps through the screens it opens. Screens
 * started for a result are opened with child and their results are handed back by hand with back
 * or pick, because Robolectric does not deliver them itself. The stub server answers the app's
 * requests, so the tests wait with AppStart.idleUntil for lists, toasts and finished screens.
 * Calls on one screen must follow the order the app needs: amount, file, image, card and signature
 * before the submit button.
 */
package withdraw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravotro.app.Home.HomeTest;
import com.bravotro.app.Utils.CardBankTest;
import com.bravotro.app.Withdrawals.AddWithdrawalsActivity;
import com.bravotro.app.prefs.Prefs;
import com.bravotro.gharzolhasaneh.android.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import start.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The withdrawals page of HomeActivity: the list, adding (card, file, image, signature), the details,
 * cancelling, refreshing. The card screen's own rules, and its saved cards offered next time: CardBankTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalsTest {

    @Test
    public void aWithdrawalWithANewSavedCardAFileAnImageAndASignatureIsListedAndShownInFull() throws Exception {
        Activity home = HomeTest.signIn();
        View page = page(home);
        // The empty-list marker must show first, which proves the first load finished before
        // anything is added.
        assertTrue(AppStart.idleUntil(() -> page.findViewById(R.id.is_empty).getVisibility() == View.VISIBLE, 10000));
        Activity add = child(home, page.findViewById(R.id.add));
        ((EditText) add.findViewById(R.id.amount)).setText("2500000");
        // The amount is also spelt out in Persian words inside parentheses; here 2500000 reads as
        // two million five hundred thousand rials.
        assertEquals("(دو میلیون و پانصد هزار ریال )", AppStart.text(add, R.id.amount_word));
        File file = File.createTempFile("receipt", ".pdf");
        // The content starts with a PDF header, so the picked file looks like a PDF.
        Files.write(file.toPath(), "%PDF-1.4 receipt".getBytes());
        pick(add, R.id.file_layout, file);
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 20 by 20 bitmap is written as PNG to serve as the picked image.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(add, R.id.image_layout, photo);
        Activity card = child(add, add.findViewById(R.id.card_layout));
        // Fills the card screen with a card number, the shared IBAN constant and a third value,
        // then saves it with save_continue rather than the continue_ button the other tests use.
        CardBankTest.fill(card, "6037991234567890", CardBankTest.IBAN, "0100324200001");
        card.findViewById(R.id.save_continue).performClick();
        back(add, card);
        Activity sign = child(add, add.findViewById(R.id.sign_image_view));
        draw(sign.findViewById(R.id.sign_image_view_draw));
        sign.findViewById(R.id.save).performClick();
        back(add, sign);
        add.findViewById(R.id.login).performClick();
        // The add screen finishes only after the submission succeeds, so this wait covers the
        // whole network round trip.
        assertTrue(AppStart.idleUntil(add::isFinishing, 10000));
        back(home, add);
        assertEquals("عملیات با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        // The row's views exist only once the list has reloaded after the add screen returned.
        assertTrue(AppStart.idleUntil(() -> page.findViewById(R.id.state) != null, 10000));
        assertEquals("در انتظار بررسی", AppStart.text(page, R.id.state));
        assertEquals("2500000", AppStart.text(page, R.id.price));
        assertEquals(View.GONE, page.findViewById(R.id.is_empty).getVisibility());

        page.findViewById(R.id.more).performClick();
        // The details screen is started with a plain startActivity, so it is taken from the
        // application's started activities rather than through child.
        Activity view = AppStart.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The details load asynchronously; until then the card number field is empty.
        assertTrue(AppStart.idleUntil(() -> !AppStart.text(view, R.id.cart_number).isEmpty(), 10000));
        assertEquals("6037991234567890", AppStart.text(view, R.id.cart_number));
        assertEquals("Member One", AppStart.text(view, R.id.cart_name));
        assertEquals("سپه", AppStart.text(view, R.id.bank));
        // The details screen shows the IBAN with "IR" put in front of the value typed on the card
        // screen.
        assertEquals("IR" + CardBankTest.IBAN, AppStart.text(view, R.id.shaba));
        assertEquals(View.GONE, view.findViewById(R.id.account_number_layout).getVisibility());
        assertNotNull(((ImageView) view.findViewById(R.id.sign_image_view)).getDrawable());
        assertNotNull(((ImageView) view.findViewById(R.id.image_view)).getDrawable());
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_layout).getVisibility());
    }

    @Test
    public void theSignModeHidesOrRequiresTheSignatureAndAnEmptyAmountOrNoCardIsRefused() throws Exception {
        Activity home = HomeTest.signIn();
        // The screen reads this preference when it is created, so each setting needs a newly
        // opened AddWithdrawalsActivity; with "0" the signature layout is hidden.
        new Prefs().putString(home, "keySignRequirementType", "0");
        Activity hidden = AppStart.open(new Intent(home, AddWithdrawalsActivity.class));
        assertEquals(View.GONE, hidden.findViewById(R.id.sign_image_layout).getVisibility());

        // With "2" the signature layout shows and, as later asserted, a missing signature blocks
        // the submission.
        new Prefs().putString(home, "keySignRequirementType", "2");
        Activity add = AppStart.open(new Intent(home, AddWithdrawalsActivity.class));
        assertEquals(View.VISIBLE, add.findViewById(R.id.sign_image_layout).getVisibility());
        // The checks run in order: an empty amount is refused first ("enter the amount"), then a
        // missing destination account.
        add.findViewById(R.id.login).performClick();
        assertEquals("مبلغ را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.amount)).setText("1000");
        add.findViewById(R.id.login).performClick();
        assertEquals("اطلاعات حساب مقصد را وارد کنید", ShadowToast.getTextOfLatestToast());
        Activity card = child(add, add.findViewById(R.id.card_layout));
        // Only a card number is given; the IBAN and the third field stay empty, which is enough to
        // pass the account check.
        CardBankTest.fill(card, "6037991234567890", "", "");
        card.findViewById(R.id.continue_).performClick();
        back(add, card);
        add.findViewById(R.id.login).performClick();
        assertEquals("امضای خود را ثبت کنید", ShadowToast.getTextOfLatestToast());

        Activity sign = child(add, add.findViewById(R.id.sign_image_view));
        View pad = sign.findViewById(R.id.sign_image_view_draw);
        draw(pad);
        // Clearing the pad after drawing leaves nothing to save, so save shows the "sign first"
        // toast and the signing screen stays open.
        sign.findViewById(R.id.clear).performClick();
        sign.findViewById(R.id.save).performClick();
        assertEquals("ابتدا امضا کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
        draw(pad);
        sign.findViewById(R.id.save).performClick();
        back(add, sign);
        // The hint is hidden once a saved signature comes back to the add screen.
        assertEquals(View.GONE, add.findViewById(R.id.sign_image_view_hint).getVisibility());
        // Removing the signature on the add screen makes the next submission fail with the same
        // missing-signature toast.
        add.findViewById(R.id.sign_clear).performClick();
        add.findViewById(R.id.login).performClick();
        assertEquals("امضای خود را ثبت کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aRefusalShowsTheServersMessageThenCancellingUpdatesTheRowAndARefreshReloadsIt() throws Exception {
        Activity home = HomeTest.signIn();
        View page = page(home);
        Activity add = child(home, page.findViewById(R.id.add));
        ((EditText) add.findViewById(R.id.amount)).setText("0");
        Activity card = child(add, add.findViewById(R.id.card_layout));
        CardBankTest.fill(card, "6037991234567890", "", "");
        card.findViewById(R.id.continue_).performClick();
        back(add, card);
        add.findViewById(R.id.login).performClick();
        assertTrue(AppStart.idleUntil(() -> "مبلغ برداشت نادرست است".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ((EditText) add.findViewById(R.id.amount)).setText("1000");
        // Added, but its code request gets no answer: the next press asks for the code again
        // and adds no second withdrawal.
        StubServer server = StubServer.start();
        // The submission is made while requests named "gs" get no answer, so the network error
        // toast appears; answering again lets the next press finish the screen.
        server.unanswered("gs", true);
        add.findViewById(R.id.login).performClick();
        String noAnswer = add.getString(R.string.networkError);
        assertTrue(AppStart.idleUntil(() -> noAnswer.equals(ShadowToast.getTextOfLatestToast()), 10000));
        server.unanswered("gs", false);
        add.findViewById(R.id.login).performClick();
        assertTrue(AppStart.idleUntil(add::isFinishing, 10000));
        assertEquals(2, server.calls("gu")); // the refused one and the added one
        back(home, add);
        assertTrue(AppStart.idleUntil(() -> page.findViewById(R.id.cancel) != null, 10000));
        // A pending row shows its cancel title in the error colour.
        assertEquals(home.getColor(R.color.colorError), ((TextView) page.findViewById(R.id.cancel_title)).getCurrentTextColor());

        // Cancelling asks for confirmation first; the positive button sends the cancel.
        page.findViewById(R.id.cancel).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.idleUntil(() -> "لغو شده".equals(AppStart.text(page, R.id.state)), 10000));
        // After cancelling, the row's state reads "cancelled" and its card background turns to the
        // error background colour.
        assertEquals(home.getColor(R.color.colorBackgroundError), ((ColorDrawable) page.findViewById(R.id.back_card).getBackground()).getColor());
        // A second tap on cancel opens no new dialog, so the latest dialog is still the first one.
        page.findViewById(R.id.cancel).performClick();
        assertTrue(ShadowDialog.getLatestDialog() == ask);

        // Changes the state of code 100001 directly on the stub server, outside the app, so only a
        // reload can show it.
        HttpURLConnection office = (HttpURLConnection) new URL(StubServer.BASE_URL + "admin/state").openConnection();
        office.setDoOutput(true);
        office.getOutputStream().write("{\"Code\":\"100001\",\"State\":6}".getBytes());
        assertEquals(200, office.getResponseCode());
        ((SwipeRefreshLayout.OnRefreshListener) ((ViewGroup) page.findViewById(R.id.data_view)).getChildAt(0)).onRefresh();
        assertTrue(AppStart.idleUntil(() -> "انجام شده".equals(AppStart.text(page, R.id.state)), 10000));
        assertEquals(home.getColor(R.color.colorBackgroundSuccess), ((ColorDrawable) page.findViewById(R.id.back_card).getBackground()).getColor());
    }

    /**
     * Returns the view of the first WithdrawalsFragment attached to the home screen, failing the
     * test if none is.
     */
    static View page(Activity home) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof WithdrawalsFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no withdrawals page");
    }

    /** Taps the button and opens the screen it starts for a result. */
    static Activity child(Activity caller, View button) throws Exception {
        // Only launches made with startActivityForResult are found here; the result later goes
        // back through back.
        button.performClick();
        return AppStart.open(shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    /** Taps the picker's button and answers it with the file. */
    static void pick(Activity add, int button, File file) {
        add.findViewById(button).performClick();
        // The picker itself is never opened: the caller directly receives RESULT_OK with the
        // file's Uri as the data of the result.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void back(Activity caller, Activity done) {
        // The result is read only from a screen that has called finish, so a screen still open
        // fails here instead of passing on a default result.
        assertTrue(done.isFinishing());
        // The finished screen's own intent is passed as the request, which lets Robolectric match
        // it to the caller's pending startActivityForResult.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static void draw(View pad) {
        // Sends down, move and up with the same timestamp, one stroke from (10,10) to (60,40),
        // enough for the pad to hold a drawing.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 40, 0));
    }
}
