/*
 * Builds records with DataCodec and parses them back, then replays a record's ops through
 * MainCanvas.replayNextOp. A record is the score, song, mode and level, then one op each, every
 * field ending in '|'. replay() sets up an opponent the way the lobby does, and state() reads the
 * replay's score, combo and health.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The record a round uploads (DataCodec) and its replay against the player (MainCanvas.replayNextOp). */
public class RecordTest {
	@Test
	public void theRecordCarriesScoreSongModeLevelAndEveryOp() throws Exception {
		Emulator.signIn("QQ玩家");
		Emulator.upload(123456789, null, 0, 1, 2, 3, 0, 4, 6, 1); // builds with song 0, mode 0, level 2
		String record = (String) Emulator.get("MainCanvas", "gameInfo");
		assertEquals("123456789|0|0|2|0|1|2|3|0|4|6|1|", record);
		assertArrayEquals(new int[] { 123456789, 0, 0, 2 }, (int[]) Emulator.call("DataCodec", "parseHead", record));
		// parseItems leaves out the score and returns song, mode, level and then every op.
		assertEquals("[0, 0, 2, 0, 1, 2, 3, 0, 4, 6, 1]", values((Vector<?>) Emulator.call("DataCodec", "parseItems", record)));
		// buildInfo takes score, song, mode, level and the ops. With an empty Vector the record is
		// only its head.
		Emulator.call("DataCodec", "buildInfo", 0, 11, (byte) 1, 9, new Vector<Object>()); // a round with no op
		record = (String) Emulator.get("MainCanvas", "gameInfo");
		assertEquals("0|11|1|9|", record);
		assertArrayEquals(new int[] { 0, 11, 1, 9 }, (int[]) Emulator.call("DataCodec", "parseHead", record));
		assertEquals("[11, 1, 9]", values((Vector<?>) Emulator.call("DataCodec", "parseItems", record)));
	}

	@Test
	public void theReplayScoresEachOpAsTheRoundDidAndStopsAtTheRecordedScore() throws Exception {
		// level 4: fever adds 3 to the combo; 3, 4 and 6 each come with the next note's op
		String ops = "0|0|0|0|0|1|2|3|0|0|4|1|2|6|0|";
		// The first five ops are perfects at combos 0 to 4. Each scores 20 + combo*(combo/5) = 20,
		// so 100 in all.
		replay("181|0|0|4|" + ops, 5);
		assertEquals("score 100, combo 5, health 60", state());
		replay("181|0|0|4|" + ops, 9);
		assertEquals("score 150, combo 6, health 60", state()); // 1 = 5+combo*(combo/5), 2 = -6, fever
		assertEquals(Boolean.TRUE, Emulator.get("MainCanvas", "doubleScore"));
		replay("181|0|0|4|" + ops, 12);
		assertEquals("score 181, combo 2, health 58", state());
		assertEquals(Boolean.FALSE, Emulator.get("MainCanvas", "doubleScore"));
		// The same ops against a head score of 100 stop at 100, not 181.
		replay("100|0|0|4|" + ops, 12);
		assertEquals("score 100, combo 2, health 58", state());
	}

	/** Parses the opponent's record as the lobby does and passes that many of the opponent's notes. */
	private static void replay(String record, int notes) throws Exception {
		Object opp = Emulator.game("com.tencent.mbox.cp.OppUserInfo").newInstance();
		opp.getClass().getField("dataKey").set(opp, "gameInfo");
		opp.getClass().getField("dataValue").set(opp, record);
		Emulator.set("GameData", "oppUserInfo", opp);
		Emulator.call("MainCanvas", "getOppUserDataValue");
		// The opponent's level is the record's fourth head field.
		Emulator.set("Player", "partnerLevel", ((int[]) Emulator.get("GameData", "rankTable"))[3]);
		// Resetting before each replay makes every call start from note 0.
		Emulator.call("MainCanvas", "resetGameData");
		Emulator.set("GameScreen", "opponentHitSprite", Emulator.game("AnimationPlayer").newInstance());
		Object canvas = Emulator.get("XMIDlet", "screen");
		for (int i = 0; i < notes; i++) { // as GameScreen's PK tick does
			// opIndex is raised before replayNextOp reads it, and opCounter catches up after.
			Emulator.set("MainCanvas", "opIndex", (Integer) Emulator.get("MainCanvas", "opIndex") + 1);
			Emulator.call(canvas, "replayNextOp");
			Emulator.set("MainCanvas", "opCounter", Emulator.get("MainCanvas", "opIndex"));
		}
	}

	private static String state() throws Exception {
		return "score " + Emulator.get("MainCanvas", "score") + ", combo " + Emulator.get("MainCanvas", "comboCount")
				+ ", health " + Emulator.get("MainCanvas", "health");
	}

	private static String values(Vector<?> items) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Object item : items) {
			// Each parsed item's getValue is joined with ", " inside brackets.
			text.append(text.length() == 0 ? "[" : ", ").append(Emulator.call(item, "getValue"));
		}
		return text.append("]").toString();
	}
}
