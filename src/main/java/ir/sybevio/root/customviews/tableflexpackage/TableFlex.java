/*
 * Lays out child views in a grid of equal-width cells, with as many columns as cells of the
 * configured width fit in the available width. onMeasure picks the column count and cell size,
 * measures each visible child at the cell width, and records each row's height and child count in
 * the shared rows list. onLayout then reads those rows, together with columnCount and cellSize, to
 * place the children, so it depends on an earlier measure pass. A single row of cells may widen to
 * fill the width, capped by maxGrow, and cells can be aligned to the start, center or end.
 */
package ir.sybevio.root.customviews.tableflexpackage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.resources2.ResourceAttrIds;

import tablerow.RowInfo;

public class TableFlex extends ViewGroup {

    private final static String TAG = TableFlex.class.getSimpleName();

    /**
     * Minimum cell width in pixels; the measured cellSize is this plus any share of the leftover
     * width.
     */
    private int cellWidth = 200;
    /**
     * 0 turns off widening of a single row, any negative value leaves the widening uncapped, and a
     * positive value caps the extra pixels per cell.
     */
    private int maxGrow = -1;
    private int gravity;

    /**
     * Stays -1 until a measure pass with a usable width sets it; onLayout does nothing while
     * either value is still -1.
     */
    private int columnCount = -1;
    private int cellSize = -1;

    /**
     * Holds one entry per row, filled by onMeasure with the row's height and cell count and read
     * by onLayout.
     */
    private ArrayList<RowInfo> rows = new ArrayList<>();

    public TableFlex(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int[] attrIds = ResourceAttrIds.tableFlex;
        final TypedArray a = context.obtainStyledAttributes(attrs, attrIds);
        try {
            // getDimensionPixelSize throws when the attribute holds a plain integer rather than a
            // dimension, so the value is then read as an int.
            try {
                maxGrow = a.getDimensionPixelSize(2, -1);
            }catch (Exception e){
                maxGrow = a.getInt(2, -1);
            }
            gravity = a.getInteger(0, 2);
            // Goes through setCellWidth, so a width below 1 pixel is rejected here too.
            setCellWidth(a.getDimensionPixelSize(1, 200));
        } finally {
            a.recycle();
        }
    }

