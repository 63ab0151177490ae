/*
 * Configures a table view from attributes: readAttributes gathers the column count, a weight
 * string and row background colours into fields, and applyViewSettings hands them to the view when
 * it is an AutoTableLayout. Copies carry every field across.
 */
package app.view;

import android.view.View;

import action.ParamMap;
import ir.sybevio.root.R;
import ir.sybevio.root.customviews.AutoTableLayout;

public class TableLayout extends LayoutView {

    /**
     * Stays 0 until a columns attribute is read; the view receives it either way.
     */
    private int columns;
    private String weights;
    private Integer oddBackground;
    private Integer evenBackground;
    private Integer headerBackground;

    /**
     * Colour list read from background-list and passed together with the header, odd and even
     * colours.
     */
    private Integer[] backgroundList;

    @Override
    protected void readAttributes(ParamMap attrs) {
        super.readAttributes(attrs);

        // Each attribute falls back to the field's current value, so reading again without a key
        // keeps what was parsed before.
        this.columns = getIntegerOr("columns", this.columns);
        this.weights = getStringOr("weights", this.weights);
        this.oddBackground = getColorOr("odd", this.oddBackground);
        this.evenBackground = getColorOr("even", this.evenBackground);
        this.headerBackground = getColorOr("header", this.headerBackground);
        this.backgroundList = getColorArray("background-list", this.backgroundList);

    }

    @Override
    public void applyViewSettings(View view) {
        super.applyViewSettings(view);

        if(view instanceof AutoTableLayout) {
            AutoTableLayout tableLayout = (AutoTableLayout) view;
            tableLayout.setColumns(this.columns);

            if(this.weights != null) {
                tableLayout.setWeights(this.weights);
            }

            // All four background values go through together, including null for any colour that
            // was never set.
            tableLayout.setBackgrounds(this.headerBackground, this.oddBackground, this.evenBackground, this.backgroundList);
        }
    }

    @Override
    public TableLayout copy() {
        TableLayout clone = new TableLayout(getAttributes());
        copyInto(clone);
        return clone;
    }

    protected void copyInto(TableLayout el) {
        super.copyInto(el);

        el.columns = this.columns;
        el.weights = this.weights;
        el.oddBackground = this.oddBackground;
        el.evenBackground = this.evenBackground;
        el.headerBackground = this.headerBackground;
        // The array is shared with the original, not duplicated, so changing its entries affects
        // both tables.
        el.backgroundList = this.backgroundList;
    }

    public TableLayout(ParamMap attrs) {
        super(attrs, "table", ViewType.TABLE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.universal_table;
    }
}
