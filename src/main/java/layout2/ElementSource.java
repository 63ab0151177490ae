/*
 * Contract for objects that build Action items for a RunnerContext and report whether they are
 * visible.
 */
package layout2;

import app.action.Action;

import navigation.RunnerContext;

public interface ElementSource {
    Action[] createItems(RunnerContext runnerContext);

    boolean isVisible();
}
