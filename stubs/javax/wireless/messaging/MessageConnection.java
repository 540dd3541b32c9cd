/*
 * Stand-in for the messaging API's MessageConnection (javax.wireless.messaging), which no registry
 * serves and the emulator lacks: the members SmsSender calls on the connection that Connector.open
 * gives for an "sms://" address. The emulator has no sms protocol, so no such connection is made.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
