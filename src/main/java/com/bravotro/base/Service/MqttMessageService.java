/*
 * Keeps a background RabbitMQ subscription open for the signed-in user and turns each incoming
 * message into a system notification and a local broadcast. onCreate registers the notification
 * channels and starts a worker thread. That thread reads the broker settings and user id from
 * Prefs, connects, and consumes from a chat queue and a document queue on a topic exchange. Each
 * JSON body is parsed, may raise a notification through showNotification, and is re-sent
 * in-process through LocalBroadcastManager. A disconnect from the broker side leads, via the main
 * thread, to a new subscription thread five minutes later. The volatile destroyed flag and
 * connection field are shared by that thread, the AMQP callbacks and onDestroy.
 */
package com.bravotro.base.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bravotro.base.contorller.AppController;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.bravotro.gharzolhasaneh.android.R;

import com.bravotro.app.prefs.Prefs;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

public class MqttMessageService extends Service {

    /**
     * Notification channel ids, used both when the channels are created and when showNotification
     * posts. Doc_W receives document messages with TransactionType "1", Doc_D all other document
     * messages, and Message receives chat notifications.
     */
    private static final String RABBIT_CHANNEL_Doc_D = "RABBIT_CHANNEL_Doc_D";
    private static final String RABBIT_CHANNEL_Doc_W = "RABBIT_CHANNEL_Doc_W";
    private static final String RABBIT_CHANNEL_Message = "RABBIT_CHANNEL_Message";
    /**
     * Static, so every instance reads the same store; reads go through the application context
     * from AppController, which works from the worker thread.
     */
    public static Prefs sessionStore = new Prefs();
    /**
     * Both flags are read once per connection attempt, so changing them affects only the next
     * subscription, not consumers already registered.
     */
    public boolean chatEnabled = true;
    public boolean documentEnabled = true;
    /**
     * Set in onDestroy: the subscription thread stops and the broker connection is closed, so a
     * restarted service does not subscribe twice.
     */
    private volatile boolean destroyed = false;
    /**
     * Latest broker connection: written by the worker thread, read by onDestroy and by the failure
     * path, hence volatile. Each new attempt overwrites it.
     */
    private volatile Connection connection;

    public MqttMessageService() {
    }

    /**
     * Re-sends a document update to in-process receivers of this action, passing the four JSON
     * fields unchanged as string extras. Any exception is dropped so the consumer callback carries
     * on.
     */
    public void broadcastDocumentStatus(String str, String str2, String str3, String str4) {
        try {
            Intent intent = new Intent("yaran-amin-live-document");
            intent.putExtra("DocumentCode", str);
            intent.putExtra("DocumentStatusType", str2);
            intent.putExtra("MessageType", str3);
            intent.putExtra("TransactionType", str4);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception unused) {
        }
    }

