package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the offers' text message on a thread of its own. sent or failed tells the offer screens how
 * the last send ended.
 */
public final class SmsSender implements Runnable {

	public static boolean sent;
	public static boolean failed;

	private static SmsSender instance;
	private String number;
	private String body;

	public static SmsSender getInstance() {
		if (instance == null) instance = new SmsSender();
		return instance;
	}

	/** Keeps the address and text for the next run. */
	public final void send(String number, String body) {
		this.number = number;
		this.body = body;
	}

	public final void run() {
		sent = false;
		failed = false;
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(body);
			connection.send(message);
			connection.close();
			sent = true;
		}
		catch(Exception ex) { failed = true; }
	}
}
