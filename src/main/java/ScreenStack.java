/*
 * Keeps one static stack of screens, with the newest at index zero, and builds TextPanels for four
 * menu kinds that differ only in width and TextPanel.mode. Because mode is static, the factory
 * called last decides what drawTop does once the stack empties. drawTop draws and ticks only the
 * top screen, and pops it when it reports finished. When nothing is left, mode 3 or 4 picks a
 * scene, and the upload flag and dialog are cleared.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScreenStack {
    public static Vector screens;

    public static Screen newTextMenu(String[] strArr) {
        TextPanel tp = new TextPanel();
        tp.lines = strArr;
        // Text menus get width 80, the other three kinds get 35, and all four share offset (33,
        // 112).
        tp.width = 80;
        tp.offsetX = 33;
        tp.offsetY = 112;
        TextPanel.mode = 2;
        return tp;
    }

    public static Screen newListMenu(String[] strArr) {
        TextPanel tp = new TextPanel();
        tp.lines = strArr;
        tp.width = 35;
        tp.offsetX = 33;
        tp.offsetY = 112;
        TextPanel.mode = 3;
        return tp;
    }

    public static Screen newSettingsMenu(String[] strArr) {
        TextPanel tp = new TextPanel();
        tp.lines = strArr;
        tp.width = 35;
        tp.offsetX = 33;
        tp.offsetY = 112;
        TextPanel.mode = 4;
        return tp;
    }

    public static Screen newConfirmMenu(String[] strArr) {
        TextPanel tp = new TextPanel();
        tp.lines = strArr;
        tp.width = 35;
        tp.offsetX = 33;
        tp.offsetY = 112;
        TextPanel.mode = 1;
        return tp;
    }

    static {
        ScreenStack.screens = new Vector();
    }

    public void push(Screen screen) {
        screen.configureLayout();
        // The newest screen goes in front, which is the only position drawTop draws.
        ScreenStack.screens.insertElementAt(screen, 0);
    }

    public void drawTop(Graphics g) {
        if (ScreenStack.screens.size() > 0) {
            Object screen = ScreenStack.screens.firstElement();
            if (screen instanceof TextPanel) {
                ((TextPanel) screen).render(g);
            } else {
                ((Screen) screen).render(g);
            }
            ((Screen) screen).tick();
            if (((Screen) screen).finished) {
                ScreenStack.screens.removeElementAt(0);
            }
        }
        // This runs on every call while the stack is empty, not only on the call that popped the
        // last screen; modes 1 and 2 only reach the resets below.
        if (ScreenStack.screens.size() <= 0) {
            switch (TextPanel.mode) {
            case 3: {
                // With flagL set, a pending pk result takes the relogin path through scene 14 and
                // is cleared; otherwise the scene changes to 15.
                if (MainCanvas.flagL) {
                    if (ResultScreen.pkPending) {
                        MainCanvas.loginStep = 1;
                        MainCanvas.serviceMode = 1;
                        MainCanvas.changeScene(14);
                        MainCanvas.reloginRequested = true;
                        ResultScreen.pkPending = false;
                    } else {
                        MainCanvas.changeScene(15);
                    }
                } else {
                    MainCanvas.changeScene(9);
                }
                break;
            }
            case 4: {
                if (!Settings.registered) {
                    PurchaseScreen.state = 6;
                    MainCanvas.changeScene(12);
                } else {
                    MainCanvas.flagL = true;
                    MainCanvas.changeScene(6);
                }
                break;
            }
            }
            MainCanvas.uploadDone = false;
            MainCanvas.dialog = null;
        }
    }
}
