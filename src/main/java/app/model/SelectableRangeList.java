/*
 * Gives lists of SelectableRange their own type; it adds nothing to ArrayList.
 */
package app.model;

import java.util.ArrayList;

public class SelectableRangeList extends ArrayList<SelectableRange>{
}