    /**
     * Rebuilds the list only when the row count changes; otherwise the existing RowInfo objects
     * are reused and the measure loop overwrites their values.
     */
    private void ensureRowCount(int rowCount) {
        if(rows.size() != rowCount) {
            rows.clear();
            for (int i = 0; i < rowCount; ++i) {
                rows.add(new RowInfo());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Context context = getContext();

        int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        int verticalPadding = this.getPaddingTop() + this.getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = widthSize - horizontalPadding;
        MeasureSpec.getMode(heightMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED width gives nothing to divide into columns, so the default measurement is
        // used and columnCount, cellSize and rows keep their previous values.
        if (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        //region calc columCount and cellSize
        final int calcColumnCount;
        final int calcCellSize;
        final int remainingWidth;
        if (contentWidth > 0
                && cellWidth > 0) {
            // Example: 650 px of content with 200 px cells gives 3 columns, 50 px remaining, and a
            // cell size of 200 + 50 / 3 = 216.
            int columns = contentWidth / cellWidth;
            // at least one column, even when the cell is wider than the view
            calcColumnCount = columns == 0 ? 1 : columns;
            remainingWidth = contentWidth - (calcColumnCount * cellWidth);
            // The remainder is negative when a single cell is wider than the content; the cell
            // size then stays at cellWidth.
            calcCellSize = cellWidth +
                    (remainingWidth > 0 ? remainingWidth / calcColumnCount : 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        columnCount = calcColumnCount;
        cellSize = calcCellSize;
        //endregion

        //region count rows and cols

        final int cc = this.getChildCount();
        int visibleChildrenCount = 0;
        for (int ii = 0; ii < cc; ii++) {
            View v = this.getChildAt(ii);
            if (v == null || v.getVisibility() == GONE)
                continue;
            visibleChildrenCount += 1;
        }

        // With nothing visible, the view takes the offered width and a height resolved from 0, and
        // rows is left untouched.
        if (visibleChildrenCount == 0) {
            {
                int calcWidth = resolveSize(
                        widthSize,
                        widthMeasureSpec);

                int calcHeight = resolveSize(
                        0,
                        heightMeasureSpec);

                this.setMeasuredDimension(calcWidth, calcHeight);
            }
            return;
        }

        final int rowCount;
        // Ceiling division: 7 visible children over 3 columns gives 3 rows, the last holding one
        // child.
        if (visibleChildrenCount % calcColumnCount == 0) {
            rowCount = visibleChildrenCount / calcColumnCount;
        } else {
            rowCount = (visibleChildrenCount / calcColumnCount) + 1;
        }

        ensureRowCount(rowCount);

        //endregion

        //region grow

        if (rowCount == 1
                && remainingWidth > 0
                && maxGrow != 0) {
            // Leftover width is shared among the actual children, not the columns: 650 px with 200
            // px cells and 2 children gives grow = (650 - 400) / 2 = 125, cut to maxGrow if that
            // is positive and smaller.
            int grow = ((contentWidth - (cellWidth * visibleChildrenCount)) / visibleChildrenCount);
            if (maxGrow > 0 && grow > maxGrow) {
                grow = maxGrow;
            }
            cellSize = cellWidth + grow;
        }

        //endregion

        int currentPosition = 0;

        RowInfo currentRowInfo =
                rows.get(currentPosition);

        int currentColCount = 0;
        int visibleElementCount;
        visibleElementCount = 0;
        int maxHeightOfRow = 0;
        int netHeight = 0;
        for (int ii = 0; ii < cc; ii++) {
            View v = this.getChildAt(ii);
            if (v == null || v.getVisibility() == GONE)
                continue;
            visibleElementCount++;

            // measureChildWithMargins subtracts this view's padding and the child's margins from
            // the spec, so adding horizontalPadding back leaves a match-parent child exactly
            // cellSize minus its horizontal margins.
            int mSpec = MeasureSpec.makeMeasureSpec(cellSize + horizontalPadding, MeasureSpec.EXACTLY);

            // The UNSPECIFIED height lets each child report its natural height, which then decides
            // the row height.
            this.measureChildWithMargins(
                    v, mSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);

            currentColCount += 1;

            //region calculate position

            MarginLayoutParams margin = (MarginLayoutParams) v.getLayoutParams();

            // A row is as tall as its tallest child, vertical margins included.
            maxHeightOfRow = Math.max(maxHeightOfRow, (margin.topMargin + v.getMeasuredHeight() + margin.bottomMargin));

            //endregion

            if ((currentColCount == calcColumnCount) || (visibleChildrenCount == visibleElementCount)) {

                // A row closes when it has filled every column or the last visible child is
                // reached, so the final row may record fewer cells than there are columns.
                currentRowInfo.setHeight(maxHeightOfRow);
                currentRowInfo.setCount(currentColCount);

                netHeight += maxHeightOfRow;

                currentPosition += 1;
                if (currentPosition < rows.size())
                    currentRowInfo = rows.get(currentPosition);
                maxHeightOfRow = 0;
                currentColCount = 0;

            }

        }

        int calcWidth = resolveSize(
                (widthSize),
                widthMeasureSpec);

        // If every row measured zero height, the view asks for 50dp plus padding instead of
        // collapsing.
        int calcHeight = resolveSize(netHeight == 0 ?
                (verticalPadding + dpToPx(context, 50)) :
                (netHeight + verticalPadding), heightMeasureSpec);

        {
            this.setMeasuredDimension(calcWidth, calcHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int parentWidth = right - left - getPaddingLeft() - getPaddingRight();

        int allChildCount = this.getChildCount();

        // Skips layout until onMeasure has set rows, cellSize and columnCount.
        if(rows.size() == 0 || cellSize == -1 || columnCount == -1){
            return;
        }

        //region layout

        int currentPosition = 0;
        int currentColCount = 0;
        int currentTop = getPaddingTop();
        int xPos = 0;

        RowInfo currentRowInfo =
                rows.get(currentPosition);

        for (int cii = 0; cii < allChildCount; cii++) {
            View childView = this.getChildAt(cii);

            if (childView == null || childView.getVisibility() == GONE) {
                continue;
            }

            currentColCount += 1;

            MarginLayoutParams margin =
                    (MarginLayoutParams) childView.getLayoutParams();

            //region calculate position
            if (gravity == 1) {
                // cells centered in the row
                int center = parentWidth / 2;
                // Centering example: with a parent width of 600, a cell size of 200 and a row of 2
                // cells, the first cell gets shift 100 * 2 = 200 and starts at 100, and the second
                // gets shift 0 and starts at 300, so the pair spans 100 to 500.
                int colWidth = cellSize / 2;
                int centerShift = colWidth * (currentRowInfo.getCount() - ((currentColCount - 1) * 2));
                xPos = center - centerShift;
            } else if (gravity == 4) {
                // cells aligned to the end of the row
                xPos = parentWidth - (cellSize * currentColCount);
            } else {
                // Any gravity other than 1 or 4, including 0 and 2, places cells from the left
                // edge, one cell width apart.
                xPos = (cellSize * (currentColCount - 1));
            }
            //endregion

            xPos += getPaddingLeft();

            // Each child fills its cell and the full row height, inset by its margins, whatever
            // its own measured size.
            childView.layout(
                    xPos + margin.leftMargin,
                    currentTop + margin.topMargin,
                    (xPos + cellSize) - margin.rightMargin,
                    (currentTop + currentRowInfo.getHeight() - margin.bottomMargin));

            // Rows advance by column count alone; the last, partial row never reaches it and needs
            // no advance, since no children follow it.
            if (currentColCount == columnCount) {

                currentTop += currentRowInfo.getHeight();

                currentPosition += 1;
                if (currentPosition < rows.size())
                    currentRowInfo = rows.get(currentPosition);
                currentColCount = 0;

            }

        }
        //endregion
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML keep their margin attributes, which the casts to
        // MarginLayoutParams in measure and layout read.
        return new MarginLayoutParams(getContext(), attrs);
    }

    private static int dpToPx(Context context, float dp) {
        // Truncates toward zero: 50dp at density 2.625 gives 131.25, returned as 131.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children without params get full width and wrap-content height; with the exact cell
        // spec, that makes them cellSize wide minus their margins.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    // 1 centers the cells, 4 aligns them to the end, 2 and 0 to the start
    public void setCellGravity(int cellGravity){
        // Only the four values 0, 1, 2 and 4 are accepted; with 4, the first cell of each row sits
        // at the right edge and later cells move leftward.
        if(cellGravity != 1 &&
                cellGravity != 2 &&
                cellGravity != 4 &&
                cellGravity != 0){
        {
            throw new IllegalArgumentException("invalid gravity");
        }
        }
        // Only a real change triggers a new layout.
        if(this.gravity != cellGravity){
            this.gravity = cellGravity;
            this.requestLayout();
        }
    }

    public void setCellWidth(int cellSize) {
        if (cellSize < 1)
            throw new IllegalArgumentException("column must be positive");
        if (this.cellWidth != cellSize) {
            this.cellWidth = cellSize;
            this.requestLayout();
        }
    }

    /**
     * Same check as setCellWidth, but on the dp value, before it is converted to pixels with the
     * display density.
     */
    public void setCellWidthDP(int cellSize) {
        if (cellSize < 1)
            throw new IllegalArgumentException("column must be positive");
        int px = dpToPx(this.getContext(), cellSize);
        if (this.cellWidth != px) {
            this.cellWidth = px;
            this.requestLayout();
        }
    }

    public int getMaxGrow(){
        return maxGrow;
    }
    /**
     * Any value is accepted; a change triggers a new layout, since it alters the cell size of a
     * single row.
     */
    public void setMaxGrow(int maxGrow){
        if(this.maxGrow != maxGrow) {
            this.maxGrow = maxGrow;
            this.requestLayout();
        }
    }

}
