/*
 * Plays sprite animations: it reads a resource, unpacks it with LZSS when it starts with the
 * magicA header, parses it into SpriteData, and steps through a chosen sequence of frames, drawing
 * each frame's parts as clipped regions of its images. Images and parsed data are kept in static
 * caches keyed by name, so players built from the same files share one SpriteData and its arrays.
 * A constructor loads everything and calls loadSprite; after that, update is called once per tick
 * to pick the current frame, and draw renders it at a given position. The static spriteData field
 * holds whichever data was loaded last, across all players.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationPlayer {
    /**
     * Indexed by a part's image index, the same index that selects the row of clipRects for that
     * part.
     */
    Image[] images;
    /**
     * Shared by every player: each constructor overwrites it and release clears it for all of
     * them, while each player keeps the arrays it copied in loadSprite.
     */
    static SpriteData spriteData = null;
    AnimFrame currentFrame;
    ShortBuffer currentSequence;
    ShortBuffer[] sequences;
    Rect[][] clipRects;
    AnimFrame[] frames;
    Rect viewport = new Rect();
    short[] layerFrameCounts;
    int layerCount;
    int frameCount;
    int sequenceCount;
    int cellWidth;
    int cellHeight;
    int hitWidth;
    int hitHeight;
    int originX;
    int originY;
    /**
     * Position within currentSequence; frameIndex is the frame number stored at that position.
     */
    int sequenceFrame;
    int frameIndex;
    int sequenceLength;
    /**
     * Counts update calls since the last step; a step happens when it reaches a multiple of
     * ticksPerFrame, so with ticksPerFrame 3 each frame stays for three updates.
     */
    byte tickCounter = 0;
    byte ticksPerFrame = 1;
    /**
     * -1 repeats forever; a value n gives n + 1 passes before finished is set, so 0 plays once and
     * 1 plays twice.
     */
    byte loopCount = -1;
    byte sequenceIndex;
    /**
     * Position each new pass restarts from.
     */
    byte startFrame;
    /**
     * Only the fourth byte differs from magicB; readResource compares the first three bytes
     * against magicA and uses the fourth to tell the two apart.
     */
    public static final byte[] magicA = {0xa, 0xb, 0xc, 0x21};
    public static final byte[] magicB = {0xa, 0xb, 0xc, 0x2e};
    public static final byte[] paletteTag = {0x50, 0x4c, 0x54, 0x45};
    /**
     * Append-only cache: slot n of imageKeys names the image in slot n of imageCache,
     * loadedImageCount counts the filled slots, and a lookup scans them in order.
     */
    static byte loadedImageCount;
    static String[] imageKeys = new String[40];
    static Image[] imageCache = new Image[40];
    /**
     * Same layout as the image cache, for parsed SpriteData.
     */
    static byte loadedDataCount;
    static String[] dataKeys = new String[40];
    static SpriteData[] dataCache = new SpriteData[40];
    /**
     * Set once a counted sequence has used up its passes; draw shows nothing while it is set.
     */
    public boolean finished;

    public AnimationPlayer() {
    }

    /**
     * Returns the cached image for name if there is one; otherwise prefixes header when it is not
     * null, loads with Image.createImage, caches the result under the prefixed name and returns
     * it. A load that throws returns null and is not cached, so a later call tries again.
     */
    private static Image loadImage(String name, String header) {
        int cachedIndex = -1;
        for (int i = 0; i < loadedImageCount; i++) {
            if (imageKeys[i] != null && name.compareTo(imageKeys[i]) == 0) {
                return imageCache[i];
            }
        }
        if (cachedIndex == -1) {
            try {
                if (header != null) {
                    name = new StringBuffer().append(header).append(name).toString();
                }
                Image image = Image.createImage(name);
                imageKeys[loadedImageCount] = name;
                imageCache[loadedImageCount] = image;
                loadedImageCount++;
                return image;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Scans the data cache by exact name; on a miss it reads the resource, parses it into a new
     * SpriteData and appends both to the cache, so any later player asking for the same name gets
     * the same object.
     */
    private SpriteData loadData(String resource) {
        int cachedIndex = -1;
        for (int i = 0; i < loadedDataCount; i++) {
            if (dataKeys[i] != null && resource.compareTo(dataKeys[i]) == 0) {
                return dataCache[i];
            }
        }
        if (cachedIndex == -1) {
            byte[] resourceData = readResource(resource, "");
            dataKeys[loadedDataCount] = resource;
            dataCache[loadedDataCount] = new SpriteData(resourceData);
            loadedDataCount++;
            return dataCache[loadedDataCount - 1];
        }
        return null;
    }

    /**
     * Reads a whole resource from the class path, after prefixing header when it is not null, and
     * returns its bytes unpacked when they start with magicA, otherwise as stored. Any exception,
     * including the one a missing resource causes since getResourceAsStream then returns null,
     * prints the name followed by two exclamation marks and returns null.
     */
    public static byte[] readResource(String filename, String header) {
        try {
            if (header != null) {
                filename = new StringBuffer().append(header).append(filename).toString();
            }
            InputStream s = "o".getClass().getResourceAsStream(filename);
            // Relies on available() returning the full length, as it does for JAR resources;
            // readFully reads it over as many reads as the stream needs.
            byte[] data = new byte[s.available()];
            new DataInputStream(s).readFully(data);
            // 0 means all four header bytes equal magicA, 2 that the first three match and the
            // fourth equals magicB's, 1 anything else.
            int compressMode = 0;
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] headerBytes = new byte[4];
            // Reading the header moves bais past it, so unpacking starts at the fifth byte.
            bais.read(headerBytes);
            // Data starting with magicA is compressed and gets unpacked
            for (int x = 2; x >= 0; x--) {
                if (headerBytes[x] != magicA[x]) {
                    compressMode = 1;
                }
            }
            if (compressMode == 0 && headerBytes[3] != magicA[3]) {
                if (headerBytes[3] == magicB[3]) {
                    compressMode = 2;
                } else {
                    compressMode = 1;
                }
            }
            // Only mode 0 is unpacked; modes 1 and 2 return the bytes as read, header included.
            if (compressMode == 0) {
                decompressLzss(bais, baos, 0, 1);
                data = baos.toByteArray();
            }
            baos.close();
            bais.close();
            s.close();
            return data;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(filename).append("!!").toString());
            return null;
        }
    }

    /**
     * Unpacks LZSS data from srcStream into dstStream and returns the number of bytes written, or
     * -1 if none were. Every output byte is also stored in a 4096-byte ring window so later
     * references can copy it; the window starts zero-filled.
     */
    public static int decompressLzss(ByteArrayInputStream srcStream, ByteArrayOutputStream dstStream, int outputOffset, int compressionFlag) {
        int windowSize = 4096;
        int maxMatch = 18;
        int threshold = 2;
        int state = 0;
        int ctr = 0;
        int winIdx = 0;
        int iBuf = 0;
        int mLen = 0;
        int mIdx = 0;
        byte[] window = new byte[((windowSize + maxMatch) - 1)];
        int i = 0;
        if (state == 0) {
            // Writing starts 18 bytes before the end of the ring, so early references may copy the
            // initial zeros.
            winIdx = windowSize - maxMatch;
            ctr = 0;
        }
        while (true) {
            // Copy the pending back-reference out of the ring buffer
            if (state == 2 && iBuf <= mLen) {
                // iBuf runs from 0 to mLen inclusive, so one reference copies mLen + 1 bytes, 3 to
                // 18. Source positions wrap through the mask, and each copied byte is written back
                // at winIdx, so a reference overlapping its own output repeats recent bytes.
                byte b = window[((mIdx + iBuf) & (windowSize - 1))];
                window[winIdx++] = b;
                dstStream.write(b);
                outputOffset++;
                winIdx &= windowSize - 1;
                iBuf++;
                i++;
                continue;
            }
            // Each flag byte covers the next eight items
            if (((ctr >>>= 1) & 256) == 0) {
                int c = srcStream.read();
                if (c == -1) {
                    break;
                }
                // OR-ing in 0xFF00 marks when the flag runs out: ctr 0xFF35 still has bit 8 set
                // after seven shifts, but after the eighth it is 0xFF, bit 8 is clear and the next
                // flag byte is read.
                ctr = c | 65280;
            }
            // A set low bit means a literal byte follows; a clear one means a two-byte reference.
            if ((ctr & 1) == 1) {
                int c = srcStream.read();
                if (c != -1) {
                    window[winIdx++] = (byte) c;
                    winIdx &= windowSize - 1;
                    dstStream.write((byte) c);
                    outputOffset++;
                    i++;
                    state = 1;
                    continue;
                }
            } else {
                int c2 = srcStream.read();
                if (c2 != -1) {
                    int c = srcStream.read();
                    if (c != -1) {
                        // The first byte gives the low 8 bits of the ring position and the second
                        // byte's high nibble its top 4 bits; its low nibble plus 2 is mLen. Bytes
                        // 0x10 and 0x35 give position 0x310 (784) and mLen 7, copying 8 bytes.
                        mIdx = (c2 | ((c & 240) << 4));
                        mLen = (c & 15) + threshold;
                        iBuf = 0;
                        state = 2;
                        continue;
                    }
                }
            }
            // Reached only when input ends inside an item; bytes already written stay in
            // dstStream.
            break;
        }
        if (i == 0) {
            i = -1;
        }
        return i;
    }

    /**
     * Each constructor gets its images, from the image cache or as given, loads the data through
     * the data cache into the shared spriteData, and copies its arrays with loadSprite.
     */
    public AnimationPlayer(String[] imageFiles, String dataFile) {
        images = new Image[imageFiles.length];
        for (int i = 0; i < imageFiles.length; i++) {
            images[i] = null;
            images[i] = loadImage(imageFiles[i], "");
        }
        spriteData = loadData(dataFile);
        loadSprite(spriteData);
    }

    /**
     * The given images are used as they are and do not enter the image cache.
     */
    public AnimationPlayer(Image[] imgs, String dataFile) {
        images = imgs;
        spriteData = loadData(dataFile);
        loadSprite(spriteData);
    }

    public AnimationPlayer(String imageFile, String dataFile) {
        images = new Image[1];
        images[0] = loadImage(imageFile, "");
        spriteData = loadData(dataFile);
        loadSprite(spriteData);
    }

    /**
     * Copies shared arrays, not clones, so players of one data file share its cached arrays.
     * Needs at least one frame.
     */
    public void loadSprite(SpriteData data) {
        if (data != null) {
            layerCount = data.layerCount;
            layerFrameCounts = data.layerFrameCounts;
            clipRects = data.clipRects;
            frameCount = data.frameCount;
            frames = data.frames;
            sequenceCount = data.sequenceCount;
            sequences = data.sequences;
            cellWidth = data.cellWidth;
            cellHeight = data.cellHeight;
            // The viewport starts as frame 0's bounds, and the hit size as frame 0's hit
            // rectangle.
            viewport.x = frames[0].boundsRect.x;
            viewport.y = frames[0].boundsRect.y;
            viewport.width = frames[0].boundsRect.width;
            viewport.height = frames[0].boundsRect.height;
            originX = frames[0].boundsRect.width;
            originY = frames[0].boundsRect.width;
            hitWidth = frames[0].hitRect.width;
            hitHeight = frames[0].hitRect.height;
        }
    }

    /**
     * Draws currentFrame with its origin at x, y: each part names an image and a rectangle in that
     * image's row of clipRects and is placed at its own offset from x, y. Nothing is drawn when
     * finished is set or before update has chosen a frame. An exception is printed and ends
     * drawing of the frame's remaining parts.
     */
    public void draw(Graphics g, int x, int y) {
        if (!finished) {
            try {
                if (currentFrame != null && images != null) {
                    for (int i = 0; i < currentFrame.partCount; i++) {
                        int imgIdx = currentFrame.imageIndices[i];
                        int blockIdx = currentFrame.rectIndices[i];
                        Rect clip = clipRects[imgIdx][blockIdx];
                        // drawFrame sets the clip again itself, taking the transform into account.
                        g.setClip(currentFrame.offsetsX[i] + x, currentFrame.offsetsY[i] + y, clip.width, clip.height);
                        drawFrame(g, images[imgIdx], clip.x, clip.y, clip.width, clip.height, currentFrame.transforms[i], currentFrame.offsetsX[i] + x, currentFrame.offsetsY[i] + y);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clips to the destination box, with width and height swapped for transform values of 4 or
     * more, hands the copy to SpriteDrawer.draw, then restores a 240 by 320 clip so later drawing
     * is not cut to this part.
     */
    public static void drawFrame(Graphics g, Image src, int srcX, int srcY, int w, int h, int transform, int x, int y) {
        if (transform < 4) {
            g.setClip(x, y, w, h);
            g.clipRect(x, y, w, h);
        } else {
            g.setClip(x, y, h, w);
            g.clipRect(x, y, h, w);
        }
        SpriteDrawer.draw(g, src, srcX, srcY, w, h, transform, x, y);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Advances playback by one tick: the sequence is picked again from sequenceIndex, so a change
     * made through setSequenceIndex takes effect here; the frame at sequenceFrame becomes
     * currentFrame, and every ticksPerFrame calls sequenceFrame moves on.
     */
    public void update() {
        selectSequence(sequenceIndex);
        if (currentSequence != null) {
            // When sequenceFrame is past the stored data, the previous frame stays current.
            if (sequenceFrame < currentSequence.data.length) {
                frameIndex = currentSequence.data[sequenceFrame];
                currentFrame = frames[frameIndex];
                sequenceLength = currentSequence.capacity;
            }
            tickCounter++;
            if (tickCounter % ticksPerFrame == 0) {
                sequenceFrame++;
                tickCounter = 0;
                // Cleared on each step; for a finished sequence the same call sets it again, as
                // the position is past the end and loopCount 0 drops below zero.
                finished = false;
            }
            if (sequenceFrame >= currentSequence.capacity) {
                if (loopCount == -1) {
                    restartFrame();
                    return;
                }
                // With loopCount 1 the first end makes it 0 and restarts; the second makes it -1,
                // which is pinned at 0 with finished set and the position held at the end.
                loopCount = (byte) (loopCount - 1);
                if (loopCount < 0) {
                    loopCount = 0;
                    sequenceFrame = (byte) currentSequence.capacity;
                    finished = true;
                    return;
                }
                restartFrame();
            }
        }
    }

    /**
     * Out-of-range indexes fall back to sequence 0; the choice applies at the next update, not at
     * once.
     */
    public void setSequenceIndex(int index) {
        if (index < 0 || index >= sequences.length) {
            sequenceIndex = 0;
        } else {
            sequenceIndex = (byte) index;
        }
    }

    /**
     * Does nothing until sequences are loaded; out-of-range indexes pick sequence 0.
     */
    public void selectSequence(int index) {
        if (sequences != null) {
            if (index < 0 || index >= sequences.length) {
                index = 0;
            }
            currentSequence = sequences[index];
        }
    }

    /**
     * A startFrame at or past the sequence length is pinned to the length, so the next update
     * finds the pass already ended.
     */
    private void restartFrame() {
        if (startFrame >= currentSequence.capacity) {
            startFrame = (byte) currentSequence.capacity;
        }
        sequenceFrame = startFrame;
    }

    /**
     * Drops this player's references and the shared spriteData; the data cache still holds the
     * parsed data, so a later player for the same file gets it back without reading it again.
     */
    public void release() {
        spriteData = null;
        currentFrame = null;
        currentSequence = null;
        // The clips, frames and sequences stay whole: they are the cached data's own arrays.
        clipRects = null;
        frames = null;
        sequences = null;
        MainCanvas.clearArray(images);
    }
}
