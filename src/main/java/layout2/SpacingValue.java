/*
 * Subclass of Spacing that only forwards both constructors and adds its own all-zero constant
 * ZERO2.
 */
package layout2;

public class SpacingValue extends Spacing {
    public static final SpacingValue ZERO2 =
            new SpacingValue(0, 0, 0, 0);

    public SpacingValue(String spacing) {
        super(spacing);
    }

    public SpacingValue(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }

}
