/*
 * Drives the deposits page of a signed-in HomeActivity under Robolectric against a local stub
 * server. The tests seed requests through HTTP calls to the same server the app uses, then tap
 * views, answer started activities with faked results and read the list rows and the details
 * screen. openDepositsPage must run first in each test, since it resets the server, signs in and
 * fills the home and page fields that the grid, list and row helpers read. The helpers call the
 * server with the current session token, so seeded data belongs to the signed-in member.
 */
package com.bravotro.app.Deposits;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.app.Home.HomeActivity;
import com.bravotro.gharzolhasaneh.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import app.deposits.home.DepositsFragment;
import app.grid.GridRefreshLayout;
import bank.BankSelection;
import datepicker.ChosenDate;
import model.DepositParams;
import session.AppSession;
import start.AppStart;
import stubserver.StubServer;
import util.NumberToWords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The deposits page of HomeActivity: adding, the list, cancelling and the details screen. */
@RunWith(RobolectricTestRunner.class)
public class DepositsTest {

    /**
     * Set by openDepositsPage; its shadow records the add screen started for a result, whose
     * intent is later answered to trigger the list reload.
     */
    private FragmentActivity home;
    /**
     * The DepositsFragment found among home's fragments; null until openDepositsPage has run, and
     * grid, list and row all read it.
     */
    private DepositsFragment page;

    @Test
    public void aDepositAddedWithAnImageAndAFileAppearsInTheList() throws Exception {
        openDepositsPage();
        // A freshly reset server holds no deposits, so the empty-state view shows before anything
        // is added.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.is_empty).getVisibility());
        page.getView().findViewById(R.id.add).performClick();
        Intent addIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity add = AppStart.open(addIntent);
        ShadowActivity form = shadowOf(add);

        // Submitting with no amount is refused locally with a toast, before any picker has been
        // used.
        add.findViewById(R.id.login).performClick();
        assertEquals(add.getString(R.string.massagePriceIsEmpty), ShadowToast.getTextOfLatestToast());

        // date and time: now by default, handed to their pickers, replaced by their answers
        add.findViewById(R.id.date).performClick();
        Intent date = form.getNextStartedActivityForResult().intent;
        ChosenDate shown = (ChosenDate) date.getSerializableExtra("ParamsDataIntent");
        // The field text must equal the date the picker was handed, zero-padded as yyyy/MM/dd,
        // which ties the default display to what the picker receives.
        assertEquals(String.format("%04d/%02d/%02d", shown.getYear(), shown.getMonth(), shown.getDay()), AppStart.text(add, R.id.date));
        // The picked 1405/10/01 is what the list row later shows together with the 08:15 time.
        form.receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("ParamsDataIntent", new ChosenDate(1405, 10, 1, 0)));
        add.findViewById(R.id.time).performClick();
        Intent time = form.getNextStartedActivityForResult().intent;
        assertEquals(AppStart.text(add, R.id.time), time.getStringExtra("ParamsDataIntent"));
        form.receiveResult(time, Activity.RESULT_OK, new Intent().putExtra("ParamsDataIntent", "08:15"));

        // the active bank account by default, another one picked from the list
        assertEquals("ملی-6037991234567890", AppStart.text(add, R.id.bank_id));
        add.findViewById(R.id.bank_layout).performClick();
        Intent banks = form.getNextStartedActivityForResult().intent;
        assertTrue(((BankSelection) banks.getSerializableExtra("ParamsDataIntent")).isSelecting());
        // Answering with account id 2 swaps the displayed bank, and the same id is later checked
        // as transactionBank of the stored request.
        form.receiveResult(banks, Activity.RESULT_OK, new Intent().putExtra("ParamsDataIntent", new BankSelection("2", false)));
        assertEquals("ملت-6104331234567890", AppStart.text(add, R.id.bank_id));

