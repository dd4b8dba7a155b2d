import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers for sprite sheets. Every call leaves the clip at the whole 240x320 screen.
 */
public final class SpriteDrawer {
	/** side of one tile of a panel sheet (k.png: 3x3 tiles) */
	static final int TILE = 24;

	/**
	 * Draws cell frame of a sheet of cellW x cellH cells, counted along the rows of the sheet; a
	 * sheet of one column or one row works the same way.
	 */
	public static void draw(Graphics g, Image img, int x, int y, int frame, int cellW, int cellH) {
		// cellW must not exceed the sheet width, or cols is 0 and the modulo below throws.
		int cols = img.getWidth() / cellW;
		g.setClip(x, y, cellW, cellH);
		// With a 240 px sheet of 24 px cells cols is 10, so frame 13 is column 3, row 1, and the
		// image shifts by 72 and 24.
		g.drawImage(img, x - frame % cols * cellW, y - frame / cols * cellH, 0);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws a string from a strip of equal cells: '0'..'9' are cells 0..9, any other character the
	 * cell after them.
	 */
	public static void draw(Graphics g, Image img, String text, int x, int y, int cellW, int unused) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The strip is one row, so the cell height is the whole image height; the last
			// parameter is not read.
			draw(g, img, x + i * cellW, y, c >= '0' && c <= '9' ? c - '0' : 10, cellW, img.getHeight());
		}
	}

	/** Draws a region of img, turned by transform, with its top left at (x, y). */
	public static void draw(Graphics g, Image img, int srcX, int srcY, int w, int h, int transform, int x, int y) {
		g.drawRegion(img, srcX, srcY, w, h, transform, x, y, 0);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws a panel of rows x cols tiles at (x, y): the corner, edge and middle tiles of the 3x3
	 * tile sheet.
	 */
	public static void draw(Graphics g, Image img, int x, int y, int rows, int cols) {
		for (int r = 0; r < rows; r++) {
			// The first row uses tile row 0 and the last row 2; a single row gets only the top
			// tiles.
			int tileRow = r == 0 ? 0 : (r == rows - 1 ? 2 : 1);
			for (int c = 0; c < cols; c++) {
				int tileCol = c == 0 ? 0 : (c == cols - 1 ? 2 : 1);
				// tileRow * 3 + tileCol picks one of the 9 tiles, so the bottom-right corner is 8.
				draw(g, img, x + c * TILE, y + r * TILE, tileRow * 3 + tileCol, TILE, TILE);
			}
		}
	}

	/**
	 * Draws value in decimal from a strip of cells, its last digit ending at x.
	 */
	public static void drawNumber(int value, Graphics g, Image img, int cells, int rows, int minDigits, int x,
			int y, int anchor, int gap) {
		String text = String.valueOf(value);
		int cellW = img.getWidth() / cells;
		// Only cells, x and y are used. Value 305 with 10 px cells starts at x - 30; a minus sign
		// draws cell 10.
		draw(g, img, text, x - text.length() * cellW, y, cellW, 0);
	}
}
