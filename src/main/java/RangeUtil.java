/**
 * Lane geometry of the play field.
 */
public final class RangeUtil {
	/**
	 * The slope of a lane from (x1,y1) to (x2,y2) as rise over run, times 100; GameScreen moves a
	 * falling note (y - y1) * 100 / span pixels sideways.
	 */
	public static int span(int x1, int y1, int x2, int y2) {
		// x1 must differ from x2, or the division throws. For (10,0) to (30,200): 200 * 100 / 20 =
		// 1000.
		return (y2 - y1) * 100 / (x2 - x1);
	}
}
