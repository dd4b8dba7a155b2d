/**
 * A rectangle of a sprite sheet or an animation frame.
 */
public class Rect {
	/**
	 * Shorts limit every coordinate and size to -32768..32767.
	 */
	short x;
	short y;
	short width;
	short height;
}
