// Stand-in for the MBox SDK class MBoxClient (Tencent's QQ game-platform client). The real client
// signed in through QQ and talked to Tencent's servers; this one keeps the users signed in during
// the run and their uploaded scores in memory, computes the lists, the opponent and the ranking
// from them, refuses every Q-point payment, and answers each request through the listener.
package com.tencent.mbox;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;
import com.tencent.mbox.cp.UserInfo;

/**
 * In-memory MBox platform client: sign-in, the four player lists, score and PK upload, ranking
 * text, community page and (always refused) payment. State is static, so every client of a run
 * shares it; answers go to the listener one at a time, in request order, from a background thread.
 */
public class MBoxClient {

    /** Key under which a user's best record string is handed out (MainCanvas.gameInfoKey). */
    private static final String DATA_KEY = "gameInfo";

    /** Every user signed in this run, in sign-in order. */
    private static final Vector accounts = new Vector();
    private static Account current;
    private static boolean sessionOpen;
    private static boolean paymentsAllowed;

    private final Display display;
    private final Canvas canvas;
    private final InfoListener listener;

    /** Answers not yet delivered to the listener. */
    private final Vector replies = new Vector();
    private boolean delivering;
    private volatile PlayerInfo[] lastList = new PlayerInfo[0];

    /** One user known to the client. */
    private static final class Account {
        String uid;
        String nick;
        boolean uploaded;
        int best;
        String record;
        int win;
        int lost;
        /** The last user who challenged this one in PK. */
        Account challenger;
        /** Users who beat this one in PK, latest first. */
        Vector beatenBy = new Vector();
    }

    /** One answer waiting for delivery. */
    private static final class Reply {
        int opCode;
        ResponseInfo response;
        PlayerInfo[] list;
    }

    public MBoxClient(MIDlet midlet, Display display, Canvas canvas, InfoListener listener,
            int width, int height, int leftSoftKey, int rightSoftKey, int unused1, int unused2,
            String unused3) {
        this.display = display;
        this.canvas = canvas;
        this.listener = listener;
    }

    /** Lets payments succeed; only tests call this, the game never does. */
    public static void allowPayments(boolean allow) {
        synchronized (accounts) {
            paymentsAllowed = allow;
        }
    }

    /** 1001: the user (answer 7); 1002: the last PK challenger (answer 8); 2005: ranking (12). */
    public void a(int request) {
        synchronized (accounts) {
            if (request == 2005) {
                answer(12, new ResponseInfo(0, rankingText()), null);
            } else if (request == 1001 || request == 1002) {
                int opCode = request == 1001 ? 7 : 8;
                if (current == null) {
                    answer(opCode, new ResponseInfo(1, "未登录"), null);
                } else {
                    answer(opCode, new ResponseInfo(0, "成功"), null);
                }
            }
        }
    }

    /** (1, 12) signs the device's user in (answer 1); (1, 10) shows the community page. */
    public void a(int kind, int page) {
        if (kind == 1 && page == 12) {
            synchronized (accounts) {
                signIn();
                answer(1, new ResponseInfo(0, "登录成功"), null);
            }
        } else if (kind == 1 && page == 10) {
            showCommunity();
        }
    }

    /** List 3 相近, 1 好友, 2 仇家, 4 高手: one page of it, read through a_3() (answer 9). */
    public void a(int list, int pageSize, int page) {
        synchronized (accounts) {
            if (current == null) {
                answer(9, new ResponseInfo(1, "未登录"), new PlayerInfo[0]);
                return;
            }
            Vector players = new Vector();
            if (list == 3) {
                Vector ranking = ranking();
                ranking.removeElement(current);
                // Nearest score first; equal distances keep the ranking order.
                for (int i = 0; i < ranking.size(); i++) {
                    Account account = (Account) ranking.elementAt(i);
                    int j = players.size();
                    while (j > 0 && distance((Account) players.elementAt(j - 1)) > distance(account)) {
                        j--;
                    }
                    players.insertElementAt(account, j);
                }
            } else if (list == 1) {
                for (int i = 0; i < accounts.size(); i++) {
                    if (accounts.elementAt(i) != current) {
                        players.addElement(accounts.elementAt(i));
                    }
                }
            } else if (list == 2) {
                for (int i = 0; i < current.beatenBy.size(); i++) {
                    players.addElement(current.beatenBy.elementAt(i));
                }
            } else if (list == 4) {
                players = ranking();
            }
            int start = page > 1 ? (page - 1) * pageSize : 0;
            int count = Math.max(0, Math.min(pageSize, players.size() - start));
            PlayerInfo[] result = new PlayerInfo[count];
            for (int i = 0; i < count; i++) {
                Account account = (Account) players.elementAt(start + i);
                result[i] = new PlayerInfo();
                result[i].playerId = account.uid;
                result[i].playerName = account.nick;
                result[i].score = account.best;
                if (account.uploaded) {
                    result[i].dataKey = DATA_KEY;
                    result[i].dataValue = account.record;
                }
            }
            answer(9, new ResponseInfo(0, "成功"), result);
        }
    }

