import javax.microedition.lcdui.Graphics;

public class TextPanel extends Screen {
    public String[] lines;
    public static byte mode;
    public boolean highlighted;
    int panelX = 216;
    int panelY = 96;
    int rowStart;
    int rowEnd;

    /**
     * rowStart and rowEnd bound the tick range of the open/hold/close panel animation per mode;
     * other modes keep earlier values.
     */
    public void configureLayout() {
        super.configureLayout();
        switch (mode) {
            case (byte) 1:
                this.rowStart = 1;
                this.rowEnd = 32;
                break;
            case (byte) 2:
                this.rowStart = 1;
                this.rowEnd = 77;
                break;
            case (byte) 3:
                this.rowStart = 1;
                this.rowEnd = 32;
                break;
            case (byte) 4:
                this.rowStart = 1;
                this.rowEnd = 32;
                break;
            default:
                return;
        }
        this.framesLeft = this.rowEnd;
    }

    public void render(Graphics g) {
        g.setClip(0, 0, 640, 360);
        if (highlighted) {
            g.setColor(16777215);
            g.fillRect(left, top, (byte) 100, (byte) 20);
        }
        g.setColor(16711680);
        // Before rowStart and during the last tick the small panel is drawn; one tick either side
        // of the body shows the large panel without text.
        if (tick < rowStart) {
            SpriteDrawer.draw(g, MainCanvas.keyImage, 48, 136, 2, 6);
        } else if (tick >= rowStart && tick < rowStart + 1) {
            SpriteDrawer.draw(g, MainCanvas.keyImage, 12, 112, 4, 9);
        } else if (tick >= rowStart + 1 && tick < rowEnd - 2) {
            SpriteDrawer.draw(g, MainCanvas.keyImage, 12, 112, 4, 9);
            int x;
            if (mode == (byte) 2) {
                if (Player.unlockStates[4] == (byte) 1) {
                    for (int i = 0; i < lines.length; i++) {
                        x = 0;
                        if (i == 0) {
                            x = 3;
                        }
                        // Centres text assuming 12 pixels per character on a 240-wide screen, e.g.
                        // 10 characters start at (240-120)/2 = 60; the first line is shifted 3
                        // left.
                        MainCanvas.helpFont.drawString(lines[i], g, ((240 - (lines[i].length() * 12)) >> 1) - x, (i * 18) + 132, -1, 0);
                    }
                    return;
                }
                for (int i = 0; i < lines.length; i++) {
                    x = 0;
                    if (i == 0) {
                        x = 3;
                    }
                    // Block is centred vertically around 320 using 12 per line, while rows step by
                    // 20.
                    MainCanvas.helpFont.drawString(lines[i], g, ((240 - (lines[i].length() * 12)) >> 1) - x, ((320 - ((lines.length - 1) * 12)) >> 1) + (i * 20) - 10, -1, 0);
                }
            } else if (mode == (byte) 1) {
                for (int i2 = 0; i2 < lines.length; i2++) {
                    MainCanvas.helpFont.drawString(lines[i2], g, ((240 - (lines[i2].length() * 12)) >> 1) + 8, ((320 - ((lines.length - 1) * 12)) >> 1) + (i2 * 20) - 10, -1, 0);
                }
            } else if (mode == (byte) 3) {
                for (int i3 = 0; i3 < lines.length; i3++) {
                    MainCanvas.helpFont.drawString(lines[i3], g, ((240 - (lines[i3].length() * 12)) >> 1) + 8, ((320 - ((lines.length - 1) * 12)) >> 1) + (i3 * 20) - 10, -1, 0);
                }
            } else if (mode == (byte) 4) {
                for (int i4 = 0; i4 < lines.length; i4++) {
                    MainCanvas.helpFont.drawString(lines[i4], g, ((240 - (lines[i4].length() * 12)) >> 1) + 8, ((320 - ((lines.length - 1) * 12)) >> 1) + (i4 * 20) - 10, -1, 0);
                }
            }
        } else if (tick >= rowEnd - 2 && tick < rowEnd - 1) {
            SpriteDrawer.draw(g, MainCanvas.keyImage, 12, 112, 4, 9);
        } else if (tick >= rowEnd - 1 && tick < rowEnd) {
            SpriteDrawer.draw(g, MainCanvas.keyImage, 48, 136, 2, 6);
        }
    }
}
