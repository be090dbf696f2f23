/*
 * Tests the home screen's chat page against the stub server: sending and deleting the member's
 * messages, fund replies that arrive through the message broker and the service listening to it,
 * and uploading a picked file and opening its link. openChat() must run first in each test,
 * because it fills home, chat and list. After that, row() and waitForToast() wait on the UI, while
 * call() and serverChats() read and change the server side directly with the member's token from
 * AppSession. Row gravity and colors tell the member's messages from the fund's and show whether
 * they have been seen.
 */
package chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravotro.app.Home.HomeActivity;
import com.bravotro.base.Service.MqttMessageService;
import com.bravotro.gharzolhasaneh.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.chat.ChatMessage;
import app.pager.MainPagerAdapter;
import session.AppSession;
import start.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat page of HomeActivity (ChatFragment) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Set by openChat(), and all three are null until then.
     */
    private Activity home;
    private ChatFragment chat;
    private RecyclerView list;

    /** Signs in, opens the chat tab and waits for the first (empty) list. */
    private void openChat() throws Exception {
        StubServer.start().reset();
        // The token is cleared before sign-in, so call() later sends the one issued by this
        // sign-in.
        AppSession.tokenHolder.setToken("");
        HomeActivity.lastActiveTime = 0;
        home = AppStart.signIn();
        ViewPager pager = home.findViewById(R.id.pager);
        // The chat fragment is taken from the pager adapter, and then its tab is selected through
        // the bottom bar.
        chat = ((MainPagerAdapter) pager.getAdapter()).findChatFragment();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_user);
        list = chat.getView().findViewById(R.id.recyclerView);
        // Waiting for dataView keeps later row counts from racing the first list load.
        assertTrue(AppStart.idleUntil(() -> chat.dataView.getVisibility() == View.VISIBLE, 10000));
    }

    private ChatAdapter adapter() {
        return (ChatAdapter) list.getAdapter();
    }

    /** Waits until the list shows n rows; returns the view of the row at position. */
    private View row(int n, int position) {
        // The failure message carries the row count that was reached.
        assertTrue("rows: " + adapter().getItemCount(), AppStart.idleUntil(() -> adapter().getItemCount() == n, 10000));
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, so this extra
        // idle lets the list bind them after the count changes.
        AppStart.idle(300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int horizontalGravity(View row) {
        // The mask keeps START or END and drops the vertical bits, so START | CENTER_VERTICAL
        // yields START.
        return ((LinearLayout) row).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private void waitForToast(int id) {
        String expected = home.getString(id);
        // On failure, the message shows the last toast that was seen.
        assertTrue(ShadowToast.getTextOfLatestToast(),
                AppStart.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Clearing toasts keeps a later wait from matching this one.
        ShadowToast.reset();
    }

    /** A call to the stub server as the fund's back office or as the member. */
    private static JsonObject call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE_URL + path).openConnection();
        // The token is read at call time, so the current one is sent after a sign-in or a renewal.
        c.setRequestProperty("Authorization", "Bearer " + AppSession.tokenHolder.getToken());
        c.setRequestProperty("Content-Type", "application/json");
        // With a body, the connection writes output and is therefore sent as a POST. Without one,
        // it stays a GET.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A response outside the 2xx range makes getInputStream throw, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static JsonArray serverChats() throws Exception {
        // Up to 200 chats, newest first, taken from response.value.chatList.
        return call("cx?PageSize=200&OrderByType=DESC", null).getAsJsonObject("response")
                .getAsJsonObject("value").getAsJsonArray("chatList");
    }

    @Test
    public void sentMessageAppearsAsOwnRowAndDeletedOneDisappears() throws Exception {
        openChat();
        EditText input = chat.getView().findViewById(R.id.text);
        View send = chat.getView().findViewById(R.id.send);

        // Text made only of spaces counts as no text, giving a toast and nothing on the server.
        input.setText("   ");
        send.performClick();
        waitForToast(R.string.massagErrorTextEnter);
        assertEquals(0, serverChats().size());

        // Surrounding spaces are trimmed before sending, as the title check below shows.
        input.setText(" سلام صندوق ");
        send.performClick();
        waitForToast(R.string.messageSuccess);
        View mine = row(1, 0);
        assertEquals("سلام صندوق", text(mine, R.id.title));
        assertEquals("", input.getText().toString());
        // The member's own message sits at the start of the row, and fund messages sit at the end.
        assertEquals(Gravity.START, horizontalGravity(mine));
        // An own message not yet seen can still be deleted and shows the gray seen mark.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.trash).getVisibility());
        assertEquals(home.getColor(R.color.colorGray), ((TextView) mine.findViewById(R.id.seen)).getCurrentTextColor());

        // A refused delete leaves the message; the confirmed one removes it.
        mine.findViewById(R.id.trash).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog text is read from the platform's message view id.
        assertEquals(home.getString(R.string.string_delete_massage_question),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button refuses, so the server still holds one chat afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(500);
        assertEquals(1, serverChats().size());

        // An expired token is renewed once and the delete sent again.
        call("admin/expire", "{}");
        // A long press opens the same delete question as the trash icon.
        mine.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.messageSuccess);
        // The row leaves the list, and the server then has no chats left.
        assertTrue(AppStart.idleUntil(() -> adapter().getItemCount() == 0, 10000));
        assertEquals(0, serverChats().size());
    }

    @Test
    public void fundMessageCountsABadgeThenAppearsAndIsReportedSeen() throws Exception {
        openChat();
        EditText input = chat.getView().findViewById(R.id.text);
        input.setText("درخواست وام");
        chat.getView().findViewById(R.id.send).performClick();
        waitForToast(R.string.messageSuccess);
        // Waits for the row of the sent message before the fund replies.
        row(1, 0);

        // The broker's notice reaches HomeActivity through MqttMessageService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(MqttMessageService.class, started).create().startCommand(0, 1);
        try (Connection broker = new ConnectionFactory().newConnection()) {
            // The member's queue (userMessageId 42 in fund.json) has its consumer.
            assertTrue(AppStart.idleUntil(() -> {
                try (Channel channel = broker.createChannel()) {
                    return channel.queueDeclarePassive("customer_chat_42").getConsumerCount() > 0;
                } catch (Exception e) {
                    // queueDeclarePassive throws while the queue does not exist, which counts here
                    // as not ready yet.
                    return false;
                }
            }, 15000));
        }
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        // Moving off the chat page makes the next notice count towards a badge instead of
        // reloading the list.
        nav.setSelectedItemId(R.id.navigation_other);

        JsonObject body = new JsonObject();
        body.addProperty("Content", "پاسخ صندوق");
        // admin/chat adds a fund message as the back office.
        call("admin/chat", body.toString());
        // getPendingReload counts the notices that arrived while the chat page was not shown.
        assertTrue(AppStart.idleUntil(() -> chat.getPendingReload() == 1, 15000));
        TextView badge = nav.findViewById(R.id.badge_text_view);
        // The badge shows the count in Persian digits, here one.
        assertEquals("۱", badge.getText().toString());

        nav.setSelectedItemId(R.id.navigation_user);
        // Returning to the chat page removes the badge view.
        assertNull(nav.findViewById(R.id.badge_text_view));
        // Newest first, so the fund's reply is at position 0.
        View fund = row(2, 0);
        assertEquals("پاسخ صندوق", text(fund, R.id.title));
        assertEquals(Gravity.END, horizontalGravity(fund));
        View mine = row(2, 1);
        // The member's message is now marked seen in the success color and can no longer be
        // deleted.
        assertEquals(home.getColor(R.color.colorSuccess), ((TextView) mine.findViewById(R.id.seen)).getCurrentTextColor());
        assertEquals(View.GONE, mine.findViewById(R.id.trash).getVisibility());

        // One second after the list shows, the fund's message is reported seen.
        assertTrue(AppStart.idleUntil(() -> {
            try {
                // The newest chat, the fund's reply, must be marked seen on the server.
                return serverChats().get(0).getAsJsonObject().get("isSeen").getAsBoolean();
            } catch (Exception e) {
                return false;
            }
        }, 10000));

        // On the chat page a new notice reloads the list instead.
        body.addProperty("Content", "پیام دوم");
        // This time the chat page is showing, so the notice reloads the list to three rows.
        call("admin/chat", body.toString());
        assertEquals("پیام دوم", text(row(3, 0), R.id.title));
    }

    @Test
    public void pickedFileIsUploadedAndItsRelativeLinkOpensWithBaseUrlAndToken() throws Exception {
        openChat();

        // A file that cannot be read shows the data error.
        chat.pickFile();
        // pickFile() starts an activity for a result, and that intent is answered through the
        // shadow.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A URI to a file that does not exist cannot be read, so the data error toast appears.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("target/no-such-file"))));
        waitForToast(R.string.massageErrorData);

        File file = File.createTempFile("chat", ".pdf");
        // Three bytes are enough, because only the upload and the resulting row are checked.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        chat.pickFile();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        waitForToast(R.string.messageFileSuccess);

        // The uploaded file's row shows a fixed caption instead of its content, plus a file icon.
        View row = row(1, 0);
        assertEquals(home.getString(R.string.string_chat_file), text(row, R.id.title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.file).getVisibility());
        ChatMessage message = adapter().getMessages().get(0);
        // The stored content is a relative path, not a full URL.
        assertFalse(message.getContent().startsWith("http"));

        row.performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The opened address is base_url, then the relative content, then the current token as
        // access_token.
        assertEquals(home.getString(R.string.base_url) + message.getContent() + "?access_token="
                + AppSession.tokenHolder.getToken(), view.getDataString());

        // A long press asks to delete it, and letting go does not open the file as well.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Touch events are dispatched by hand so that the press lasts longer than the long-press
        // timeout before it ends.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Waiting 300 ms beyond the timeout lets the long press fire while the finger is still
        // down.
        AppStart.idle(ViewConfiguration.getLongPressTimeout() + 300);
        // The up event reuses the down time, which makes it the end of the same gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        AppStart.idle(300);
        assertEquals(home.getString(R.string.string_delete_massage_question),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No view intent was started, so letting go was not also taken as a click.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
