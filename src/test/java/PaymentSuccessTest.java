import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The success paths of scene 12. Payments succeed only by this test's own calls: the SMS answer
 * the purchase screen gets when a message is sent, and the MBox stand-in told to accept Q-points.
 */
public class PaymentSuccessTest {
	@Test
	public void twoSmsOrQPointsRegisterThenASkillLevelIsBoughtAndBothAreSaved() throws Exception {
		PurchaseTest.toFullVersionPurchase();
		Emulator.key(Emulator.LEFT_SOFT);
		// State 10 is the payment choice: option 0 by SMS, option 1 by Q-points.
		PurchaseTest.awaitState(10);
		// First of the two 2-yuan messages (billing mode 0): counted, not yet registered.
		Emulator.call(Emulator.get("MainCanvas", "currentScreen"), "onSmsResult", true);
		// State 21 follows a payment that went through; 22 follows one that failed.
		PurchaseTest.awaitState(21);
		assertEquals(Integer.valueOf(1), Emulator.get("Settings", "smsSentCount"));
		assertEquals(Boolean.FALSE, Emulator.get("Settings", "registered"));
		Emulator.key(Emulator.FIRE);
		// One message of the two leaves the player unregistered, so the full-version offer (state
		// 6) comes back.
		PurchaseTest.awaitState(6);

		// The rest by Q-points registers, is saved, and any key goes to the main menu.
		allowPayments(true);
		Emulator.key(Emulator.LEFT_SOFT);
		PurchaseTest.awaitState(10);
		// Moves to option 1, Q-points.
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.LEFT_SOFT);
		PurchaseTest.awaitState(21);
		assertEquals(Boolean.TRUE, Emulator.get("Settings", "registered"));
		Emulator.key(Emulator.FIRE);
		Emulator.screen("TitleScreen", 10);
		// Clearing the flag in memory and loading shows the value came from the save, not from
		// memory.
		Emulator.set("Settings", "registered", Boolean.FALSE);
		Emulator.call("SaveData", "load");
		assertEquals(Boolean.TRUE, Emulator.get("Settings", "registered"));

		// Registered, the player screen's skill purchase goes through: one level, saved, and the
		// player screen greets it.
		buySkill();
		PurchaseTest.awaitState(21);
		assertEquals(Integer.valueOf(3), Emulator.get("Player", "level"));
		Emulator.key(Emulator.FIRE);
		Emulator.screen("Player", 10);
		// The flag clears once the dialog is up; that dialog is the first screen on the stack.
		Emulator.await("MainCanvas", "pendingSkillDialog", Boolean.FALSE, 5);
		Object panel = ((Vector<?>) Emulator.get("ScreenStack", "screens")).firstElement();
		assertEquals("恭喜，您的技能升级到2级！", ((String[]) Emulator.field(panel, "lines"))[0]);
		// The same reload check for the level.
		Emulator.set("Player", "level", Integer.valueOf(2));
		Emulator.call("SaveData", "load");
		assertEquals(Integer.valueOf(3), Emulator.get("Player", "level"));

		// Refused again: with one SMS of two sent, any key after the failure leads to the
		// full-version offer (state 6), as the code says for billing mode 0.
		allowPayments(false);
		// Keys pressed while the dialog is open would go to it, so the purchase waits for it to
		// close.
		Emulator.until("the dialog to close", 10, () -> Emulator.get("MainCanvas", "dialog") == null);
		buySkill();
		PurchaseTest.awaitState(22);
		Emulator.key(Emulator.FIRE);
		PurchaseTest.awaitState(6);
		assertEquals(Integer.valueOf(3), Emulator.get("Player", "level"));

		// At the top level (saved: the purchase screen reloads the save) there is nothing to buy.
		Emulator.set("Player", "level", Integer.valueOf(9));
		// Without the save, the purchase screen's reload would put the old level back.
		Emulator.call("SaveData", "save");
		skillPurchaseConfirmed();
		Thread.sleep(300);
		assertEquals(Byte.valueOf((byte) 5), Emulator.get("PurchaseScreen", "state"));
		// At the top level the purchase is refused with state 5 and the max-skill flag.
		assertTrue((Boolean) Emulator.get("PurchaseScreen", "maxSkillReached"));
	}

	/** Player screen, left soft to the skill purchase, and left soft to confirm it. */
	private static void skillPurchaseConfirmed() throws Exception {
		Emulator.changeScene(13);
		Emulator.screen("Player", 10);
		Emulator.key(Emulator.LEFT_SOFT);
		// The purchase opens in state 5, and the second left soft confirms it.
		PurchaseTest.awaitPurchase(5);
		Emulator.key(Emulator.LEFT_SOFT);
	}

	/** Confirms the skill purchase and pays by Q-points (the option stays selected). */
	private static void buySkill() throws Exception {
		skillPurchaseConfirmed();
		PurchaseTest.awaitState(10);
		// buySkill pays by Q-points only because option 1 is still selected from earlier in this
		// test.
		assertEquals(Integer.valueOf(1), Emulator.get("PurchaseScreen", "selectedOption"));
		Emulator.key(Emulator.LEFT_SOFT);
	}

	private static void allowPayments(boolean allow) throws Exception {
		// Sets whether Q-point payments succeed; the setting lasts until it is changed again.
		Emulator.call("com.tencent.mbox.MBoxClient", "allowPayments", allow);
	}
}
