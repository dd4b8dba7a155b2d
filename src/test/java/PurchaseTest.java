/*
 * Drives the purchase screen of scene 12 with keys and waits on PurchaseScreen.state after each
 * key. Both routes, SMS and then option 1 (Q-points per PaymentSuccessTest), must leave the player
 * unregistered with no SMS counted. The static helpers are shared with PaymentSuccessTest.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Purchases (scene 12) as a player meets them: every billing route answers unpaid. */
public class PurchaseTest {
	@Test
	public void skillPurchaseFromThePlayerScreenIsRefusedWhileUnregistered() throws Exception {
		Emulator.start();
		Emulator.changeScene(13);
		Emulator.screen("Player", 10);
		Emulator.key(Emulator.LEFT_SOFT);
		awaitPurchase(5);
		// sceneStep keeps 13, the scene set at 676.
		assertEquals(Integer.valueOf(13), Emulator.get("MainCanvas", "sceneStep"));

		Emulator.key(Emulator.LEFT_SOFT);
		// After a pause the state is still 5, so confirming changes nothing while unregistered.
		Thread.sleep(300);
		assertEquals(Byte.valueOf((byte) 5), Emulator.get("PurchaseScreen", "state"));

		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.screen("Player", 10);
	}

	@Test
	public void fullVersionBySmsAndByQPointsAnswersUnpaidAndEachKeyGoesOn() throws Exception {
		toFullVersionPurchase();
		Emulator.key(Emulator.LEFT_SOFT);
		awaitState(10);
		Emulator.key(Emulator.LEFT_SOFT);
		awaitState(22);
		Emulator.key(Emulator.FIRE);
		awaitState(6);

		Emulator.key(Emulator.LEFT_SOFT);
		awaitState(10);
		// DOWN moves the choice from option 0 to option 1.
		Emulator.key(Emulator.DOWN);
		assertEquals(Integer.valueOf(1), Emulator.get("PurchaseScreen", "selectedOption"));
		Emulator.key(Emulator.LEFT_SOFT);
		awaitState(22);
		Emulator.key(Emulator.FIRE);
		awaitState(6);
		assertEquals(Boolean.FALSE, Emulator.get("Settings", "registered"));
		assertEquals(Integer.valueOf(0), Emulator.get("Settings", "smsSentCount"));

		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.screen("SongSelectScreen", 10);
	}

	/**
	 * An unregistered player who has played a first round (songs 1 and 2 open) picks song 1 on
	 * the song list and is sent to the full-version purchase.
	 */
	static void toFullVersionPurchase() throws Exception {
		Emulator.start();
		((int[]) Emulator.get("Player", "unlockFlags"))[1] = 1;
		Emulator.changeScene(9);
		Emulator.screen("SongSelectScreen", 10);
		Emulator.key(Emulator.LEFT);
		Emulator.await("MainCanvas", "selectedSong", Integer.valueOf(1), 5);
		Thread.sleep(300);
		Emulator.key(Emulator.LEFT_SOFT);
		awaitPurchase(6);
	}

	/**
	 * The screen must appear within 10 s and already be in the given state.
	 */
	static void awaitPurchase(int state) throws Exception {
		Emulator.screen("PurchaseScreen", 10);
		assertEquals(Byte.valueOf((byte) state), Emulator.get("PurchaseScreen", "state"));
	}

	/**
	 * state is a byte field, so the expected value is boxed as Byte for the comparison.
	 */
	static void awaitState(int state) throws Exception {
		Emulator.await("PurchaseScreen", "state", Byte.valueOf((byte) state), 5);
	}
}
