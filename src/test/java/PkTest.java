import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 5, PK: from the menu through sign-in and the fetch to the lobby, then a won and a lost round. */
public class PkTest {
	/** The record a round of song 0 with two misses after eight perfects leaves: 413 points. */
	static final int[] OPS = { 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Test
	public void aPlayerBeatsAnUploadedRecordThenLosesToIt() throws Throwable {
		Emulator.menu(1); // signs in
		assertTrue((Boolean) Emulator.call(Emulator.get("XMIDlet", "mboxClient"), "a_4"));
		Emulator.upload(413, null, OPS);
		Emulator.menu(1); // fetches user, opponent and the four lists
		Emulator.screen("LoadingScreen", 10);
		Emulator.screen("GameState", 20);
		Object[][] lists = (Object[][]) Emulator.get("GameData", "playerGrid");
		assertEquals("相近 好友 仇家 hold only others", 0, lists[0].length + lists[1].length + lists[2].length);
		assertEquals("QQ玩家", Emulator.field(lists[3][0], "playerName"));
		Emulator.key(Emulator.LEFT); // to 高手
		Emulator.key(Emulator.FIRE);
		Emulator.playRound();
		Object result = Emulator.screen("ConfirmFlags", 30);
		assertEquals(Byte.valueOf((byte) 0), Emulator.get("ConfirmFlags", "mode"));
		assertEquals("the opponent's replay", 413, Emulator.get("MainCanvas", "score"));
		assertTrue((Integer) Emulator.get("GameScreen", "score") > 413);
		assertEquals("QQ玩家", Emulator.field(Emulator.get("GameData", "oppUserInfo"), "nickName"));
		Emulator.await("ConfirmFlags", "canUpload", Boolean.TRUE, 2);
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.await("ConfirmFlags", "mode", Byte.valueOf((byte) 2), 5);
		Thread.sleep(500);
		assertEquals("上传成功！您的排名：第1名", ((String[]) Emulator.get("MainCanvas", "uploadLines"))[0]);
		Emulator.key(Emulator.RIGHT_SOFT);
		Emulator.await("Player", "exp", Integer.valueOf(200), 5); // 高手 gives 200
		Emulator.screen("GameState", 20);
		assertEquals(1, Emulator.get("Settings", "tutorialCount"));

		Emulator.key(Emulator.FIRE); // the same record again, now playing badly
		Emulator.playRound(3, 7, 11, 15, 19);
		Emulator.screen("ConfirmFlags", 30);
		Emulator.await("ConfirmFlags", "canUpload", Boolean.FALSE, 2);
		assertEquals(413, Emulator.get("MainCanvas", "score"));
		// continue on a lost trial round: experience, then the full version's purchase
		Emulator.key(Emulator.LEFT_SOFT);
		Emulator.await("Player", "exp", Integer.valueOf(270), 5);
		Emulator.screen("PurchaseScreen", 20);
		assertEquals(Byte.valueOf((byte) 6), Emulator.get("PurchaseScreen", "state"));
	}
}
