/*
 * Draws a blinking rectangle outline two pixels thick, one step per drawBlink call: each pattern
 * entry lasts ticksPerStep calls and picks colorA (0), colorB (1) or no drawing (2). After the
 * last entry the pattern restarts up to totalLoops more times, then stays on its last, hidden
 * entry; reset begins a new blink.
 */
import javax.microedition.lcdui.Graphics;

public class FrameFlasher {
    int frameTick;
    int frameStep;
    boolean visible;
    int colorA = 16711680;
    int colorB = 9306112;
    int ticksPerStep = 2;
    int blinkCount;
    int[] pattern = new int[]{0, 0, 0, 1, 2, 2, 2, 2};

    public void reset() {
        frameTick = 0;
        frameStep = 0;
        blinkCount = 0;
        visible = true;
    }

    public void drawBlink(Graphics g, int x, int y, int w, int h, int totalLoops) {
        if (frameStep < this.pattern.length - 1) {
            frameTick++;
            // With ticksPerStep 2 the step moves on every second call, so one run through the
            // eight entries takes 14 calls.
            if (frameTick / ticksPerStep == 1) {
                frameStep++;
                frameTick = 0;
            }
        } else if (blinkCount < totalLoops) {
            blinkCount++;
            frameStep = 0;
        }
        int colorIdx = pattern[frameStep];
        int drawColor = colorIdx;
        switch (colorIdx) {
            case 0:
                visible = true;
                drawColor = colorA;
                break;
            case 1:
                visible = true;
                drawColor = colorB;
                break;
            case 2:
                visible = false;
                break;
        }
        if (visible) {
            g.setColor(drawColor);
            g.setClip(0, 0, 240, 320);
            g.drawRect(x, y, w, h);
            g.drawRect(x - 1, y - 1, w + 2, h + 2);
        }
    }
}
