// Stands in for the JSR-120 Wireless Messaging API (WMA), which no registry serves and
// MicroEmulator 2.0.4 lacks: only the members Settings.sendSms calls.
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * A connection that makes and sends messages, as opened by Connector.open("sms://...").
 */
public interface MessageConnection extends Connection {
	/** type of a text message for newMessage */
	String TEXT_MESSAGE = "text";

	/**
	 * JSR-120 also has newMessage(type, address), receive, and message listeners. This stub has
	 * neither.
	 */
	Message newMessage(String type);

	void send(Message msg) throws IOException, InterruptedIOException;
}
