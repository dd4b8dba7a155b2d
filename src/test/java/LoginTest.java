/*
 * Checks the PK fetch that MainCanvas.checkLoginState runs step by step, and that the QQ info it
 * saves is read back by loadQQInfo. players() signs in two accounts and uploads scores so that the
 * second beats the first in PK. The tests then drive the fetch and read from GameData the user,
 * the opponent, rankTable and the four player lists. describe() and lists() turn that state into
 * one string, so a saved state and a reloaded one can be compared whole.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The PK fetch's steps (MainCanvas.checkLoginState) and the QQ info they save for the next start. */
public class LoginTest {
	@Test
	public void theStepsFetchUserOpponentAndTheFourListsInTheLobbysOrder() throws Exception {
		// 甲 uploads 300, then 乙 uploads 500 as a PK win over 甲; self is 甲's uid.
		String self = players("甲", "乙", 300, 500);
		// 丙 uploads 200 with no opponent. It is a third entry: 100 from 甲's 300, it comes before 乙
		// (200 away) in 相近.
		Emulator.signIn("丙");
		Emulator.upload(200, null);
		// The fetch runs for whoever is signed in last, so userId must come out as self.
		Emulator.signIn("甲");
		// Mode 1 and step 1 start the fetch at its first step.
		Emulator.set("MainCanvas", "serviceMode", 1);
		Emulator.set("MainCanvas", "loginStep", 1);
		StringBuilder steps = new StringBuilder();
		// checkLoginState is polled for up to 6 s until it returns true. A step seen on several
		// polls in a row is recorded once.
		Emulator.until("the fetch's last step", 6, () -> {
			if ((Boolean) Emulator.call(Emulator.get("XMIDlet", "screen"), "checkLoginState")) {
				return true;
			}
			if (!steps.toString().endsWith(" " + Emulator.get("MainCanvas", "loginStep"))) {
				steps.append(" ").append(Emulator.get("MainCanvas", "loginStep"));
			}
			return false;
		});
		// Steps 8 to 13 run between 6 and 7, and 7 is the last step.
		assertEquals(" 2 3 4 5 6 8 9 10 11 12 13 7", steps.toString());
		assertEquals(self, Emulator.field(Emulator.get("GameData", "userInfo"), "userId"));
		assertEquals("乙", Emulator.field(Emulator.get("GameData", "oppUserInfo"), "nickName"));
		// This is the head of 乙's record as DataCodec.parseHead gives it: score 500, then song,
		// mode and level.
		assertArrayEquals(new int[] { 500, 0, 0, 2 }, (int[]) Emulator.get("GameData", "rankTable"));
		// 相近 nearest to 300 first, 好友 everyone else, 仇家 who beat 甲, 高手 best first
		assertEquals("[丙, 乙][乙, 丙][乙][乙, 甲, 丙]", lists(false));
	}

	@Test
	public void theQqInfoSavedAtTheFetchIsReadBackAtTheNextStart() throws Exception {
		players("QQ玩家", "小明", 300, 500);
		Emulator.signIn("QQ玩家");
		Emulator.menu();
		Emulator.set("MainCanvas", "serviceMode", 1); // as the menu's PK item does
		Emulator.set("MainCanvas", "loginStep", 1);
		// With the fetch state set above, this scene change must end in the lobby within 20 s.
		Emulator.changeScene(18);
		Emulator.screen("LobbyScreen", 20);
		String saved = describe();
		// Clearing the fields means whatever describe shows next can only come from loadQQInfo.
		for (String name : new String[] { "userInfo", "oppUserInfo", "playerGrid", "rankTable" }) {
			Emulator.set("GameData", name, null);
		}
		Emulator.call("MainCanvas", "loadQQInfo");
		assertEquals(saved, describe());
		assertArrayEquals(new int[] { 500, 0, 0, 2 }, (int[]) Emulator.get("GameData", "rankTable"));
	}

	/** The player uploads a score, then the other beats it in PK; returns the player's uid. */
	private static String players(String self, String other, int selfScore, int otherScore) throws Exception {
		Emulator.signIn(self);
		Emulator.upload(selfScore, null);
		// The mbox client's a() result carries the signed-in account's userId.
		Object client = Emulator.get("XMIDlet", "mboxClient");
		String uid = (String) Emulator.field(Emulator.call(client, "a"), "userId");
		// An OppUserInfo with self's uid and score makes other's upload a PK result against self.
		Object opp = Emulator.game("com.tencent.mbox.cp.OppUserInfo").newInstance();
		opp.getClass().getField("openId").set(opp, uid);
		opp.getClass().getField("score").set(opp, selfScore);
		Emulator.signIn(other);
		Emulator.upload(otherScore, opp);
		return uid;
	}

	/** User, opponent and the four lists as the game holds them. */
	private static String describe() throws Exception {
		StringBuilder text = new StringBuilder();
		Object user = Emulator.get("GameData", "userInfo");
		Object opp = Emulator.get("GameData", "oppUserInfo");
		// Either object may be null; its part of the text is then left out.
		if (user != null) {
			text.append(Emulator.field(user, "userId")).append(' ').append(Emulator.field(user, "nickName")).append(' ')
					.append(Emulator.field(user, "score")).append(" vs ");
		}
		if (opp != null) {
			text.append(Emulator.field(opp, "openId")).append(' ').append(Emulator.field(opp, "nickName")).append(' ')
					.append(Emulator.field(opp, "score")).append(' ').append(Emulator.field(opp, "dataValue"));
		}
		return text + lists(true);
	}

	/** The four lists: names, or every field kept. */
	private static String lists(boolean all) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Object[] list : (Object[][]) Emulator.get("GameData", "playerGrid")) {
			text.append('[');
			// A null list prints as "[]".
			for (int i = 0; list != null && i < list.length; i++) {
				text.append(i == 0 ? "" : ", ").append(Emulator.field(list[i], "playerName"));
				// With all false the inner loop has nothing to run, so only names are printed.
				for (String name : all ? new String[] { "playerId", "score", "dataKey", "dataValue" } : new String[0]) {
					text.append(' ').append(Emulator.field(list[i], name));
				}
			}
			text.append(']');
		}
		return text.toString();
	}
}
