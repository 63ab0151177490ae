/*
 * Configures a flexible table view from attributes: readAttributes parses a cell width, a maximum
 * grow value and a gravity name into fields, and applyViewSettings pushes them onto the inflated
 * view when it is a TableFlex, scaling the cell width by the text size setting. Values left unset
 * are not pushed, and copies carry all three fields.
 */
package app.view;

import android.view.View;

import action.ParamMap;
import app.settings.AppSettings.SettingsStore;
import app.util.StringUtils;
import ir.sybevio.root.R;
import ir.sybevio.root.customviews.tableflexpackage.TableFlex;
import layout2.Size;

public class TableFlexLayout extends LayoutView {

    // Cell width multipliers, indexed by the text size setting.
    private static final float[] CELL_SCALES = new float[] { 0.7F, 0.8F, 1.0F, 1.2F, 1.7F };
    
    private Integer maxGrow;
    private Integer gravity;
    
    private Size cellWidth;

    /**
     * Maps names to gravity codes center 1, left 2, right 4; any other name leaves gravity
     * unchanged.
     */
    private void applyGravityName(String value) {
        if(StringUtils.isEmpty(value)) {
            return;
        }
        
        if("center".equals(value)) {
            setGravity(1);
        } else if("left".equals(value)) {
            setGravity(2);
        } else if("right".equals(value)) {
            setGravity(4);
        }

    }


    @Override
    protected void readAttributes(ParamMap attrs) {
        super.readAttributes(attrs);

        String w = getRawValue("cell-width");
        
        if(StringUtils.isNotEmpty(w)) {
            this.cellWidth = Size.of(w);
        }
        
        // An absent max-grow keeps the current value, which is null on a fresh view.
        this.maxGrow = getIntegerOr("max-grow", this.maxGrow);

        String gravityName = getRawValue("gravity");
        
        if(StringUtils.isNotEmpty(gravityName)) {
            applyGravityName(gravityName);
        }
        
    }

    @Override
    public void applyViewSettings(View view) {
        super.applyViewSettings(view);

        if(view instanceof TableFlex) {
            TableFlex tableFlex = (TableFlex) view;
            if(this.maxGrow != null) {
                tableFlex.setMaxGrow(this.maxGrow);
            }
            
            // Applied only when cell-width was given and is not Size.NONE. The scale index is the
            // font size minus one, so the setting must lie in 1 to 5, e.g. cell-width 55 at size 1
            // gives 55 * 0.7 = 38.5, truncated to 38 dp.
            if(this.cellWidth != null && this.cellWidth != Size.NONE) {
                tableFlex.setCellWidthDP((int) (this.cellWidth.getValue() *
                        CELL_SCALES[SettingsStore.typefaceSize.getFontSize() - 1]));
            }
            
            // Gravity 0 is handled like unset, though applyGravityName only produces 1, 2 or 4.
            if(this.gravity != null && this.gravity != 0) {
                tableFlex.setCellGravity(this.gravity);
            }
            
        }
    }

    @Override
    public TableFlexLayout copy() {
        TableFlexLayout clone = new TableFlexLayout(getAttributes());
        copyInto(clone);
        return clone;
    }

    protected void copyInto(TableFlexLayout el) {
        super.copyInto(el);
        el.maxGrow = this.maxGrow;
        el.gravity = this.gravity;
        // The Size is copied by reference, so the clone and the original share one Size object.
        el.cellWidth = this.cellWidth;
    }

    public TableFlexLayout(ParamMap attrs) {
        super(attrs, "table-flex", ViewType.TABLE_FLEX);
    }

    private void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.universal_table_flex;
    }
}
