/**
 * One frame of an animation: the parts it draws (image, clip rect of that image, transform and
 * offset of each), its hit rect and its bounds.
 */
public class AnimFrame {
	int partCount;
	short[] imageIndices;
	short[] rectIndices;
	short[] transforms;
	short[] offsetsX;
	short[] offsetsY;
	boolean hasHitRect;
	Rect hitRect = new Rect();
	Rect boundsRect = new Rect();

	/**
	 * All five per-part arrays have length partCount and share one index per part. A partCount of
	 * 0 gives empty arrays.
	 */
	public AnimFrame(int partCount) {
		this.partCount = partCount;
		imageIndices = new short[partCount];
		rectIndices = new short[partCount];
		transforms = new short[partCount];
		offsetsX = new short[partCount];
		offsetsY = new short[partCount];
	}
}
