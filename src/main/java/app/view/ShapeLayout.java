/*
 * Builds a container clipped to a shape named by the "type" attribute: readAttributes parses that
 * name into shapeType, getLayoutResId picks the matching shape layout, and applyViewSettings casts
 * the inflated view to that shape's view class and pushes size, corner, position and border
 * attributes onto it. Without a recognised type it falls back to a plain relative layout and
 * applies no shape settings. Width defaults to wrapping content, and copies carry the parsed type
 * along.
 */
package app.view;

import android.view.View;

import io.github.florent37.shapeofview.shapes.ArcView;
import io.github.florent37.shapeofview.shapes.BubbleView;
import io.github.florent37.shapeofview.shapes.CircleView;
import io.github.florent37.shapeofview.shapes.CutCornerView;
import io.github.florent37.shapeofview.shapes.DiagonalView;
import io.github.florent37.shapeofview.shapes.RoundRectView;

import action.ParamMap;
import app.util.StringUtils;
import ir.sybevio.root.R;
import ir.sybevio.root.customviews.shapeviews.CircleView2;
import layout2.Dimension;

public class ShapeLayout extends LayoutView {

    /**
     * Width returned by getDefaultWidth, so a shape is sized to its content by default.
     */
    private static final Dimension CONTENT_SIZE = Dimension.of("content");

    /**
     * Null until a recognised type is read; getLayoutResId and applyViewSettings both treat null
     * as no shape.
     */
    private ShapeType shapeType;

    /**
     * Names are matched exactly and case-sensitively; an unknown one matches no case and leaves
     * shapeType as it was, e.g. "hexagon" keeps null on a fresh view. The value must be non-null,
     * since a switch on a null string throws.
     */
    private void applyType(String value) {

        switch (value) {
            case "arc":
                this.shapeType = ShapeType.ARC;
                break;

            case "circle":
                this.shapeType = ShapeType.CIRCLE;
                break;

            case "round-rect":
                this.shapeType = ShapeType.ROUND_RECT;
                break;

            case "cut-corner":
                this.shapeType = ShapeType.CUT_CORNER;
                break;

            case "diagonal":
                this.shapeType = ShapeType.DIAGONAL;
                break;

            case "triangle":
                this.shapeType = ShapeType.TRIANGLE;
                break;

            case "bubble":
                this.shapeType = ShapeType.BUBBLE;
                break;

            case "star":
                this.shapeType = ShapeType.STAR;
                break;

            case "polygon":
                this.shapeType = ShapeType.POLYGON;
                break;

        }

    }

    @Override
    protected void readAttributes(ParamMap attrs) {
        super.readAttributes(attrs);

        // An absent or empty type is skipped, which also keeps null away from applyType's switch.
        String s = getStringOr("type", null);
        if(StringUtils.isNotEmpty(s)) {
            applyType(s);
        }

    }

    @Override
    public int getLayoutResId() {
        if(this.shapeType == null) {
            return R.layout.universal_relative;
        }
        switch (this.shapeType) {
            case ARC:
                return R.layout.universal_shape_arc;

            case CIRCLE:
                return R.layout.universal_shape_circle;

            case ROUND_RECT:
                return R.layout.universal_shape_round_rect;

            case CUT_CORNER:
                return R.layout.universal_shape_cut_corner;

            case DIAGONAL:
                return R.layout.universal_shape_diagonal;

            case TRIANGLE:
                return R.layout.universal_shape_triangle;

            case BUBBLE:
                return R.layout.universal_shape_bubble;

            case STAR:
                return R.layout.universal_shape_star;

            case POLYGON:
                return R.layout.universal_shape_polygon;

            // Every current ShapeType has its own case above, so this only serves a constant that
            // lacks one.
            default:
                return R.layout.universal_relative;

        }
    }

