package com.bravotro.base.Service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.bravotro.app.Home.HomeTest;
import com.bravotro.app.SplashScreen.SplashScreenActivity;
import com.bravotro.gharzolhasaneh.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import session.AppSession;
import start.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MqttMessageServiceTest {

    /**
     * The 42 suffix is the member value the login stored under the first broker key.
     */
    private static final String[] QUEUES = {"customer_chat_42", "customer_document_42"};

    /** Consumers on one of the member's queues, -1 while it does not exist. */
    private static int consumers(Connection broker, String queue) {
        try (Channel channel = broker.createChannel()) {
            // A passive declare fails when the queue is missing, and the catch turns that into -1,
            // so polling does not stop on the error.
            return channel.queueDeclarePassive(queue).getConsumerCount();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Deletes the member's queues: drops old notices and ends the consumers of earlier services of this JVM. */
    private static void dropQueues(Connection broker) throws Exception {
        try (Channel channel = broker.createChannel()) {
            for (String queue : QUEUES) {
                channel.queueDelete(queue);
            }
        }
    }

    private static String post(String path, String body, String token) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST. An error status makes
        // getInputStream throw, which fails the test.
        HttpURLConnection http = (HttpURLConnection) new URL(StubServer.BASE_URL + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "Bearer " + token);
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String text(NotificationManager notifications, int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        // Returns null when no notification with that id is showing.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The badge's count on a navigation item (shown in Persian digits), null when it has none. */
    private static String badge(BottomNavigationView nav, int item) {
        BottomNavigationItemView view = nav.findViewById(item);
        // A third child on the item view is taken as an attached badge.
        return view.getChildCount() == 3 ? ((TextView) view.findViewById(R.id.badge_text_view)).getText().toString() : null;
    }

    @Test
    public void subscribesWithTheStoredSettingsAndTurnsNoticesIntoNotificationsAndBadges() throws Exception {
        // Without an explicit port the factory uses AMQP's default 5672, the port the login
        // stored.
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection broker = factory.newConnection("MqttMessageServiceTest")) {
            dropQueues(broker);
            try {
                Activity home = HomeTest.signIn();
                Application app = RuntimeEnvironment.getApplication();
                // The first login stored the broker settings and started the service.
                Intent started = shadowOf(app).getNextStartedService();
                assertEquals(MqttMessageService.class.getName(), started.getComponent().getClassName());
                // Robolectric does not run a started service, so it is built by hand from the
                // recorded intent and given a start command.
                Robolectric.buildService(MqttMessageService.class, started).create().startCommand(0, 1);
                for (String queue : QUEUES) {
                    // Notices posted before both consumers exist could be missed, so this waits
                    // for each queue to have one.
                    assertTrue(queue, AppStart.idleUntil(() -> consumers(broker, queue) > 0, 10000));
                }

                // The back office's chat notice: notification with the count, badge on the chat item.
                NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
                BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
                // The admin chat path is posted with an empty token.
                post("admin/chat", "{\"Content\":\"سلام\"}", "");
                assertTrue(AppStart.idleUntil(() -> "۱".equals(badge(nav, R.id.navigation_user)), 15000));
                // The template's "a" becomes the count of one new message; 137545 is the id the
                // chat notification is posted under.
                assertEquals(app.getString(R.string.newChatMessages).replace("a", "1"), text(notifications, 137545));
                Notification chat = shadowOf(notifications).getNotification(137545);
                assertEquals("RABBIT_CHANNEL_Message", chat.getChannelId());
                // Tapping the notification reopens the app through the splash.
                assertEquals(SplashScreenActivity.class.getName(),
                        shadowOf(chat.contentIntent).getSavedIntent().getComponent().getClassName());
                // Opening the chat page clears its badge and its notification.
                nav.setSelectedItemId(R.id.navigation_user);
                AppStart.idle(200);
                assertNull(badge(nav, R.id.navigation_user));
                assertNull(shadowOf(notifications).getNotification(137545));

                // A withdrawal the back office marks done: withdrawal notification with the status text.
                String token = AppSession.tokenHolder.getToken();
                // The regex keeps only the digits of trackingCode; if the answer holds none, the
                // whole body is kept and the later wait times out.
                String code = post("gu", "{\"Amount\":\"5000000\"}", token).replaceAll(".*\"trackingCode\":\"(\\d+)\".*", "$1");
                post("admin/state", "{\"Code\":\"" + code + "\",\"State\":6}", token);
                // State 6 selects the entry at index 6 of documentStatusTypes, and "b" and "c" in
                // the template become the tracking code and that text.
                String status = app.getString(R.string.documentStatusMessage).replace("b", code)
                        .replace("c", app.getResources().getStringArray(R.array.documentStatusTypes)[6]);
                assertTrue(AppStart.idleUntil(() -> status.equals(text(notifications, 963258)), 15000));
                assertEquals("RABBIT_CHANNEL_Doc_W", shadowOf(notifications).getNotification(963258).getChannelId());
                // Every HomeActivity earlier tests left registered adds to the count, so only the badge is checked.
                assertTrue(AppStart.idleUntil(() -> badge(nav, R.id.navigation_withdraw) != null, 2000));
            } finally {
                // Runs even after a failure, so later tests in this JVM start without these
                // consumers.
                dropQueues(broker);
            }
        }
    }
}
