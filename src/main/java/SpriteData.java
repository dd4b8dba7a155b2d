/*
 * Parses a sprite description from big-endian binary data with DataInputStream, in a fixed order:
 * for each layer a count and its clip rectangles, then frames with their parts, hit and bounds
 * rectangles, then the cell size and the frame-index sequences. The layer index is the image index
 * a frame part uses, so clipRects[image][rect] gives the source rectangle a part copies. Any
 * exception is printed and stops parsing, leaving the fields read so far and defaults for the
 * rest.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class SpriteData {
    int frameCount;
    int sequenceCount;
    int cellWidth;
    int cellHeight;
    int layerCount;
    short[] layerFrameCounts;
    Rect[][] clipRects;
    AnimFrame[] frames;
    ShortBuffer[] sequences;

    public SpriteData(byte[] rawData) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
            DataInputStream in = new DataInputStream(bais);
            this.layerCount = in.readByte();
            layerFrameCounts = new short[this.layerCount];
            clipRects = new Rect[this.layerCount][];
            for (int layer = 0; layer < this.layerCount; layer++) {
                int i = 0;
                layerFrameCounts[layer] = in.readShort();
                clipRects[layer] = new Rect[layerFrameCounts[layer]];
                while (true) {
                    int rectIdx = i;
                    if (i >= layerFrameCounts[layer]) {
                        break;
                    }
                    clipRects[layer][rectIdx] = new Rect();
                    // x and y are two-byte values, width and height single signed bytes: six bytes
                    // per rectangle.
                    clipRects[layer][rectIdx].x = in.readShort();
                    clipRects[layer][rectIdx].y = in.readShort();
                    clipRects[layer][rectIdx].width = in.readByte();
                    clipRects[layer][rectIdx].height = in.readByte();
                    i = rectIdx + 1;
                }
            }
            frameCount = in.readShort();
            frames = new AnimFrame[frameCount];
            for (int frameNo = 0; frameNo < frameCount; frameNo++) {
                int i = 0;
                // The part count is one byte, handed to AnimFrame; each part then takes eight
                // bytes: image index, two-byte rectangle index, transform, and two two-byte
                // offsets.
                frames[frameNo] = new AnimFrame(in.readByte());
                AnimFrame frame = frames[frameNo];
                i = 0;
                while (true) {
                    int j = i;
                    if (i >= frame.partCount) {
                        break;
                    }
                    frame.imageIndices[j] = in.readByte();
                    frame.rectIndices[j] = in.readShort();
                    frame.transforms[j] = in.readByte();
                    frame.offsetsX[j] = in.readShort();
                    frame.offsetsY[j] = in.readShort();
                    i = j + 1;
                }
                // The hit rectangle is present only when this flag is true; bounds follow in every
                // frame.
                frame.hasHitRect = in.readBoolean();
                if (frame.hasHitRect) {
                    frame.hitRect.x = in.readShort();
                    frame.hitRect.y = in.readShort();
                    frame.hitRect.width = in.readShort();
                    frame.hitRect.height = in.readShort();
                }
                frame.boundsRect.x = in.readShort();
                frame.boundsRect.y = in.readShort();
                frame.boundsRect.width = in.readShort();
                frame.boundsRect.height = in.readShort();
            }
            this.cellWidth = in.readByte();
            this.cellHeight = in.readByte();
            this.sequenceCount = in.readShort();
            sequences = new ShortBuffer[sequenceCount];
            for (int seqIdx = 0; seqIdx < sequenceCount; seqIdx++) {
                int i = 0;
                // Each sequence is a one-byte length, that many two-byte frame indexes, a position
                // byte and a closed flag.
                sequences[seqIdx] = new ShortBuffer(in.readByte());
                ShortBuffer sequence = sequences[seqIdx];
                i = 0;
                while (i < sequence.capacity) {
                    sequence.data[i] = in.readShort();
                    i++;
                }
                sequence.position = in.readByte();
                sequence.closed = in.readBoolean();
            }
            in.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SpriteData() {
    }
}
