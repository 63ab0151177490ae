package ir.sybevio.root.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import ir.sybevio.root.R;

/**
 * A table that lays its children out itself: each child added is put in the current row, and a
 * new row starts once the row holds "columns" cells. A child tagged VIEW_TAG_SPAN takes that many
 * cells. The first row gets the header colour, the others alternate between odd and even, or take
 * the colours of the background list in turn. A cell tagged VIEW_TAG_CELL_BACKGROUND keeps its own
 * colour, and one tagged VIEW_TAG_DISABLE_ALTERNATE gets no row colour.
 */
public class AutoTableLayout extends TableLayout {
    private int columns = 1;
    private float[] weights;
    private Integer header, odd, even;
    private Integer[] backgrounds;
    private TableRow row;
    private int cellsInRow;

    public AutoTableLayout(Context context) {
        this(context, null);
    }

    public AutoTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
    }

    /**
     * Comma-separated column weights, e.g. "1,2,1"; a part that is not a number weighs 1.
     */
    public void setWeights(String weights) {
        String[] parts = weights.split(",");
        this.weights = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                this.weights[i] = Float.parseFloat(parts[i].trim());
            } catch (NumberFormatException e) {
                this.weights[i] = 1f;
            }
        }
    }

    public void setBackgrounds(Integer header, Integer odd, Integer even, Integer[] backgrounds) {
        this.header = header;
        this.odd = odd;
        this.even = even;
        this.backgrounds = backgrounds;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof TableRow) {
            super.addView(child, index, params);
            return;
        }
        Object spanTag = child.getTag(R.id.VIEW_TAG_SPAN);
        int span = spanTag instanceof Integer ? Math.max(1, (Integer) spanTag) : 1;
        if (row == null || cellsInRow + span > columns && cellsInRow > 0) {
            row = new TableRow(getContext());
            cellsInRow = 0;
            super.addView(row, -1, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        TableRow.LayoutParams cell = params instanceof TableRow.LayoutParams
                ? (TableRow.LayoutParams) params : new TableRow.LayoutParams(params);
        cell.column = cellsInRow;
        cell.span = span;
        if (weights != null && cellsInRow < weights.length) {
            cell.width = 0;
            cell.weight = weights[cellsInRow];
        }
        colorCell(child, getChildCount() - 1);
        row.addView(child, cell);
        cellsInRow += span;
    }

    private void colorCell(View cell, int rowIndex) {
        Object own = cell.getTag(R.id.VIEW_TAG_CELL_BACKGROUND);
        if (own instanceof Integer) {
            cell.setBackgroundColor((Integer) own);
            return;
        }
        if (Boolean.TRUE.equals(cell.getTag(R.id.VIEW_TAG_DISABLE_ALTERNATE))) {
            return;
        }
        Integer color;
        if (rowIndex == 0 && header != null) {
            color = header;
        } else if (backgrounds != null && backgrounds.length > 0) {
            color = backgrounds[rowIndex % backgrounds.length];
        } else {
            color = (rowIndex % 2 == 0) ? even : odd;
        }
        if (color != null) {
            cell.setBackgroundColor(color);
        }
    }
}
