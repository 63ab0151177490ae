/*
 * Turns a button's markup attributes into view settings and into the actions the button fires.
 * readAttributes reads the click, click-action, set-variable, value and size attributes, and
 * applyViewSettings styles the inflated view from them. createItems builds the actions in order, a
 * variable assignment first and then a navigation. copy goes through copyInto to carry every
 * parsed field to the new instance, so any new field must also be added to copyInto.
 */
package app.view;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.action.Action;
import app.action.ActionFactory;
import action.BundlePaths;
import action.ParamMap;
import app.settings.AppSettings;
import app.util.StringUtils;
import ir.sybevio.inside.sharedlibs.widgets.button.DMIconButton;
import ir.sybevio.root.R;
import ir.sybevio.root.liveviews.DMIconButtonLive;
import layout2.ElementSource;
import layout2.Spacing;
import navigation.RunnerContext;

public class ButtonElement extends TextItem implements ElementSource {
    private static final Spacing DEFAULT_PADDING = new Spacing(8,8,8,8);
    private String click, clickAction, setVariable, value;

    // Size of the font
    private float textSize;

    /**
     * Turns the size attribute into a multiplier. A name found in SIZE_NAMES takes the factor at
     * the same index of SCALE_FACTORS, and any other text is parsed as a float. A blank or
     * unparsable value leaves 0, which applyViewSettings treats as no size.
     */
    private void parseTextSize(String value) {
        textSize = 0f;

        if (!StringUtils.isEmpty(value)) {
            // Index into SIZE_NAMES; it only ends equal to the array length when no name matched,
            // and that is the signal for the numeric fallback.
            int size = 0;

            // Check the size factor that matches our definitions
            for (String sizeName: BundlePaths.SIZE_NAMES) {
                if (sizeName.equals(value)) {
                    // Fetch the factor
                    textSize = BundlePaths.SCALE_FACTORS[size];
                    break;
                } else {
                    size++;
                }
            }
           // Check if none has been found
            if (size == BundlePaths.SIZE_NAMES.length) {
                // no , we have to try to parse a numeric value directly
                try {
                    textSize = Float.parseFloat(value);
                } catch (NumberFormatException ex) {
                    // Not a number, so the default value stays
                    ex.printStackTrace();

                }

            }
        }

    }

    public ButtonElement(ParamMap attributes, String name ) {
        super( attributes, name,  "button" , ViewType.BUTTON );
    }

    @Override
    protected void readAttributes(ParamMap attrs) {
        super.readAttributes(attrs);
        click = getStringOr( "click", this.click );
        clickAction = getStringOr( "click-action", this.clickAction );
        setVariable = getStringOr("set-variable", this.setVariable );
        value       = getStringOr("value", this.value );
        parseTextSize(getRawValue("size"));
    }

    @Override
    public ButtonElement copy() {
        ButtonElement button = new ButtonElement( getAttributes(), this.text );
        copyInto( button );
        return button;
    }

    protected void copyInto(ButtonElement element) {
        super.copyTo( element);
        element.click  = this.click;
        element.clickAction = this.clickAction;
        element.setVariable = this.setVariable;
        element.value = this.value;
        element.textSize = this.textSize;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.universal_button;
    }

    @Override
    public void applyViewSettings(View view) {
        super.applyViewSettings(view);
        // The multiplier is scaled by the app's default font size and applied in pixels; for
        // example, a size of 1.5 with a default of 20 gives 30 px.
        if (textSize != 0f) {
            if (view instanceof TextView) {
                ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * AppSettings.FontSizes.getDefaultFontSize() );
            }
        }
        if (view instanceof DMIconButton) {
            DMIconButton button = (DMIconButton) view;

            Integer buttonColor = getBackgroundColor();
            if (buttonColor != null)
                button.setBackColor(buttonColor);
            // Text on an icon button is always set to opaque white, while the background is only
            // replaced when the element defines a color.
            button.setTextColor( 0xFFFFFFFF );
        }
        if (view instanceof DMIconButtonLive) {
            ((DMIconButtonLive)view).setContent(this );
        }

    }


    @Override
    public boolean isVisible() {
        // A button with no click target and no variable to set is hidden, which matches the null
        // that createItems returns for it.
        return ( StringUtils.isNotBlank(click)
                || StringUtils.isNotBlank(clickAction)
                || StringUtils.isNotBlank(setVariable)
        );
    }

    @Override
    public  Spacing getDefaultMargin() { return DEFAULT_PADDING; }

    @Override
    public Action[] createItems(RunnerContext context) {
        boolean isSetVariable = StringUtils.isNotBlank(setVariable);
        boolean isClick = StringUtils.isNotBlank( click );
        // Both click and click-action count as a navigation; when both are present, click wins, as
        // the branch below shows.
        if (!isClick)
            isClick = StringUtils.isNotBlank( clickAction );
        if (!isSetVariable && !isClick)
            return null;

        // With both a variable and a navigation, the array holds two actions so that the value is
        // set before moving; for example, set-variable x with click c gives [set x, goto card c].
        Action[] children = new Action[ isClick && isSetVariable ? 2 : 1 ];

        if (isSetVariable) {
            children[0] = ActionFactory.createSet(context, setVariable, value);
        }
        if (isClick) {
            Action action;
            if (StringUtils.isNotBlank(click))
                action  = ActionFactory.createGotoCard(click, context);
            else
                action = ActionFactory.createGoto(clickAction, context);
            children[ isSetVariable ? 1 : 0 ] = action;
        }

        return children;
    }

}
