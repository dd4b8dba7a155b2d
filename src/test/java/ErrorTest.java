import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A refused request and a fetch with no answer end on the error screen (20). */
public class ErrorTest {
	@Test
	public void aRefusedUploadOrFetchShowsTheErrorScreenAndAnyKeyGoesToTheMenu() throws Exception {
		Emulator.menu(); // nobody signed in
		Emulator.changeScene(7); // a round's end
		Emulator.await(Emulator.screen("ResultScreen", 20), "animDone", true, 20);
		Emulator.key(Emulator.LEFT_SOFT); // upload
		Emulator.screen("ErrorScreen", 20);
		// Any key leaves the error screen: '1' here, FIRE below.
		Emulator.key('1');
		Emulator.menu();

		Emulator.set("MainCanvas", "serviceMode", 1); // the PK fetch's first step: the user
		Emulator.set("MainCanvas", "loginStep", 1);
		Emulator.call(Emulator.get("XMIDlet", "screen"), "checkLoginState");
		Emulator.screen("ErrorScreen", 20);
		Emulator.key(Emulator.FIRE);
		Emulator.menu();
	}

	@Test
	public void aFetchWithNoAnswerTimesOutAfterLoginTimeoutTicks() throws Exception {
		Emulator.menu();
		Object canvas = Emulator.get("XMIDlet", "screen");
		Emulator.set("MainCanvas", "serviceMode", 1); // waiting for the user, who never answers
		Emulator.set("MainCanvas", "loginStep", 2);
		Emulator.set("MainCanvas", "responseReady", false);
		Emulator.set("MainCanvas", "loginTicks", 0);
		// With a timeout of 5, the six calls in the loop stay on the menu (14) and the seventh
		// shows the error scene (20).
		Emulator.set("MainCanvas", "loginTimeout", 5);
		// Ticked off the phone's event thread, as the game's loop ticks it: the showNotify of the
		// timeout's setCurrent may then come before the tick ends.
		for (int tick = 0; tick <= 5; tick++) {
			assertEquals(Boolean.FALSE, Emulator.call(canvas, "checkLoginState"));
			assertEquals(14, Emulator.get("MainCanvas", "sceneId"));
		}
		assertEquals(Boolean.FALSE, Emulator.call(canvas, "checkLoginState"));
		assertEquals(20, Emulator.get("MainCanvas", "sceneId"));
		Emulator.await("MainCanvas", "paused", true, 5); // setCurrent of the shown canvas pauses it in MicroEmulator
		// Any key resumes the paused game, which then shows the error screen.
		Emulator.key('5');
		Emulator.screen("ErrorScreen", 20);
		Emulator.key('#');
		Emulator.menu();
		// Set back to 8000, because later tests in this JVM share these statics.
		Emulator.set("MainCanvas", "loginTimeout", 8000);
	}
}