        add.findViewById(R.id.image_layout).performClick();
        // The content resolver serves the 40x30 PNG built by png(), so a width of 40 shows the
        // picked image was decoded and displayed.
        form.receiveResult(form.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked("receipt.png", png())));
        assertEquals(40, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.image_view)).getDrawable()).getBitmap().getWidth());
        add.findViewById(R.id.file_layout).performClick();
        // The picked PDF is uploaded on submit; the stored request's fileUrl starting with files/
        // confirms it.
        form.receiveResult(form.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked("slip.pdf", "%PDF slip".getBytes())));

        // a refused amount shows the server's message; the next submit sends again
        ((TextView) add.findViewById(R.id.amount)).setText("0");
        add.findViewById(R.id.login).performClick();
        // An amount of 0 reaches the server, which answers with a refusal message; the screen
        // stays open, so the same form is sent again below.
        assertTrue(AppStart.idleUntil(() -> "مبلغ واریزی نادرست است".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ((TextView) add.findViewById(R.id.amount)).setText("1500000");
        ((TextView) add.findViewById(R.id.description)).setText("قسط دی");
        AppStart.screenshot(add);
        // The words field follows the typed amount and is checked against the same NumberToWords
        // conversion of 1500000.
        assertTrue(AppStart.text(add, R.id.amount_word).contains(NumberToWords.toWords("1500000")));
        add.findViewById(R.id.login).performClick();
        assertTrue(AppStart.idleUntil(add::isFinishing, 10000));
        // A successful submit finishes the add screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, form.getResultCode());

        // Robolectric does not deliver the add screen's result to home by itself, so it is handed
        // over here; this is what shows the success toast and reloads the list.
        shadowOf(home).receiveResult(addIntent, Activity.RESULT_OK, null);
        assertEquals(add.getString(R.string.messageSuccess), ShadowToast.getTextOfLatestToast());
        View row = row(0);
        assertEquals("1500000", AppStart.text(row, R.id.price));
        assertEquals("در انتظار بررسی", AppStart.text(row, R.id.state));
        assertEquals("1405/10/01 - 08:15", AppStart.text(row, R.id.date_request));
        assertEquals(View.GONE, page.getView().findViewById(R.id.is_empty).getVisibility());
        // Reads back, by the code shown in the row, what the app actually sent; gp answers with an
        // array whose first element is that request.
        JsonObject sent = value(call("gp?code=" + AppStart.text(row, R.id.code_request), null)).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(sent.get("fileUrl").getAsString().startsWith("files/"));
        assertEquals("2", sent.get("transactionBank").getAsString());
        assertEquals("قسط دی", sent.get("description").getAsString());
        // The picked PNG is stored as a JPEG data URI, so the app re-encodes the image before
        // sending it.
        assertTrue(sent.get("image").getAsString().startsWith("data:image/jpeg;base64,"));
    }

    @Test
    public void theListPagesRefreshesFromPageOneAndCancelsOnlyAWaitingRequest() throws Exception {
        openDepositsPage();
        // Seeds 55 requests numbered up to 100055, so row 0 is the newest and the rows count down
        // from it.
        for (int i = 0; i < 55; i++) deposit("1000", "");
        call("gs?code=100055", null); // the newest waits (3); 100054 stays unverified (1)
        call("gs?code=100053", null);
        // Row 3 (100052) is moved by the back office to state 6, which the row later shows with
        // the success background.
        call("admin/state", "{\"Code\":\"100052\",\"State\":6}");
        refresh();
        // One page holds 50 rows; scrolling to the last row fetches page 2 with the remaining 5,
        // and another pull-down drops back to page 1 only.
        assertEquals(50, list().getAdapter().getItemCount());
        list().scrollToPosition(49);
        assertTrue(AppStart.idleUntil(() -> list().getAdapter().getItemCount() == 55, 10000));
        refresh();
        assertEquals(50, list().getAdapter().getItemCount());

        // The cancel icon is red for the waiting request in row 0 and gray for the unverified one
        // in row 1.
        assertEquals(color(R.color.colorError), cancelColor(row(0)));
        assertEquals(color(R.color.colorGrayTransparent), cancelColor(row(1)));
        assertEquals(color(R.color.colorBackgroundSuccess), background(row(3)));
        // Keeping the latest dialog proves that a tap on the gray icon opens no confirmation.
        Object shown = ShadowDialog.getLatestDialog();
        row(1).findViewById(R.id.cancel).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());

        row(0).findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the row shows the cancelled state once the server accepts, its card
        // turns to the error background and its icon goes gray.
        assertTrue(AppStart.idleUntil(() -> "لغو شده".equals(AppStart.text(row(0), R.id.state)), 10000));
        assertEquals(color(R.color.colorBackgroundError), background(row(0)));
        assertEquals(color(R.color.colorGrayTransparent), cancelColor(row(0)));

        call("admin/state", "{\"Code\":\"100053\",\"State\":6}"); // done meanwhile: the server refuses
        // Row 2 (100053) still shows as waiting, so its cancel icon offers the dialog, but the
        // server now refuses; the row keeps its state and only a toast reports it.
        row(2).findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.idleUntil(() -> "این درخواست قابل لغو نیست".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("در انتظار بررسی", AppStart.text(row(2), R.id.state));
    }

    @Test
    public void anOpenedDepositShowsItsFieldsAndItsResponseFileDownloadsToDisk() throws Exception {
        openDepositsPage();
        // Uploads the slip first; cu answers with the stored path, which becomes the deposit's
        // File and is later expected in the opened link.
        String slip = value(call("cu", "{\"File\":\"" + b64("%PDF slip".getBytes()) + "\",\"Extension\":\"pdf\"}")).getAsString();
        deposit("2500000", ",\"Description\":\"قسط آذر\",\"Image\":\"data:image/png;base64," + b64(png()) + "\",\"File\":\"" + slip + "\"");
        byte[] answer = "%PDF answer".getBytes();
        // Attaches one response file to 100001; both downloads below fetch it.
        call("admin/state", "{\"Code\":\"100001\",\"State\":6,\"ResponseFiles\":[{\"File\":\"" + b64(answer) + "\",\"Extension\":\"pdf\"}]}");
        page.getView().findViewById(R.id.add).performClick(); // the add screen stores the fund's accounts
        AppStart.open(shadowOf(home).getNextStartedActivityForResult().intent).finish();
        refresh();
        row(0).findViewById(R.id.more).performClick();
        // The details screen is started with a plain startActivity, so its intent is read from the
        // application's shadow.
        Activity view = AppStart.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppStart.idleUntil(() -> "100001".equals(AppStart.text(view, R.id.code)), 10000));
        assertEquals("1405/09/20 - 10:00", AppStart.text(view, R.id.date_request));
        assertEquals("2500000", AppStart.text(view, R.id.price));
        assertEquals("انجام شده", AppStart.text(view, R.id.state));
        assertEquals("قسط آذر", AppStart.text(view, R.id.description));
        assertEquals("ملی-0101234567001", AppStart.text(view, R.id.transaction_bank));
        assertEquals(View.GONE, view.findViewById(R.id.edit_description_layout).getVisibility());
        // The 40x30 PNG sent inline is what the details screen shows, so its height is 30.
        assertEquals(30, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.image_view)).getDrawable()).getBitmap().getHeight());

        String base = view.getString(R.string.base_url), token = "?access_token=" + AppSession.tokenHolder.getToken();
        view.findViewById(R.id.file_layout).performClick();
        // Tapping the file opens base_url plus the stored path, with the session token as a query
        // parameter.
        assertEquals(base + slip + token, shadowOf(view).getNextStartedActivity().getDataString());

        view.findViewById(R.id.file_download).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(view).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests, so the grant is recorded and the
        // callback replayed with the request's own code; only then does the download start and the
        // toast show.
        view.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(view.getString(R.string.messageStartDownload), ShadowToast.getTextOfLatestToast());
        File saved = download(0, base);
        // The first download is named after the request code in the yaran folder; the second, from
        // download-all, gets a -1 suffix.
        assertTrue(saved.getPath().endsWith("/Download/yaran/100001.pdf"));
        assertArrayEquals(answer, Files.readAllBytes(saved.toPath()));
        view.findViewById(R.id.file_download_all).performClick();
        assertTrue(download(1, base).getPath().endsWith("/Download/yaran/100001-1.pdf"));

        // A code the server does not know closes the details screen with a not-found toast.
        Activity unknown = AppStart.open(new Intent(view, ViewDepositsActivity.class).putExtra("ParamsDataIntent", new DepositParams("999")));
        assertTrue(AppStart.idleUntil(unknown::isFinishing, 10000));
        assertEquals("درخواست یافت نشد", ShadowToast.getTextOfLatestToast());
        AppStart.screenshot(view);
    }

    /** Resets the stub server, signs the member in and opens the deposits page of HomeActivity. */
    private void openDepositsPage() throws Exception {
        // Same reset as HomeTest.signIn: cleared server data, an empty token and a zero
        // lastActiveTime, so nothing from earlier tests carries over.
        StubServer.start().reset();
        AppSession.tokenHolder.setToken("");
        HomeActivity.lastActiveTime = 0;
        home = (FragmentActivity) AppStart.signIn();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_deposits);
        // Lets the pager settle on the deposits page so its fragment is attached before the search
        // below.
        AppStart.idle(300);
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            // If several match, the last one wins; if none does, page stays null and the helpers
            // fail.
            if (f instanceof DepositsFragment) page = (DepositsFragment) f;
        }
    }

    private GridRefreshLayout grid() {
        // The grid is taken as the last child of the fragment's dataView.
        return (GridRefreshLayout) page.dataView.getChildAt(page.dataView.getChildCount() - 1);
    }

    private RecyclerView list() {
        return grid().getRecyclerView();
    }

    /** Pulls the list down and waits for page 1. */
    private void refresh() {
        grid().onRefresh();
        // Ends once page 1 has items and row 0 is bound; after 10 seconds it gives up without
        // failing, since the result is ignored.
        AppStart.idleUntil(() -> list().getAdapter().getItemCount() > 0 && row(0) != null, 10000);
    }

    private View row(int position) {
        // Scrolling and then idling 150 ms lets the RecyclerView bind the holder; a position that
        // is still not laid out gives null.
        list().scrollToPosition(position);
        AppStart.idle(150);
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static int cancelColor(View row) {
        return ((TextView) row.findViewById(R.id.cancel_icon)).getCurrentTextColor();
    }

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.back_card).getBackground()).getColor();
    }

    /** Plays the system download service for request n: fetches its address into its destination. */
    private static File download(long n, String base) throws Exception {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // n is the id the shadow gave the request; the tests pass 0 for the first download and 1
        // for the second.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(n));
        File file = new File(request.getDestination().getPath());
        // Files.write needs the destination folder to exist.
        file.getParentFile().mkdirs();
        // R.string.base_url names the default port; this run's stub server may listen elsewhere.
        try (InputStream in = new URL(request.getUri().toString().replace(base, StubServer.BASE_URL)).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return file;
    }

    private static void deposit(String price, String more) throws Exception {
        // Every seeded request has the same date, time and account 1; more is pasted raw into the
        // JSON and must begin with a comma, e.g. ,"Description":"x".
        call("gr", "{\"Date\":\"1405/09/20\",\"Time\":\"10:00\",\"Price\":\"" + price + "\",\"BankAccountId\":\"1\"" + more + "}");
    }

    /** Sets up data as the member (or the back office) through the stub server; GET without a body. */
    private static String call(String path, String body) throws Exception {
        // With a body the connection sends output and so becomes a POST; with null it stays a GET.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE_URL + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + AppSession.tokenHolder.getToken());
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, so a refused seeding call fails the test at
        // once.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The "response.value" of a stub server answer. */
    private static JsonElement value(String answer) {
        // Expects {"response":{"value":...}}; value is an array for gp and a string for cu in
        // these tests.
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("response").get("value");
    }

    /** A document the gallery or the file picker hands back. */
    private static Uri picked(String name, byte[] data) {
        Uri uri = Uri.parse("content://picker/" + name);
        // Registers the bytes with the shadow content resolver so the app can open the Uri as if a
        // picker returned it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data));
        return uri;
    }

    private static byte[] png() {
        Bitmap receipt = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40x30 bitmap in one solid color; the tests check its width of 40 and height of 30
        // after the app decodes it.
        receipt.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        receipt.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