    @Override
    public void applyViewSettings(View view) {
        super.applyViewSettings(view);

        // With no type only the base settings apply; TRIANGLE, STAR and POLYGON have no case
        // below, so they also get no shape-specific settings.
        if(this.shapeType == null) {
            return;
        }

       // Positions: 1 = bottom, 2 = top, 3 = left, 4 = right.
       switch (this.shapeType) {

           case ARC:

               // Each cast relies on getLayoutResId having inflated the matching shape view for
               // this type; any other view class throws ClassCastException.
               ArcView arc = (ArcView) view;

               Integer height = getDimensionValue("arc-height");
               String pos = getAttributeValue("position");
               String crop = getAttributeValue("direction");

               // Height is applied before the direction below, because that step reads the height
               // back from the view.
               if(height != null) {
                   arc.setArcHeightDp(height);
               }

               // Position names map to the codes listed above; an unknown name leaves the view's
               // current position.
               if(StringUtils.isNotEmpty(pos)) {
                   switch (pos) {
                       case "right":
                           arc.setArcPosition(4);
                           break;

                       case "left":
                           arc.setArcPosition(3);
                           break;

                       case "bottom":
                           arc.setArcPosition(1);
                           break;

                       case "top":
                           arc.setArcPosition(2);
                           break;
                   }
               }

               // ShapeOfView keeps the crop direction in the sign of the arc height: positive
               // crops outside, negative inside.
               if(StringUtils.isNotEmpty(crop)) {
                   switch (crop) {
                       case "outside":
                           // Keeps the size of the height now on the view and only sets its sign,
                           // e.g. arc-height 20 with direction "inside" ends as a negative height
                           // of the same size; any other direction leaves the sign as it is.
                           arc.setArcHeight(Math.abs(arc.getArcHeight()));
                           break;

                       case "inside":
                           arc.setArcHeight(-Math.abs(arc.getArcHeight()));
                           break;
                   }
               }

               break;

           case CIRCLE:
               // The view must be a CircleView2 but is held as CircleView, so only the base border
               // setters are used here; colour and width are each optional.
               CircleView circle = (CircleView2) view;
               Integer bColor = getColor("border-color");
               Integer bWidth = getDimensionValue("border-width");
               if(bColor != null) {
                   circle.setBorderColor(bColor);
               }
               if(bWidth != null) {
                   circle.setBorderWidthDp(bWidth);
               }
               break;

           case ROUND_RECT:
               RoundRectView roundRect = (RoundRectView) view;
               // Shared radius for any corner that has no radius of its own.
               Integer radius = getRadius();

               // Each corner takes firstNonNull of its own attribute and the shared radius, e.g.
               // radius 8 with top-left-radius 16 gives 16 at top-left and 8 at the other three.
               Integer brLeft = StringUtils.firstNonNull(getDimensionValue("bottom-left-radius"), radius);
               Integer brRight = StringUtils.firstNonNull(getDimensionValue("bottom-right-radius"), radius);
               Integer trLeft = StringUtils.firstNonNull(getDimensionValue("top-left-radius"), radius);
               Integer trRight = StringUtils.firstNonNull(getDimensionValue("top-right-radius"), radius);

               // A corner that resolves to null is not touched and keeps the view's current
               // radius.
               if(brLeft != null) {
                   roundRect.setBottomLeftRadiusDp(brLeft);
               }

               if(brRight != null) {
                   roundRect.setBottomRightRadiusDp(brRight);
               }

               if(trLeft != null) {
                   roundRect.setTopLeftRadiusDp(trLeft);
               }

               if(trRight != null) {
                   roundRect.setTopRightRadiusDp(trRight);
               }

               break;

           case CUT_CORNER:

               CutCornerView cut = (CutCornerView) view;

               // Cut sizes resolve like the round-rect radii: a corner's own size ahead of the
               // shared size, and null corners are left alone.
               Integer size = getDimensionValue("size");

               Integer brLeft2 = StringUtils.firstNonNull(getDimensionValue("bottom-left-size"), size);
               Integer brRight2 = StringUtils.firstNonNull(getDimensionValue("bottom-right-size"), size);
               Integer trLeft2 = StringUtils.firstNonNull(getDimensionValue("top-left-size"), size);
               Integer trRight2 = StringUtils.firstNonNull(getDimensionValue("top-right-size"), size);

               if(brLeft2 != null) {
                   cut.setBottomLeftCutSizeDp(brLeft2);
               }

               if(brRight2 != null) {
                   cut.setBottomRightCutSizeDp(brRight2);
               }

               if(trLeft2 != null) {
                   cut.setTopLeftCutSizeDp(trLeft2);
               }

               if(trRight2 != null) {
                   cut.setTopRightCutSizeDp(trRight2);
               }

               break;

           case DIAGONAL:

               DiagonalView diag = (DiagonalView) view;

               // The angle is a plain integer, not a dimension, and is set before the direction
               // because the direction step reads it back and only re-signs it.
               Integer angle = getInteger("angle");

               String diagPos = getAttributeValue("position");
               String orient = getAttributeValue("direction");

               if(angle != null) {
                   diag.setDiagonalAngle(angle);
               }

               // Here "direction" takes right or left, and other values are ignored. ShapeOfView
               // keeps it in the sign of the angle: positive is left, negative right.
               if(StringUtils.isNotEmpty(orient)) {
                   switch (orient) {

                       case "right":
                           diag.setDiagonalAngle(-Math.abs(diag.getDiagonalAngle()));
                           break;

                       case "left":
                           diag.setDiagonalAngle(Math.abs(diag.getDiagonalAngle()));
                           break;

                   }
               }

               // Position uses the same 1 to 4 codes as the arc; unknown names leave it unchanged.
               if(StringUtils.isNotEmpty(diagPos)) {
                   switch (diagPos) {
                       case "right":
                           diag.setDiagonalPosition(4);
                           break;

                       case "left":
                           diag.setDiagonalPosition(3);
                           break;

                       case "top":
                           diag.setDiagonalPosition(2);
                           break;

                       case "bottom":
                           diag.setDiagonalPosition(1);
                           break;
                   }
               }


               break;

           case BUBBLE:

               BubbleView bubble = (BubbleView) view;

               // Arrow sizes and radius are read as dimensions, the bias as a plain integer; each
               // is applied only when present.
               Integer arrHeight = getDimensionValue("arrow-height");
               Integer arrWidth = getDimensionValue("arrow-width");
               Integer bRadius = getDimensionValue("radius");
               Integer bPos = getInteger("bias");

               String bubblePos = getAttributeValue("position");

               if(arrHeight != null) {
                   bubble.setArrowHeightDp(arrHeight);
               }

               if(arrWidth != null) {
                   bubble.setArrowWidthDp(arrWidth);
               }

               if(bRadius != null) {
                   bubble.setBorderRadiusDp(bRadius);
               }

               if(StringUtils.isNotEmpty(bubblePos)) {
                   // Same position codes as above; an unknown name leaves the bubble's current
                   // position.
                   switch (bubblePos) {
                       case "right":
                           bubble.setPosition(4);
                           break;

                       case "left":
                           bubble.setPosition(3);
                           break;

                       case "top":
                           bubble.setPosition(2);
                           break;

                       case "bottom":
                           bubble.setPosition(1);
                           break;
                   }
               }

               // Bias is given in percent.
               if(bPos != null) {
                   // The float cast keeps the fraction: bias 25 gives 0.25f, where integer
                   // division would give 0.
                   bubble.setPositionPer((float) bPos / 100);
               }

               break;

       }


    }

    @Override
    public ShapeLayout copy() {
        // Rebuilt from the same attributes; copyInto then sets shapeType straight onto the clone.
        ShapeLayout clone = new ShapeLayout(getAttributes());
        copyInto(clone);
        return clone;
    }

    protected void copyInto(ShapeLayout el) {
        super.copyInto(el);
        el.shapeType = this.shapeType;
    }

    @Override
    protected Dimension getDefaultWidth() {
        return CONTENT_SIZE;
    }

    public ShapeLayout(ParamMap attrs) {
        super(attrs, "shape", UniversalView.ViewType.SHAPE);
    }

    /**
     * Each constant has its own layout in getLayoutResId, but only six of them have settings in
     * applyViewSettings.
     */
    public enum ShapeType {
        CIRCLE,
        ROUND_RECT,
        CUT_CORNER,
        ARC,
        DIAGONAL,
        TRIANGLE,
        BUBBLE,
        STAR,
        POLYGON
    }
}
