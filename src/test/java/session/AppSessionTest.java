package session;

import android.app.Activity;
import android.content.Intent;

import com.bravotro.app.Login.LoginActivity;
import com.bravotro.base.activity.BaseActivity;
import com.bravotro.base.error.ApiError;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.api.model.MessageDeleter;
import app.card.ResendCodeRequest;
import app.chat.ChatListLoader;
import app.login.AccountData;
import app.login.LoginRequest;
import app.model.Card;
import app.chat.ChatMessage;
import deposit.DepositDetails;
import deposit.DepositSender;
import seen.MarkSeenLoader;
import send.MessageSender;
import start.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Token renewal (AppSession.refreshToken through auth.LoginApi, path gm) as the request classes
 * reach it: the chat list (ChatListLoader, which builds its own request, as ChatFragment loads it) and the
 * shared send() of the other request classes. Volley itself sends a call refused with 401 once more
 * (DefaultRetryPolicy(30000, 1, 1f), as every request class sets it), so one refused send
 * reaches the server twice.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {

    /** Whatever a listener was told last: the result, or the ApiError. */
    static class Answer implements ChatListLoader.ChatListView, MessageSender.Listener, MarkSeenLoader.Listener, DepositSender.SendCallback,
            MessageDeleter.Listener, ResendCodeRequest.ResendCodeListener, LoginRequest.LoginListener {
        Object result;

        @Override
        public void onIdReceived(String id) {
            result = id;
        }

        @Override
        public void onCardReceived(Card card) {
            result = card;
        }

        @Override
        public void onLoginSuccess(AccountData account) {
            result = account;
        }

        @Override
        public void showChats(List<ChatMessage> chats) {
            result = chats;
        }

        @Override
        public void onSuccess(String message) {
            result = message;
        }

        @Override
        public void onComplete() {
            result = "complete";
        }

        @Override
        public void onDepositDetails(DepositDetails details) {
            result = details;
        }

        @Override
        public void onError(ApiError error) {
            result = error;
        }

        Object await() {
            AppStart.idleUntil(() -> result != null, 10000);
            Object r = result;
            result = null;
            return r;
        }
    }

    private final StubServer server = StubServer.start();

    /** The login screen (which empties the token) with the member's credentials stored as it stores them. */
    private Activity loginScreen() throws Exception {
        server.reset();
        BaseActivity login = (BaseActivity) AppStart.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.setUserName("member1");
        login.setPassword("Pass1234");
        login.setMobile("09121234567");
        return login;
    }

    @Test
    public void emptyTokenIsRenewedBeforeTheCallIsSent() throws Exception {
        Activity context = loginScreen();
        assertTrue(AppSession.tokenHolder.getToken().isEmpty());
        Answer answer = new Answer();
        new ChatListLoader().load(context, answer, 200);
        assertTrue(answer.await() instanceof List);
        assertEquals(1, server.calls("gm"));
        assertEquals(1, server.calls("cx"));
        assertFalse(AppSession.tokenHolder.getToken().isEmpty());
    }

    @Test
    public void refusedCallIsRenewedAndSentAgainOnceThenASecondRefusalReachesOnError() throws Exception {
        Activity context = loginScreen();
        AppSession.tokenHolder.setToken("expired");
        Answer answer = new Answer();
        ChatListLoader loader = new ChatListLoader();
        loader.load(context, answer, 200);
        assertTrue(answer.await() instanceof List);
        assertEquals(1, server.calls("gm"));
        assertEquals(2 + 1, server.calls("cx"));

        server.expireRenewed(true);
        AppSession.tokenHolder.setToken("expired");
        loader.load(context, answer, 200);
        Object result = answer.await();
        assertTrue(String.valueOf(result), result instanceof ApiError);
        assertEquals(401, ((ApiError) result).getResponse().statusCode);
        assertEquals(2, server.calls("gm"));
        assertEquals(3 + 2 + 2, server.calls("cx"));
    }

    /**
     * A call that gets no answer at all (a network failure) renews the token once and is sent
     * again; when that one gets none either, the listener is told instead of renewing forever.
     */
    @Test
    public void aCallWithNoAnswerIsRenewedOnceThenReachesOnError() throws Exception {
        Activity context = loginScreen();
        Answer answer = new Answer();
        String[] paths = {"cx", "cm", "gs", "gx"};
        for (int i = 0; i < paths.length; i++) {
            AppSession.tokenHolder.setToken("expired");
            server.unanswered(paths[i], true);
            if (i == 0) {
                new ChatListLoader().load(context, answer, 200);
            } else if (i == 1) {
                new MessageDeleter().load(context, answer, "1");
            } else if (i == 2) {
                new ResendCodeRequest().start(context, answer, "100001");
            } else {
                new LoginRequest().login(context, answer, "12345", 0);
            }
            Object result = answer.await();
            assertTrue(paths[i] + ": " + result, result instanceof ApiError);
            assertNull(((ApiError) result).getResponse());
            assertEquals(paths[i], i + 1, server.calls("gm"));
        }
    }

    /** AppSession.send: renewal and re-send, the value as text, the body as given, server and data errors. */
    @Test
    public void sharedSendRenewsOnceAndReportsTheEnvelope() throws Exception {
        Activity context = loginScreen();
        AppSession.tokenHolder.setToken("expired");
        Answer answer = new Answer();
        MessageSender sender = new MessageSender();
        sender.send(context, answer, "salam");
        assertEquals("salam", answer.await());
        assertEquals(1, server.calls("gm"));
        assertEquals(2 + 1, server.calls("cp"));

        // errorCode other than "0": the server's message and code, no renewal.
        sender.send(context, answer, " ");
        ApiError serverError = (ApiError) answer.await();
        assertTrue(serverError.hasServerMessage());
        assertEquals("1", serverError.getErrorCode());
        assertNotNull(serverError.getMessage());

        // The body is sent as given (a JSON array).
        new MarkSeenLoader().load(context, answer, new JSONArray("[1,2]"));
        assertEquals("complete", answer.await());

        // HTTP 400 (bad data) reaches the listener without a renewal.
        new DepositSender().send(context, answer, "", "", "99999999999999999999999", "", "", "", "1");
        ApiError badData = (ApiError) answer.await();
        assertEquals(400, badData.getResponse().statusCode);
        assertEquals(1, server.calls("gm"));

        // Refused again after the renewal: the second refusal is the listener's.
        server.expireRenewed(true);
        AppSession.tokenHolder.setToken("expired");
        sender.send(context, answer, "salam");
        Object refused = answer.await();
        assertTrue(String.valueOf(refused), refused instanceof ApiError);
        assertEquals(401, ((ApiError) refused).getResponse().statusCode);
        assertEquals(2, server.calls("gm"));
        assertEquals(4 + 2 + 2, server.calls("cp"));
    }
}
