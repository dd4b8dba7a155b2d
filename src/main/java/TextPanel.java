/*
 * A Screen that shows a text box opening, holding and closing: configureLayout picks the length of
 * that animation from the static mode, and render, driven by the inherited tick counter, draws the
 * small or large panel image and, in the middle ticks, the lines of text. Lines are centred on a
 * 240-pixel width by counting 12 pixels per character.
 */
import javax.microedition.lcdui.Graphics;

public class TextPanel extends Screen {
    public String[] lines;
    /**
     * Shared by every panel and read by both configureLayout and render.
     */
    public static byte mode;
    public boolean highlighted;
    int panelX = 216;
    int panelY = 96;
    int tickStart;
    int tickEnd;

    /**
     * tickStart and tickEnd bound the tick range of the open/hold/close panel animation per mode;
     * other modes keep earlier values.
     */
    public void configureLayout() {
        super.configureLayout();
        switch (mode) {
            case 1:
                this.tickStart = 1;
                this.tickEnd = 32;
                break;
            case 2:
                this.tickStart = 1;
                this.tickEnd = 77;
                break;
            case 3:
                this.tickStart = 1;
                this.tickEnd = 32;
                break;
            case 4:
                this.tickStart = 1;
                this.tickEnd = 32;
                break;
            default:
                return;
        }
        // Only modes 1 to 4 reach this; any other mode returns first, so framesLeft keeps what
        // super.configureLayout left.
        this.framesLeft = this.tickEnd;
    }

    public void render(Graphics g) {
        g.setClip(0, 0, 640, 360);
        if (highlighted) {
            g.setColor(16777215);
            g.fillRect(left, top, 100, 20);
        }
        // Ticks at or past tickEnd draw no panel, only the highlight when it is set.
        g.setColor(16711680);
        // Before tickStart and during the last tick the small panel is drawn; one tick either side
        // of the body shows the large panel without text.
        if (tick < tickStart) {
            SpriteDrawer.draw(g, MainCanvas.keyImage, 48, 136, 2, 6);
        } else if (tick >= tickStart && tick < tickStart + 1) {
            SpriteDrawer.draw(g, MainCanvas.keyImage, 12, 112, 4, 9);
        } else if (tick >= tickStart + 1 && tick < tickEnd - 2) {
            SpriteDrawer.draw(g, MainCanvas.keyImage, 12, 112, 4, 9);
            int x;
            if (mode == 2) {
                // With unlock state 4 set, lines start at y 132 and are 18 apart whatever the line
                // count.
                if (Player.unlockStates[4] == 1) {
                    for (int i = 0; i < lines.length; i++) {
                        x = 0;
                        if (i == 0) {
                            x = 3;
                        }
                        // x is (240 - 12 × length) / 2, less 3 for the first line: a 10-character
                        // line starts at 60, or at 57 when it is first.
                        MainCanvas.helpFont.drawString(lines[i], g, ((240 - (lines[i].length() * 12)) >> 1) - x, (i * 18) + 132, -1, 0);
                    }
                    return;
                }
                for (int i = 0; i < lines.length; i++) {
                    x = 0;
                    if (i == 0) {
                        x = 3;
                    }
                    // The block is centred vertically: with 3 lines it starts at (320 - 24) / 2 -
                    // 10 = 138, and lines are 20 apart at 138, 158 and 178.
                    MainCanvas.helpFont.drawString(lines[i], g, ((240 - (lines[i].length() * 12)) >> 1) - x, ((320 - ((lines.length - 1) * 12)) >> 1) + (i * 20) - 10, -1, 0);
                }
            } else if (mode == 1) {
                // Modes 1, 3 and 4 use the same layout, shifted 8 pixels right.
                for (int i = 0; i < lines.length; i++) {
                    MainCanvas.helpFont.drawString(lines[i], g, ((240 - (lines[i].length() * 12)) >> 1) + 8, ((320 - ((lines.length - 1) * 12)) >> 1) + (i * 20) - 10, -1, 0);
                }
            } else if (mode == 3) {
                for (int i = 0; i < lines.length; i++) {
                    MainCanvas.helpFont.drawString(lines[i], g, ((240 - (lines[i].length() * 12)) >> 1) + 8, ((320 - ((lines.length - 1) * 12)) >> 1) + (i * 20) - 10, -1, 0);
                }
            } else if (mode == 4) {
                for (int i = 0; i < lines.length; i++) {
                    MainCanvas.helpFont.drawString(lines[i], g, ((240 - (lines[i].length() * 12)) >> 1) + 8, ((320 - ((lines.length - 1) * 12)) >> 1) + (i * 20) - 10, -1, 0);
                }
            }
        } else if (tick >= tickEnd - 2 && tick < tickEnd - 1) {
            SpriteDrawer.draw(g, MainCanvas.keyImage, 12, 112, 4, 9);
        } else if (tick >= tickEnd - 1 && tick < tickEnd) {
            SpriteDrawer.draw(g, MainCanvas.keyImage, 48, 136, 2, 6);
        }
    }
}
