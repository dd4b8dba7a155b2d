import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The game's licence and billing state, and the premium SMS that pays for a purchase.
 */
public class Settings {
	/** 正版用户（已注册，完整版） */
	static boolean registered;
	/** 已成功发送的注册短信条数 */
	static int smsSentCount;
	/** 试玩中已玩的PK局数 */
	static int tutorialCount;
	/** 计费方式：0为两条2元短信，其他为一条4元短信 */
	static int billingMode;
	/** 显示启动画面 /sp.png */
	static boolean smsEnabled;
	/** 显示启动画面 /hkn.png */
	static boolean autoSend;

	/** Sets the defaults at start-up. */
	static void init() {
		// These two flags gate the two start-up splashes in TitleScreen, which clears each one
		// after its 20 frames.
		smsEnabled = true;
		autoSend = true;
		billingMode = 0;
	}

	/**
	 * Sends cmd + code by SMS to the MIDlet's SMS-Number in a thread of its own, then tells cb
	 * whether it was sent.
	 */
	static void sendSms(final String cmd, final String code, final SmsCallback cb) {
		// Sending is done off the caller's thread because an SMS send can block.
		new Thread(new Runnable() {
			public void run() {
				try {
					MessageConnection conn = (MessageConnection) Connector.open("sms://"
							+ XMIDlet.instance.getAppProperty("SMS-Number"));
					TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
					msg.setPayloadText(cmd + code);
					conn.send(msg);
					conn.close();
					// cb runs on the sending thread, not on the caller's thread.
					cb.onSmsResult(true);
				} catch (Exception e) {
					// Any exception from opening, building or sending the message reports false;
					// nothing is retried.
					cb.onSmsResult(false);
				}
			}
		}).start();
	}
}
