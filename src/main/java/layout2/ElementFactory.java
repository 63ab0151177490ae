/*
 * Maps a markup tag name to the element class that represents it. create switches on the tag and
 * passes the attributes, plus the widget string for types whose constructor takes one. Three tags
 * reuse the string and array types under fixed names, link yields no element, and unknown tags
 * fall back to a plain Element. isContainer answers for a fixed set of layout tags.
 */
package layout2;

import action.ParamMap;

import app.view.ButtonElement;
import app.view.CheckBoxElement;
import app.view.ConstraintLayoutElement;
import app.view.DragsElement;
import app.view.EditWidget;
import app.view.FlowWidget;
import app.view.ImageWidget;
import app.view.LineWidget;
import app.view.LinearWidget;
import app.view.MediaPlayerWidget;
import app.view.RadioWidget;
import app.view.RecorderWidget;
import app.view.ScrollWidget;
import app.view.ShapeLayout;
import app.view.TableFlexLayout;
import app.view.TableLayout;
import app.view.TextItem;
import app.view.TrueFalseItem;

import elements.ArrayElement;
import elements.MenuElement;
import elements.StringElement;

public class ElementFactory {
    /**
     * Callers must handle a null result for "link"; a null tag makes the string switch throw
     * NullPointerException.
     */
    public static Element create(String tag, String widget, ParamMap attributes) {
        Element element;
        switch (tag) {
            case "array":
                element = new ArrayElement(attributes, widget);
                break;
            case "string":
                element = new StringElement(attributes, widget);
                break;
            case "edit":
                element = new EditWidget(attributes, widget);
                break;
            case "check":
                element = new CheckBoxElement(attributes, widget);
                break;
            case "radio":
                element = new RadioWidget(attributes, widget);
                break;
            case "menu":
                element = new MenuElement(attributes, widget);
                break;
            case "button":
                element = new ButtonElement(attributes, widget);
                break;
            // hr, flow, image, shape, layoutpro, layout, table, table-flex and scroll take only
            // attributes, so the widget string is dropped for them.
            case "hr":
                element = new LineWidget(attributes);
                break;
            case "flow":
                element = new FlowWidget(attributes);
                break;
            case "image":
                element = new ImageWidget(attributes);
                break;
            case "recorder":
                element = new RecorderWidget(attributes, widget);
                break;
            case "drags":
                element = new DragsElement(attributes, widget);
                break;
            case "truefalse":
                element = new TrueFalseItem(attributes, widget);
                break;
            case "text":
                element = new TextItem(attributes, widget);
                break;
            case "shape":
                element = new ShapeLayout(attributes);
                break;
            case "layoutpro":
                element = new ConstraintLayoutElement(attributes);
                break;
            case "player":
                element = new MediaPlayerWidget(attributes, widget);
                break;
            case "layout":
                element = new LinearWidget(attributes);
                break;
            case "table":
                element = new TableLayout(attributes);
                break;
            case "table-flex":
                element = new TableFlexLayout(attributes);
                break;
            case "scroll":
                element = new ScrollWidget(attributes);
                break;
            case "link": {
                element = null;
                break;
            }
            case "answer": {
                // answer, title and answers reuse StringElement and ArrayElement and name the
                // result through setName2, which returns the element.
                element = new StringElement(attributes, widget).setName2("answer");
                break;
            }
            case "title": {
                element = new StringElement(attributes, widget).setName2("title");
                break;
            }
            case "answers": {
                element = new ArrayElement(attributes, widget).setName2("answers");
                break;
            }
            default:
                // Unknown tags keep their tag on a generic Element, e.g. "div" becomes an Element
                // with tag "div".
                element = new Element(attributes, widget, tag);
        }
        return element;
    }

    /**
     * Returns true only for scroll, flow, layoutpro, shape, layout, table-flex and table; "link",
     * "array" and unknown tags give false, and a null tag throws.
     */
    public static boolean isContainer(String tag) {
        switch (tag) {
            case "scroll":
                return true;
            case "flow":
                return true;
            case "layoutpro":
                return true;
            case "shape":
                return true;
            case "layout":
                return true;
            case "table-flex":
                return true;
            case "table":
                return true;
            default:
                return false;
        }
    }
}
