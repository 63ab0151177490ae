/*
 * Rule node with no markup behind it that owns a list of value providers and an expected value.
 * getCurrentValue takes the first provider whose matches accepts this node, and evaluate compares
 * the expected value with it. findSatisfiedCondition instead looks for the first provider whose
 * value already equals the expected one under the comparator. reset and release do nothing here.
 */
package quiz.answer;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ConditionHolder implements RuleNode {
    private List<ValueProvider> conditions;
    private String name;
    private AlternativeValue value;
    private ValueComparator comparator;

    /**
     * The expected value can be replaced later through setValue, as RadioRule does when a correct
     * option is added.
     */
    public ConditionHolder(String name, AlternativeValue value, ValueComparator comparator) {
        this.name = name;
        this.value = value;
        this.comparator = comparator;
    }

    @Override
    public Boolean evaluate() {
        AlternativeValue current = getCurrentValue();
        if (current != null) {
            return this.comparator.compare(this.value, current);
        }
        return null;
    }

    public void addCondition(ValueProvider condition) {
        if (this.conditions == null) {
            this.conditions = new ArrayList<>();
        }
        this.conditions.add(condition);
    }

    public ValueProvider findMatchingCondition() {
        // The list starts as null until the first addCondition call.
        if (this.conditions == null) {
            return null;
        }
        for (ValueProvider condition : this.conditions) {
            if (condition.matches(this)) {
                return condition;
            }
        }
        return null;
    }

    /**
     * Uses the same argument order as evaluate: the expected value first and the provider's value
     * second.
     */
    public ValueProvider findSatisfiedCondition() {
        if (StringUtils.isNullOrEmpty(this.conditions)) {
            return null;
        }
        for (ValueProvider condition : this.conditions) {
            if (this.comparator.compare(this.value, condition.getValue())) {
                return condition;
            }
        }
        return null;
    }

    @Override
    public AlternativeValue getCurrentValue() {
        ValueProvider match = findMatchingCondition();
        return match != null ? match.getValue() : null;
    }

    @Override
    public void reset() {
    }

    public List<ValueProvider> getConditions() {
        return this.conditions;
    }

    @Override
    public void release() {
    }

    public void setValue(AlternativeValue value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