    /**
     * Uploads a score with its record string (answer 3, the message gives the rank). A non-empty
     * oppUid makes it a PK upload against oppScore.
     */
    public void a(int score, String oppUid, int oppScore, int unused1, String unused2,
            String record, String unused3) {
        synchronized (accounts) {
            if (current == null) {
                answer(3, new ResponseInfo(1, "未登录"), null);
                return;
            }
            if (!current.uploaded || score > current.best) {
                current.uploaded = true;
                current.best = score;
                current.record = record;
            }
            if (oppUid != null && oppUid.length() > 0) {
                boolean won = score > oppScore;
                if (won) {
                    current.win++;
                } else {
                    current.lost++;
                }
                Account opp = find(oppUid);
                if (opp != null && opp != current) {
                    opp.challenger = current;
                    if (won) {
                        opp.beatenBy.removeElement(current);
                        opp.beatenBy.insertElementAt(current, 0);
                    }
                }
            }
            int rank = ranking().indexOf(current) + 1;
            answer(3, new ResponseInfo(0, "上传成功！您的排名：第" + rank + "名"), null);
        }
    }

    /** Q-point payment (answer 4): refused unless a test allowed payments. */
    public void a(int type, int amount, String appId, String unused1, String unused2) {
        synchronized (accounts) {
            if (paymentsAllowed) {
                answer(4, new ResponseInfo(0, "支付成功"), null);
            } else {
                answer(4, new ResponseInfo(1, "支付失败"), null);
            }
        }
    }

    /** The signed-in user, or null. */
    public UserInfo a() {
        synchronized (accounts) {
            if (current == null) {
                return null;
            }
            UserInfo user = new UserInfo();
            user.userId = current.uid;
            user.nickName = current.nick;
            user.score = current.best;
            user.status = 0;
            user.win = current.win;
            user.lost = current.lost;
            return user;
        }
    }

    /** The last player who challenged the signed-in user in PK, with that player's best record. */
    public OppUserInfo a_2() {
        synchronized (accounts) {
            if (current == null || current.challenger == null) {
                return null;
            }
            Account account = current.challenger;
            OppUserInfo opp = new OppUserInfo();
            opp.openId = account.uid;
            opp.nickName = account.nick;
            opp.score = account.best;
            if (account.uploaded) {
                opp.dataKey = DATA_KEY;
                opp.dataValue = account.record;
            }
            return opp;
        }
    }

    /** The list of the last list request. */
    public PlayerInfo[] a_3() {
        return lastList;
    }

    /** Whether a user is signed in. */
    public boolean a_4() {
        synchronized (accounts) {
            return current != null;
        }
    }

    /** Whether a session is open (from sign-in on). */
    public boolean isBusy() {
        synchronized (accounts) {
            return sessionOpen;
        }
    }

    private static void signIn() {
        String nick = System.getProperty("mbox.nick");
        if (nick == null || nick.length() == 0) {
            nick = "QQ玩家";
        }
        Account account = null;
        for (int i = 0; i < accounts.size(); i++) {
            if (((Account) accounts.elementAt(i)).nick.equals(nick)) {
                account = (Account) accounts.elementAt(i);
            }
        }
        if (account == null) {
            account = new Account();
            account.nick = nick;
            account.uid = String.valueOf(10001 + accounts.size());
            accounts.addElement(account);
        }
        current = account;
        sessionOpen = true;
    }

    private static Account find(String uid) {
        for (int i = 0; i < accounts.size(); i++) {
            if (((Account) accounts.elementAt(i)).uid.equals(uid)) {
                return (Account) accounts.elementAt(i);
            }
        }
        return null;
    }

    /** Users who uploaded, best score first; equal scores keep sign-in order. */
    private static Vector ranking() {
        Vector ranking = new Vector();
        for (int i = 0; i < accounts.size(); i++) {
            Account account = (Account) accounts.elementAt(i);
            if (!account.uploaded) {
                continue;
            }
            int j = ranking.size();
            while (j > 0 && ((Account) ranking.elementAt(j - 1)).best < account.best) {
                j--;
            }
            ranking.insertElementAt(account, j);
        }
        return ranking;
    }

    /** "score|nickname|#|" per ranked user. */
    private static String rankingText() {
        Vector ranking = ranking();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < ranking.size(); i++) {
            Account account = (Account) ranking.elementAt(i);
            text.append(account.best).append('|').append(account.nick).append('|').append("#|");
        }
        return text.toString();
    }

    private static int distance(Account account) {
        return Math.abs(account.best - current.best);
    }

    private void showCommunity() {
        if (display == null) {
            return;
        }
        Form form = new Form("QQ社区");
        synchronized (accounts) {
            Vector ranking = ranking();
            for (int i = 0; i < ranking.size(); i++) {
                Account account = (Account) ranking.elementAt(i);
                form.append((i + 1) + ". " + account.nick + "  " + account.best + "\n");
            }
        }
        form.addCommand(new Command("返回", Command.BACK, 1));
        form.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                display.setCurrent(canvas);
            }
        });
        display.setCurrent(form);
    }

    /** Queues an answer; the list, if any, becomes a_3() when the answer is delivered. */
    private void answer(int opCode, ResponseInfo response, PlayerInfo[] list) {
        if (listener == null) {
            if (list != null) {
                lastList = list;
            }
            return;
        }
        Reply reply = new Reply();
        reply.opCode = opCode;
        reply.response = response;
        reply.list = list;
        synchronized (replies) {
            replies.addElement(reply);
            if (delivering) {
                return;
            }
            delivering = true;
        }
        new Thread(new Runnable() {
            public void run() {
                deliver();
            }
        }).start();
    }

    private void deliver() {
        while (true) {
            Reply reply;
            synchronized (replies) {
                if (replies.isEmpty()) {
                    delivering = false;
                    return;
                }
                reply = (Reply) replies.elementAt(0);
                replies.removeElementAt(0);
            }
            if (reply.list != null) {
                lastList = reply.list;
            }
            try {
                listener.a(reply.opCode, reply.response);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
