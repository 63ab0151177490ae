/*
 * Base for a rule node tied to one markup node. The node's plain text becomes the expected value,
 * and a subclass names the provider whose value is checked against it. evaluate and compareValues
 * both read that provider through getConditionSource. evaluate uses the comparator given at
 * construction, while compareValues uses MarkupNode.TEXT_ONLY_OPTIONS and skips blank sides.
 */
package quiz.answer;

import action.MarkupNode;
import app.view.TextItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCondition implements RuleNode {
    private List<ValueProvider> conditions;
    private final MarkupNode model;
    private final AlternativeValue value;
    private final TextItem host;
    private final ValueComparator comparator;

    protected BaseCondition(MarkupNode model, TextItem host, ValueComparator comparator) {
        this.model = model;
        this.value = createValue(model);
        this.host = host;
        this.comparator = comparator;
    }

    /**
     * Null markup yields a null expected value, and null plain text is turned into "" before
     * parsing.
     */
    private AlternativeValue createValue(MarkupNode markup) {
        if (markup == null) {
            return null;
        }
        String text = markup.getPlainText();
        return new AlternativeValue(text == null ? "" : text);
    }

    @Override
    public Boolean evaluate() {
        AlternativeValue current = getCurrentValue();
        if (current != null) {
            // Null here means there is no current value yet, which is distinct from a false
            // comparison.
            return this.comparator.compare(this.value, current);
        }
        return null;
    }

    /**
     * The list is created on first use, so getConditions returns null until then. Each added
     * provider is also passed to the model's addClasses.
     */
    public void addCondition(ValueProvider condition) {
        if (this.conditions == null) {
            this.conditions = new ArrayList<>();
        }
        this.conditions.add(condition);
        this.model.addClasses(condition);
    }

    @Override
    public AlternativeValue getCurrentValue() {
        ValueProvider provider = getConditionSource();
        if (provider != null) {
            return provider.getValue();
        }
        return null;
    }

    public Boolean compareValues() {
        AlternativeValue current = getCurrentValue();
        AlternativeValue defaultValue = getDefaultValue();
        // Any missing or blank side gives null instead of a comparison result.
        if (current == null || defaultValue == null || current.isBlank() || defaultValue.isBlank()) {
            return null;
        }
        return MarkupNode.TEXT_ONLY_OPTIONS.compare(defaultValue, current);
    }

    @Override
    public String getName() {
        return this.model.getGroup();
    }

    public abstract ValueProvider getConditionSource();

    public List<ValueProvider> getConditions() {
        return this.conditions;
    }

    public MarkupNode getModel() {
        return this.model;
    }

    public AlternativeValue getDefaultValue() {
        return this.value;
    }

    public TextItem getHost() {
        return this.host;
    }
}
