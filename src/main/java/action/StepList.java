/*
 * Typed ElementList of Step elements, adding no members.
 */
package action;

public class StepList extends ElementList<Step> {

}
