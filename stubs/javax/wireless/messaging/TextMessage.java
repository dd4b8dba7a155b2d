// Stands in for the JSR-120 Wireless Messaging API (WMA), which no registry serves and
// MicroEmulator 2.0.4 lacks: only the members Settings.sendSms calls.
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {
	/**
	 * This stub has no getPayloadText, unlike JSR-120.
	 */
	void setPayloadText(String data);
}
