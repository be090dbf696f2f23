/*
 * Stand-in for the fund's notice publisher: sends the back office's chat and document notices
 * to the AMQP broker (topic exchange BankExchange), as the app's MqttMessageService expects.
 * Broker address from BROKER_HOST / BROKER_PORT / BROKER_USER / BROKER_PASSWORD
 * (default 127.0.0.1:5672 guest/guest); the login answer (gx) hands the same to the app.
 * If the broker is down the notice is logged and dropped.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;

final class Broker {
    static final String HOST = StubServer.env("BROKER_HOST", "127.0.0.1");
    static final String PORT = StubServer.env("BROKER_PORT", "5672");
    static final String USER = StubServer.env("BROKER_USER", "guest");
    static final String PASSWORD = StubServer.env("BROKER_PASSWORD", "guest");
    static final String EXCHANGE = "BankExchange";

    private static Connection connection;
    private static Channel channel;

    private Broker() {
    }

    static synchronized void publish(String routingKey, JsonObject notice) {
        try {
            if (channel == null || !channel.isOpen()) {
                ConnectionFactory factory = new ConnectionFactory();
                factory.setHost(HOST);
                factory.setPort(Integer.parseInt(PORT));
                factory.setUsername(USER);
                factory.setPassword(PASSWORD);
                factory.setConnectionTimeout(3000);
                connection = factory.newConnection("stub-server");
                channel = connection.createChannel();
                channel.exchangeDeclare(EXCHANGE, BuiltinExchangeType.TOPIC, true);
            }
            channel.basicPublish(EXCHANGE, routingKey, null, notice.toString().getBytes(StandardCharsets.UTF_8));
            System.out.println("stub server: published " + routingKey + " " + notice);
        } catch (Exception e) {
            System.out.println("stub server: broker " + HOST + ":" + PORT + " unavailable, notice " + routingKey
                    + " dropped (" + e + ")");
            try {
                if (connection != null) connection.abort();
            } catch (Exception ignored) {
            }
            channel = null;
            connection = null;
        }
    }
}
