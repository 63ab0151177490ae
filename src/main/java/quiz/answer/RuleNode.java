/*
 * Common contract for answer rules: reset, evaluate to true, false or null, release, and report a
 * current value and a name.
 */
package quiz.answer;

import livedata.events.SingleLiveEvent;

public interface RuleNode {
    void reset();

    Boolean evaluate();

    void release();

    void setListener(SingleLiveEvent<Object> listener);

    AlternativeValue getCurrentValue();

    String getName();
}
