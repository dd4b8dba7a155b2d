/*
 * Shared static game state: the user and opponent records, a grid of player records, score and
 * rank tables, and opponent operations.
 */
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.UserInfo;

import java.util.Vector;

public class GameData {

    // === Player Info ===
    public static UserInfo userInfo;
    public static OppUserInfo oppUserInfo;

    public static PlayerInfo[][] playerGrid;
    public static int[] scoreTable;
    public static int[] rankTable;

    public static Vector opponentOps;
}