    /**
     * Same pattern for chat updates; SeenMessageIdList is null when the incoming JSON had no such
     * field.
     */
    public void broadcastChatMessage(String str, String str2, String str3) {
        try {
            Intent intent = new Intent("yaran-amin-live-massage");
            intent.putExtra("ChatMessageType", str);
            intent.putExtra("MessageCount", str2);
            intent.putExtra("SeenMessageIdList", str3);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception unused) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels are created before subscribing, so on API 26+ notifications for the first
        // consumed messages already have a channel to post to.
        createNotificationChannels();
        startMqttSubscription();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (connection != null) {
            // abort closes the connection and its channels while discarding close errors, and
            // counts as initiated by the application, so the shutdown listener schedules no retry.
            connection.abort();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        // The system restarts the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; any bind request ends in this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Creating a channel that already exists is allowed, so this can run on every onCreate.
     */
    public void createNotificationChannels() {
        try {
            // Notification channels exist only from API 26; below that NotificationCompat posts
            // without one and the channel id is ignored.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel notificationChannel = new NotificationChannel(RABBIT_CHANNEL_Doc_W, getString(R.string.channelDocW), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.channelDocW));
                getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel notificationChannel2 = new NotificationChannel(RABBIT_CHANNEL_Doc_D, getString(R.string.channelDocD), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel2.setDescription(getString(R.string.channelDocD));
                getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel2);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel notificationChannel3 = new NotificationChannel(RABBIT_CHANNEL_Message, getString(R.string.channelMessage), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel3.setDescription(getString(R.string.channelMessage));
                getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel3);
            }
        } catch (Exception unused) {
            Log.e("11111111111", "POOOOO");
        }
    }

    /**
     * The host, password, port, user name and user id getters read the store on every call, so
     * updated settings apply to the next connection attempt.
     */
    public String getRabbitMqHostName() {
        return sessionStore.getString(AppController.getInstance(), "keyTypeOfSwitchBeatWeenRab2");
    }

    public String getRabbitMqPassword() {
        return sessionStore.getString(AppController.getInstance(), "keyTypeOfSwitchBeatWeenRab5");
    }

    public String getRabbitMqPort() {
        return sessionStore.getString(AppController.getInstance(), "keyTypeOfSwitchBeatWeenRab3");
    }

    public String getRabbitMqUserName() {
        return sessionStore.getString(AppController.getInstance(), "keyTypeOfSwitchBeatWeenRab4");
    }

    public String getUserMessageId() {
        return sessionStore.getString(AppController.getInstance(), "keyTypeOfSwitchBeatWeenRab1");
    }

    /**
     * Maps a numeric status code to its label by index: "2" gives the third entry of
     * documentStatusTypes. A non-numeric, negative or too-large code throws, and the raw code is
     * returned instead.
     */
    public String getDocumentStatusText(String str) {
        try {
            return getResources().getStringArray(R.array.documentStatusTypes)[Integer.parseInt(str)];
        } catch (Exception unused) {
            return str;
        }
    }

    /**
     * Each call starts a new thread, which ends once both consumers are registered; message
     * delivery then runs on the client library's own consumer threads.
     */
    public void startMqttSubscription() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On API 23 and below the thread ends at once and nothing is subscribed.
                if (Build.VERSION.SDK_INT > 23) {
                    // Waits until the broker settings are stored and retries after any failure,
                    // until the service is destroyed
                    while (!destroyed) {
                        try {
                            while (!destroyed) {
                                // An empty host means the broker settings are not stored yet; the
                                // inner loop then sleeps 100 s (100000 ms) and checks again.
                                if (!MqttMessageService.this.getRabbitMqHostName().isEmpty()) {
                                    ConnectionFactory factory = new ConnectionFactory();
                                    factory.setHost(MqttMessageService.this.getRabbitMqHostName());
                                    // A non-numeric port throws NumberFormatException here, which
                                    // the outer catch turns into a 100 s pause and a new attempt.
                                    factory.setPort(Integer.parseInt(MqttMessageService.this.getRabbitMqPort()));
                                    factory.setUsername(MqttMessageService.this.getRabbitMqUserName());
                                    factory.setPassword(MqttMessageService.this.getRabbitMqPassword());
                                    // The connection is stored before the channel is opened, so a
                                    // failure later in this setup is still aborted by the catch
                                    // below.
                                    connection = factory.newConnection();
                                    final Channel channel = connection.createChannel();
                                    // The AMQP shutdown callback arrives on a thread without a
                                    // Looper, so the retry is posted to the main thread, where
                                    // scheduleSubscriptionRetry's Handler can be created. A close
                                    // the app made itself (failed setup, onDestroy) schedules none.
                                    connection.addShutdownListener(new ShutdownListener() {

                                        @Override
                                        public void shutdownCompleted(ShutdownSignalException signal) {
                                            if (signal.isInitiatedByApplication()) {
                                                return;
                                            }
                                            try {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        MqttMessageService.this.scheduleSubscriptionRetry();
                                                    }
                                                });
                                            } catch (Exception unused) {
                                            }
                                        }
                                    });
                                    if (MqttMessageService.this.chatEnabled) {
                                        // For user id "42" the queue is customer_chat_42 and the
                                        // routing key 42.chat.customer.adminrole. The queue is
                                        // durable, non-exclusive and not auto-deleted, so it stays
                                        // on the broker between connections and collects messages
                                        // meanwhile.
                                        String str = "customer_chat_" + MqttMessageService.this.getUserMessageId();
                                        String str2 = MqttMessageService.this.getUserMessageId() + ".chat.customer.adminrole";
                                        // Redeclaring the same durable topic exchange with
                                        // identical arguments has no effect, so both branches
                                        // declare it.
                                        channel.exchangeDeclare("BankExchange", BuiltinExchangeType.TOPIC, true);
                                        channel.queueDeclare(str, true, false, false, null);
                                        channel.queueBind(str, "BankExchange", str2);
                                        // autoAck is true: a message counts as delivered before it
                                        // is parsed, so one that fails to parse is dropped, not
                                        // redelivered.
                                        channel.basicConsume(str, true, (str3, mqttMessage) -> {
                                            try {
                                                JSONObject jSONObject = new JSONObject(new String(mqttMessage.getBody(), "UTF-8"));
                                                String string = jSONObject.getString("ChatMessageType");
                                                String string2 = jSONObject.getString("MessageCount");
                                                String string3 = null;
                                                if (jSONObject.has("SeenMessageIdList")) {
                                                    string3 = jSONObject.getString("SeenMessageIdList");
                                                }
                                                // Only ChatMessageType "0" raises a notification,
                                                // while every type is broadcast. With MessageCount
                                                // "3", every "a" in the newChatMessages text becomes
                                                // "3".
                                                if (string.equalsIgnoreCase("0")) {
                                                    // The fixed id 137545 makes each new chat
                                                    // notification replace the previous one instead of
                                                    // stacking.
                                                    MqttMessageService.this.showNotification(MqttMessageService.RABBIT_CHANNEL_Message, 137545, MqttMessageService.this.getString(R.string.notificationTitle), MqttMessageService.this.getString(R.string.newChatMessages).replace("a", string2));
                                                }
                                                MqttMessageService.this.broadcastChatMessage(string, string2, string3);
                                            } catch (Exception unused) {
                                            }
                                        }, (str4) -> {
                                        });
                                    }
                                    if (MqttMessageService.this.documentEnabled) {
                                        String str3 = "customer_document_" + MqttMessageService.this.getUserMessageId();
                                        String str4 = MqttMessageService.this.getUserMessageId() + ".document.customer.adminrole";
                                        channel.exchangeDeclare("BankExchange", BuiltinExchangeType.TOPIC, true);
                                        channel.queueDeclare(str3, true, false, false, null);
                                        channel.queueBind(str3, "BankExchange", str4);
                                        // Same queue layout and autoAck as the chat branch, with
                                        // customer_document_<id> bound by
                                        // <id>.document.customer.adminrole. If any of the four
                                        // fields is missing, getString throws and the message is
                                        // dropped with no notification or broadcast.
                                        channel.basicConsume(str3, true, (str2, mqttMessage) -> {
                                            try {
                                                JSONObject jSONObject = new JSONObject(new String(mqttMessage.getBody(), "UTF-8"));
                                                String string = jSONObject.getString("DocumentCode");
                                                String string2 = jSONObject.getString("DocumentStatusType");
                                                String string3 = jSONObject.getString("MessageType");
                                                String string4 = jSONObject.getString("TransactionType");
                                                // TransactionType "1" goes to the Doc_W channel with
                                                // id 963258, anything else to Doc_D with 963257, so
                                                // each kind replaces only its own earlier
                                                // notification. In the template, "b" becomes the
                                                // document code and "c" the status label.
                                                if (string4.equalsIgnoreCase("1")) {
                                                    MqttMessageService.this.showNotification(MqttMessageService.RABBIT_CHANNEL_Doc_W, 963258, MqttMessageService.this.getString(R.string.notificationTitle), MqttMessageService.this.getString(R.string.documentStatusMessage).replace("b", string).replace("c", MqttMessageService.this.getDocumentStatusText(string2)));
                                                } else {
                                                    MqttMessageService.this.showNotification(MqttMessageService.RABBIT_CHANNEL_Doc_D, 963257, MqttMessageService.this.getString(R.string.notificationTitle), MqttMessageService.this.getString(R.string.documentStatusMessage).replace("b", string).replace("c", MqttMessageService.this.getDocumentStatusText(string2)));
                                                }
                                                MqttMessageService.this.broadcastDocumentStatus(string, string2, string3, string4);
                                            } catch (Exception unused) {
                                            }
                                        }, (str2) -> {
                                        });
                                    }
                                    // Setup is done and the thread ends here; after a drop on the
                                    // broker side, reconnection comes only through the shutdown
                                    // listener.
                                    return;
                                }
                                try {
                                    Thread.sleep(100000);
                                } catch (InterruptedException unused) {
                                    // An interrupt leaves the inner loop only; the outer loop
                                    // starts it again unless destroyed is set.
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // A connection opened before the failure is closed before the retry.
                            if (connection != null) {
                                connection.abort();
                            }
                            try {
                                Log.e("111111111", " " + e.toString());
                                Thread.sleep(100000);
                            } catch (InterruptedException unused2) {
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public void scheduleSubscriptionRetry() {
        // After 5 minutes (300000 ms) a new subscription thread starts; if the service was
        // destroyed meanwhile, that thread stops at its first destroyed check.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                MqttMessageService.this.startMqttSubscription();
            }
        }, TimeUnit.MINUTES.toMillis(5));
    }

    /**
     * str is the channel id, i the notification id (a repeated id replaces the earlier
     * notification), str2 the title and str3 the text. Tapping opens the splash activity by class
     * name, clearing any activities above it in the task.
     */
    public void showNotification(String str, int i, String str2, String str3) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), "com.bravotro.app.SplashScreen.SplashScreenActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // From API 31 a mutability flag is required, so FLAG_MUTABLE is used there; older
            // versions use FLAG_ONE_SHOT. With request code 0 and the same intent, every
            // notification resolves to the same PendingIntent.
            PendingIntent activity = Build.VERSION.SDK_INT >= 31 ? PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE) : PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            // Each later setTicker, setStyle or setDefaults call replaces the earlier one, so the
            // expanded text shows str3 and the defaults end up as sound only.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, str).setSmallIcon(R.drawable.notificationIcon).setTicker(str2).setContentTitle(str2).setStyle(new NotificationCompat.BigTextStyle().bigText(str2)).setContentText(str3).setTicker(str3).setStyle(new NotificationCompat.BigTextStyle().bigText(str3)).setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_VIBRATE).setDefaults(NotificationCompat.DEFAULT_SOUND).setContentIntent(activity);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(i, builder.build());
        } catch (Exception e) {
            Log.e("11111111111", "Exception");
            Log.e("11111111111", e.toString());
        }
    }
}
