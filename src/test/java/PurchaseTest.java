import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Purchases (scene 12) as a player meets them: every billing route answers unpaid. */
public class PurchaseTest {
	@Test
	public void skillPurchaseFromThePlayerScreenIsRefusedWhileUnregistered() throws Exception {
		Emulator.start();
		PlayerScreenTest.scene(13);
		Object player = PlayerScreenTest.awaitPlayerScreen(Emulator.get("MainCanvas", "currentScreen"));
		Emulator.press(Emulator.LEFT_SOFT);
		awaitPurchase(5);
		assertEquals(Integer.valueOf(13), Emulator.get("MainCanvas", "sceneStep"));

		Emulator.press(Emulator.LEFT_SOFT);
		Thread.sleep(300);
		assertEquals(Byte.valueOf((byte) 5), Emulator.get("PurchaseScreen", "state"));

		Emulator.press(Emulator.RIGHT_SOFT);
		PlayerScreenTest.awaitPlayerScreen(player);
	}

	@Test
	public void fullVersionBySmsAndByQPointsAnswersUnpaidAndEachKeyGoesOn() throws Exception {
		toFullVersionPurchase();
		Emulator.press(Emulator.LEFT_SOFT);
		awaitState(10);
		Emulator.press(Emulator.LEFT_SOFT);
		awaitState(22);
		Emulator.press(Emulator.FIRE);
		awaitState(6);

		Emulator.press(Emulator.LEFT_SOFT);
		awaitState(10);
		Emulator.press(Emulator.DOWN);
		assertEquals(Integer.valueOf(1), Emulator.get("PurchaseScreen", "selectedOption"));
		Emulator.press(Emulator.LEFT_SOFT);
		awaitState(22);
		Emulator.press(Emulator.FIRE);
		awaitState(6);
		assertEquals(Boolean.FALSE, Emulator.get("Settings", "registered"));
		assertEquals(Integer.valueOf(0), Emulator.get("Settings", "smsSentCount"));

		Emulator.press(Emulator.RIGHT_SOFT);
		awaitScreen("SongSelectScreen");
	}

	/**
	 * An unregistered player who has played a first round (songs 1 and 2 open) picks song 1 on
	 * the song list and is sent to the full-version purchase.
	 */
	static void toFullVersionPurchase() throws Exception {
		Emulator.start();
		((int[]) Emulator.get("Player", "unlockFlags"))[1] = 1;
		PlayerScreenTest.scene(9);
		awaitScreen("SongSelectScreen");
		Emulator.press(Emulator.LEFT);
		Emulator.await("MainCanvas", "menuCursor", Integer.valueOf(1), 5);
		Thread.sleep(300);
		Emulator.press(Emulator.LEFT_SOFT);
		awaitPurchase(6);
	}

	static void awaitPurchase(int state) throws Exception {
		awaitScreen("PurchaseScreen");
		assertEquals(Byte.valueOf((byte) state), Emulator.get("PurchaseScreen", "state"));
	}

	static void awaitState(int state) throws Exception {
		Emulator.await("PurchaseScreen", "state", Byte.valueOf((byte) state), 5);
	}

	static Object awaitScreen(String name) throws Exception {
		for (int i = 0; i < 200; i++) {
			Object screen = Emulator.get("MainCanvas", "currentScreen");
			if (screen != null && screen.getClass().getName().equals(name)
					&& Boolean.FALSE.equals(Emulator.get("MainCanvas", "fadeActive"))) {
				return screen;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + name + ", scene " + Emulator.get("MainCanvas", "sceneId"));
	}
}
