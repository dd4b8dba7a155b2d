/*
 * Runs a purchase screen as a state machine held in static fields: an offer for one skill level
 * (state 5) or for registration (6), a choice of two payment methods (10), a waiting view (20) and
 * result views (21, 22). update reads keys each frame and changes state, and render draws what the
 * current state needs. Paying by the first method sets state 20 and calls Settings.sendSms with
 * this object as callback, and onSmsResult applies the purchase, saves and picks 21 or 22.
 * purchaseType remembers which offer led to the choice. State and choice carry over between
 * instances.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PurchaseScreen implements SmsCallback, SceneScreen {

    static boolean active = true;
    /**
     * Set by onSmsResult after a skill purchase message succeeds.
     */
    static boolean smsSent = false;
    /**
     * Raised whenever Player.level is 9 or more; it turns the skill offer text into the top-skill
     * message.
     */
    static boolean maxSkillReached = false;
    static boolean unlocked = false;
    static short counter = 0;
    private Settings store = new Settings();
    private boolean dirty = false;
    /**
     * Index of the highlighted payment method, kept within 0..1 by update; render and the state 21
     * exit read it to tell which method was used.
     */
    static int selectedOption = 0;
    private final String[] payOptions = {"1、短信支付", "2、Q点支付"};
    static final byte kStateShow = 5;
    static final byte kStateBuy = 6;
    static final byte kStateSelect = 10;
    static final byte kStateSending = 20;
    static final byte kStateSuccess = 21;
    static final byte kStateFailed = 22;
    /**
     * Current screen state, one of the kState constants; being static, a new instance starts in
     * whatever state the last one left.
     */
    static byte state = kStateShow;
    static byte savedState = 0;
    /**
     * Offer that led into state 10, 5 for the skill level or 6 for registration; cancel, the
     * callback and both result exits branch on it.
     */
    static byte purchaseType = 0;
    Image background;
    Image buyBackground;
    /**
     * Size of one tile of buyBackground, set in loadImages; drawFrame steps by these.
     */
    int frameWidth;
    int frameHeight;
    static final int titleTop = SceneScreen.lineHeight + 5;
    String[] imageCache;
    String[] textCache;
    String description;
    boolean initialized = false;

    /**
     * Loads images first, then picks the description from the state already held in the static
     * field, records that state in savedState and reloads saved data.
     */
    PurchaseScreen() {
        loadImages();
        setDescription();
        savedState = state;
        SaveData.load();
    }

    /**
     * Clears both cached arrays and sets the description for the offer states 5 and 6; in any
     * other state description keeps its previous value.
     */
    void setDescription() {
        MainCanvas.clearArray(imageCache);
        MainCanvas.clearArray(textCache);
        String title = null;
        switch (state) {
            case 5:
                title = "购买升级技能！";
                description = "直接使您的技能提升1级！";
                break;
            case 6:
                title = "购买正版验证";
                description = "只需4元即可成为正版用户，轻松拥有完整游戏体验，感受华丽的掌上音乐盛典，体验刺激的联网对战！";
                break;
        }
    }

    /**
     * Handles one frame of input: key code 65536 moves the current state forward and 131072 backs
     * out of it, and only one of the two acts per frame. Codes 4096 and 8192 then move the payment
     * choice, and code -1 leaves the result views.
     */
    public void update() {
        if (MainCanvas.isKeyPressed(65536)) {
            System.out.println("1111111111111");
            switch (state) {
                case 5: {
                    // At level 9 or above the skill offer only flags maxSkillReached, and an
                    // unregistered player cannot reach the payment choice either.
                    if (Player.level >= 9) {
                        maxSkillReached = true;
                        System.out.println("222222");
                    } else if (Settings.registered) {
                        purchaseType = 5;
                        state = (byte) 10;
                        System.out.println("33333");
                    }
                    break;
                }
                case 6: {
                    purchaseType = 6;
                    state = (byte) 10;
                    System.out.println("44444");
                    break;
                }
                case 10: {
                    System.out.println("5555");
                    // The billing answer may come at once: this key must not also act on states 21/22 below.
                    if (selectedOption == 1) {
                        // The second method is handed to the screen's payCoins and the state is
                        // not changed here.
                        XMIDlet.instance.screen.payCoins();
                        return;
                    } else if (selectedOption == 0) {
                        // State 20 is set before sendSms so that a result delivered during the
                        // call moves it to 21 or 22 and is not overwritten afterwards.
                        if (purchaseType == 5) {
                            state = (byte) 20;
                            Settings.sendSms("02", "10", this);
                            return;
                        }
                        if (purchaseType == 6) {
                            state = (byte) 20;
                            if (Settings.billingMode == 0) {
                                Settings.sendSms("01", "01", this);
                                return;
                            }
                            Settings.sendSms("01", "01", this);
                            return;
                        }
                        System.out.println("保存购买状态出错");
                        break;
                    }
                    break;
                }
            }
        } else if (MainCanvas.isKeyPressed(131072)) {
            System.out.println("6666");
            // The lobby timer is reset on code 131072 in every state, before the state decides
            // where to go.
            LobbyScreen.timer = 0;
            switch (state) {
                case 5: {
                    // Leaving the skill offer returns to scene 6 or 13, whichever sceneStep names;
                    // any other step keeps this screen.
                    if (MainCanvas.sceneStep == 6) {
                        MainCanvas.changeScene(6);
                    } else if (MainCanvas.sceneStep == 13) {
                        System.out.println("11111111111111111111111111111");
                        MainCanvas.changeScene(13);
                    }
                    break;
                }
                case 6: {
                    System.out.println("------" + MainCanvas.flagL);
                    // MainCanvas.flagL picks the scene to leave for: 15 when set, otherwise 9.
                    if (MainCanvas.flagL) {
                        MainCanvas.changeScene(15);
                        System.out.println("---");
                    } else {
                        MainCanvas.changeScene(9);
                    }
                    break;
                }
                case 10: {
                    System.out.println("7777");
                    // Cancel from the choice returns to the offer that led there, so purchaseType
                    // decides between state 5 and 6.
                    if (purchaseType == 5) {
                        state = (byte) 5;
                    } else if (purchaseType == 6) {
                        state = (byte) 6;
                    }
                    break;
                }
            }
        }
        // Runs after the state changes above, so a frame that has just entered state 10 also reads
        // these codes; stepping past either end holds the choice, e.g. code 4096 at 0 leaves it at
        // 0.
        if (state == kStateSelect) {
            if (MainCanvas.isKeyPressed(4096)) {
                --selectedOption;
                if (selectedOption < 0) {
                    selectedOption = 0;
                }
            } else if (MainCanvas.isKeyPressed(8192)) {
                ++selectedOption;
                if (selectedOption > 1) {
                    selectedOption = 1;
                }
            }
        }
        // Code -1 is checked every frame but only states 21 and 22 react to it; both views prompt
        // the player to press any key to return.
        if (MainCanvas.isKeyPressed(-1)) {
            switch (state) {
                // A skill purchase returns to scene 6 or 13 by sceneStep. A registration in
                // billingMode 0 paid by the first method needs two messages: after the first
                // success smsSentCount is 1, not above 1, so the screen goes back to state 6,
                // whose text then reports one still due; after the second it is 2 and the screen
                // moves to scene 14. With the second method, or in another billing mode,
                // registration goes straight to scene 14.
                case 21: {
                    System.out.println("1010101");
                    if (Settings.billingMode == 0) {
                        if (selectedOption == 1) {
                            if (purchaseType == 5) {
                                if (MainCanvas.sceneStep == 6) {
                                    System.out.println("-1");
                                    MainCanvas.changeScene(6);
                                } else if (MainCanvas.sceneStep == 13) {
                                    System.out.println("-2");
                                    MainCanvas.changeScene(13);
                                }
                            } else if (purchaseType == 6) {
                                System.out.println("-3");
                                MainCanvas.changeScene(14);
                            }
                        } else if (purchaseType == 5) {
                            System.out.println("-5");
                            if (MainCanvas.sceneStep == 6) {
                                System.out.println("-6");
                                MainCanvas.changeScene(6);
                            } else if (MainCanvas.sceneStep == 13) {
                                System.out.println("-7");
                                MainCanvas.changeScene(13);
                            }
                        } else if (purchaseType == 6) {
                            if (Settings.smsSentCount > 1) {
                                System.out.println("-4");
                                MainCanvas.changeScene(14);
                            } else {
                                System.out.println("-9");
                                state = (byte) 6;
                            }
                        }
                    } else if (purchaseType == 5) {
                        System.out.println("-10");
                        if (MainCanvas.sceneStep == 6) {
                            System.out.println("-11");
                            MainCanvas.changeScene(6);
                        } else if (MainCanvas.sceneStep == 13) {
                            System.out.println("-12");
                            MainCanvas.changeScene(13);
                        }
                    } else if (purchaseType == 6) {
                        System.out.println("-3");
                        MainCanvas.changeScene(14);
                    }
                    return;
                }
                // In billingMode 0 with fewer than two messages counted, the screen returns to
                // state 6 whatever was bought. Otherwise it goes back to the choice in state 10,
                // except that a skill purchase entered from scene step 6 leaves for scene 6.
                case 22: {
                    if (Settings.billingMode == 0) {
                        if (Settings.smsSentCount > 1) {
                            if (purchaseType == 5) {
                                if (MainCanvas.sceneStep == 6) {
                                    MainCanvas.changeScene(6);
                                } else if (MainCanvas.sceneStep == 13) {
                                    System.out.println("----");
                                    state = (byte) 10;
                                }
                            } else if (purchaseType == 6) {
                                state = (byte) 10;
                            }
                        } else {
                            state = (byte) 6;
                        }
                    } else if (purchaseType == 5) {
                        if (MainCanvas.sceneStep == 6) {
                            MainCanvas.changeScene(6);
                        } else if (MainCanvas.sceneStep == 13) {
                            state = (byte) 10;
                        }
                    } else if (purchaseType == 6) {
                        state = (byte) 10;
                    }
                }
            }
        }
    }

    /**
     * Draws the background, then, unless a fade is running, the offer page: title, tiled frame,
     * offer text and menu icons. The views for states 10 to 22 are drawn after that whether or not
     * a fade runs, and states 20 to 22 first paint the whole 240x320 area black.
     */
    public void render(Graphics g) {
        g.setFont(SceneScreen.font);
        g.drawImage(background, 0, 0, 0);
        if (!MainCanvas.fadeActive) {
            switch (state) {
                case 5: {
                    drawTitle(g);
                    break;
                }
                case 6: {
                    drawTitle(g);
                    break;
                }
            }
            drawFrame(g, -3, 110, 240, 150);
            g.setClip(0, 0, 240, 320);
            // Checked here as well as in update, so the top-skill text appears as soon as the
            // level reaches 9 without a key press.
            if (Player.level >= 9) {
                maxSkillReached = true;
            }
            if (state == kStateShow) {
                if (Settings.registered) {
                    String text = null;
                    if (maxSkillReached) {
                        text = "您已到达最高技能，不需要再购买了！";
                    } else {
                        text = "升级技能，需支付信息费2元，需发送1条短信，2元/条（不含通信费）。\nQ点计费：需支付20Q点，返回则不扣费。";
                    }
                    g.setClip(0, 0, 240, 320);
                    MainCanvas.helpFont.drawWrapped(text, g, 10, 150, 0xFFFFFF, 220, 12);
                } else {
                        g.setClip(0, 0, 240, 320);
                    MainCanvas.helpFont.drawWrapped("您尚未注册，还不能购买技能！", g, 10, 150, 0xFFFFFF, 220, 12);
                }
            }
            if (state == kStateBuy) {
                String text = null;
                // Registration text follows billing mode and count: mode 0 asks for two messages,
                // and once one is counted it reports one already sent; other modes ask for a
                // single 4-yuan message.
                if (Settings.billingMode == 0) {
                    if (Settings.smsSentCount == 0) {
                        text = "正版验证，需支付信息费4元，需发送2条短信，2元/条（不含通信费）。\nQ点计费：需支付40Q点，返回则不扣费。";
                    } else if (Settings.smsSentCount > 0) {
                        text = "正版验证，需支付信息费4元，需发送2条短信，2元/条（不含通信费）。\n您已发送1条，还需发送1条。Q点计费：需支付20Q点，返回则不扣费。";
                    }
                } else {
                    text = "正版验证，需支付信息费4元，需发送1条短信，4元/条（不含通信费）。\nQ点计费：需支付40Q点，返回则不扣费。";
                }
                g.setClip(0, 0, 240, 320);
                MainCanvas.helpFont.drawWrapped(text, g, 10, 150, 0xFFFFFF, 220, 12);
            }
            g.setClip(0, 0, 240, 320);
            // The first drawMenuIcons argument drops from 2 to -1 when nothing can be bought: an
            // unregistered player outside state 6, or a level of 9 or more.
            if (!Settings.registered && state != kStateBuy) {
                MainCanvas.drawMenuIcons(g, -1, 1);
            } else if (Player.level >= 9) {
                MainCanvas.drawMenuIcons(g, -1, 1);
            } else {
                MainCanvas.drawMenuIcons(g, 2, 1);
            }
        }
        if (state == kStateSelect) {
            drawOptions(g);
        }
        if (state == kStateSending) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            if (selectedOption == 0) {
                // Centers a 7-character string: subtraction binds tighter than >>, so with
                // charWidth 12 x is (240 - 84) >> 1 = 78.
                g.drawString("短信发送中...", 240 - SceneScreen.charWidth * 7 >> 1, 160, 0);
            } else {
                g.drawString("Q币支付中...", 240 - SceneScreen.charWidth * 7 >> 1, 160, 0);
            }
        }
        if (state == kStateSuccess){
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            if (selectedOption == 0){
                g.drawString("发送成功", 240 - SceneScreen.charWidth * 4 >> 1, 140, 0);
            } else {
                g.drawString("支付成功", 240 - SceneScreen.charWidth * 4 >> 1, 140, 0);
            }
            g.drawString("按任意键返回", 240 - SceneScreen.charWidth * 6 >> 1, 160, 0);
        }
        if (state == kStateFailed){
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            if (selectedOption == 0){
                g.drawString("发送失败", 240 - SceneScreen.charWidth * 4 >> 1, 140, 0);
            }
            else{
                g.drawString("支付失败", 240 - SceneScreen.charWidth * 4 >> 1, 140, 0);
            }
            g.drawString("按任意键返回", 240 - SceneScreen.charWidth * 6 >> 1, 160, 0);
        }
    }

    /**
     * Draws the title for state 5 or 6 at (70, 10) and the description one line height plus 5
     * pixels below it, both bordered and in the same yellow.
     */
    private void drawTitle(Graphics g) {
        g.setFont(SceneScreen.font);
        String title = null;
        switch (state) {
            case 5: {
                title = "购买升级技能";
                break;
            }
            case 6: {
                title = "购买正版验证";
                break;
            }
        }
        MainCanvas.helpFont.drawWrappedBordered(title, g, 70, 10, 0xFFF842, 0, 220, 17);
        // Resets the clip to the full 240x320 area after each text call, so the next draw is not
        // confined by any clip set inside it.
        g.setClip(0, 0, 240, 320);
        int descTop = 10 + SceneScreen.lineHeight + 5;
        MainCanvas.helpFont.drawWrappedBordered(description, g, 10, descTop, 0xFFF842, 0, 212, 5);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The frame sheet is a strip of 9 equal tiles, so one tile is a ninth of its width, e.g. 144
     * px wide gives 16. If it fails to load, the trace is printed and the tile fields keep their
     * defaults.
     */
    private void loadImages() {
        String[] imageNames = null;
        ResourceArchive resArchive = new ResourceArchive("/pak_240/menu.pak");
        background = resArchive.getImage("/background.png");
        try{
            buyBackground = Image.createImage("/crd/buybg.png");
            frameWidth = buyBackground.getWidth() / 9;
            frameHeight = buyBackground.getHeight();
        }
        catch(IOException e){
            e.printStackTrace();
        }
        imageNames = null;
    }

    /**
     * Drops both images and clears the caches when the screen is left.
     */
    public void release() {
        MainCanvas.cleanupOldData();
        background = null;
        buyBackground = null;
        MainCanvas.clearArray(imageCache);
        MainCanvas.clearArray(textCache);
    }
    /**
     * Builds a box from the nine tiles: 0 to 3 at the corners (top-left, top-right, bottom-right,
     * bottom-left), 5 and 7 along top and bottom, 4 and 6 down the sides, and 8 inside. The right
     * and bottom corner tiles start at x+width and y+height, so the box spans one tile more than
     * width across.
     */
    private void drawFrame(Graphics g, int x, int y, int width, int height){

        SpriteDrawer.draw(g, buyBackground, x, y, 0, frameWidth, frameHeight);
        SpriteDrawer.draw(g, buyBackground, x + width, y, 1, frameWidth, frameHeight);
        SpriteDrawer.draw(g, buyBackground, x, y + height, 3, frameWidth, frameHeight);
        SpriteDrawer.draw(g, buyBackground, x + width, y + height, 2, frameWidth, frameHeight);

        // Edges run from tile 1 to just under width/frameWidth; with width 240 and 16-px tiles
        // that is 15, giving top and bottom tiles at x+16 through x+224 before the corner at
        // x+240.
        for(int i = 1; i < width / frameWidth; ++i){
            SpriteDrawer.draw(g, buyBackground, x + frameWidth * i, y, 5, frameWidth, frameHeight);
            SpriteDrawer.draw(g, buyBackground, x + frameWidth * i, y + height, 7, frameWidth, frameHeight);
        }

        for(int i = 1; i < height / frameHeight; ++i){
            SpriteDrawer.draw(g, buyBackground, x, y + frameHeight * i, 4, frameWidth, frameHeight);
            SpriteDrawer.draw(g, buyBackground, x + width, y + frameHeight * i, 6, frameWidth, frameHeight);
        }

        for(int i = 1; i < height / frameHeight; ++i){
            for(int j = 1; j < width / frameWidth; ++j){
                SpriteDrawer.draw(g, buyBackground, x + frameWidth * j, y + frameHeight * i, 8, frameWidth, frameHeight);
            }
        }
    }
    /**
     * Both options share y 160: anchor 1|0x20 (HCENTER|BOTTOM) puts the first just above it and
     * 1|0x10 (HCENTER|TOP) the second just below, both centered on x 120; the selected one is red
     * and the other white.
     */
    public void drawOptions(Graphics g) {
        g.fillRect(0, 0, 240, 320);
        int itemY = 160;
        byte align = 1;
        if (selectedOption == 0) {
            g.setColor(0xFF0000);
            g.drawString(payOptions[0], 120, itemY, align | 0x20);
            g.setColor(0xFFFFFF);
            g.drawString(payOptions[1], 120, itemY, align | 0x10);
        } else if (selectedOption == 1) {
            g.setColor(0xFFFFFF);
            g.drawString(payOptions[0], 120, itemY, align | 0x20);
            g.setColor(0xFF0000);
            g.drawString(payOptions[1], 120, itemY, align | 0x10);
        }
        g.setColor(0xFFFFFF);
        g.drawString("确定", 1, 298, 0);
        // Leaves room for two characters plus one pixel, so the label ends one pixel short of the
        // right edge.
        g.drawString("取消", 240 - SceneScreen.charWidth * 2 - 1, 298, 0);
    }

    /**
     * Receives the outcome of Settings.sendSms. On success a skill purchase sets smsSent, calls
     * Player.applyLevel with the current level and saves before state 21; on failure state 22 is
     * shown and nothing is saved.
     */
    public void onSmsResult(boolean success) {
        System.out.println("执行了[短信]回调的方法");

        if (purchaseType == 5) {
            if (success) {
                smsSent = true;
                Player.applyLevel(Player.level);
                SaveData.save();
                state = (byte) 21;
                System.out.println("0099");
                System.out.println("短信发送成功！");
            } else {
                state = (byte) 22;
                System.out.println("短信发送失败！");
            }
            return;
        }
        if (purchaseType == 6) {
            // For registration the lobby timer is reset. In billingMode 0 each success adds one to
            // smsSentCount and the player is registered only once it exceeds 1, so on the second
            // message; other modes register on the first. The new count or flag is saved before
            // state 21 is shown.
            LobbyScreen.timer = 0;
            if (success) {
                if (Settings.billingMode == 0) {
                    ++Settings.smsSentCount;
                    if (Settings.smsSentCount > 1) {
                        Settings.registered = true;
                    }
                } else {
                    Settings.registered = true;
                }
                SaveData.save();
                state = (byte) 21;
            } else {
                state = (byte) 22;
                System.out.println("短信发送失败!");
            }
        }
    }
}
