import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A PK round against a record one op short of its chart replays the ops there are and ends. */
public class PkShortRecordTest {
	@Test
	public void aRecordShortOfTheChartReplaysToTheResult() throws Exception {
		Emulator.menu(1); // signs in
		int[] ops = new int[PkTest.notesOfSongZero() - 1]; // all perfects, the last note's op missing
		int recorded = 0;
		for (int combo = 0; combo < ops.length; combo++) {
			// With every op a perfect the combo equals the index: combo 5 adds 20 + 5*1 = 25,
			// combo 10 adds 20 + 10*2 = 40.
			recorded += 20 + combo * (combo / 5);
		}
		Emulator.upload(recorded, null, ops);
		// A second menu(1) fetches the record uploaded after the first sign-in.
		Emulator.menu(1); // fetches the opponent's record
		Emulator.screen("LobbyScreen", 20);
		Emulator.key(Emulator.LEFT); // to 高手
		Emulator.key(Emulator.FIRE);
		Emulator.playRound();
		Emulator.screen("ResultScreen", 30);
		// The missing op adds nothing, so the replay ends on the recorded score.
		assertEquals("the opponent's replay", recorded, Emulator.get("MainCanvas", "score"));
	}
}
