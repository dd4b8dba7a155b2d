/**
 * Told by Settings.sendSms whether the premium SMS of a purchase was sent.
 */
public interface SmsCallback {
	/**
	 * Called on the thread sendSms starts, not the caller's thread.
	 */
	void onSmsResult(boolean sent);
}
