package app.action;

import action.Action.ActionType;
import action.ElementList;
import action.MarkupNode;
import app.expression.StringFilters;
import app.registry.ModuleList;
import app.util.LogHelper;
import app.util.StringUtils;
import app.view.TextItem;
import app.view.UniversalView;
import cache.request.MemoryCache;
import cache.request.ResourceRequest;
import navigation.RunnerContext;
import quiz.answer.RuleList;
import quiz.screen.QuizPresenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runtime action: wraps one data action of a card (current) and runs it against the runner
 * context. Values are read from the current card's variables.
 */
public class Action {
    /** "{@.name}" or "{@.name>filter1,filter2}" inside a text. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(@\\.[^}>]+)(?:>([a-zA-Z0-9_, ]*))?\\}");
    /** "+N" or "-N": a shift of the current numeric value. */
    private static final Pattern SHIFT = Pattern.compile("([+-])(\\d+)");

    private final ActionType type;
    protected final action.Action current;
    protected final RunnerContext context;

    public Action(ActionType type, action.Action current, RunnerContext context) {
        this.type = type;
        this.current = current;
        this.context = context;
    }

    public void run() {
        LogHelper.verbose("LIBERLOG_Action", "run " + type);
    }

    public ActionType getType() {
        return type;
    }

    /**
     * A request on the current card's variables.
     */
    protected ResourceRequest createRequest(String name) {
        return new ResourceRequest(context != null ? context.getCardVariables() : null, name);
    }

    /**
     * A variable reference such as "@.score" gives the variable's value (null when unset); any
     * other text is returned as written.
     */
    protected String resolveValue(String value) {
        if (StringUtils.isEmpty(value) || context == null) {
            return value;
        }
        MemoryCache variables = context.getCardVariables();
        ResourceRequest request = new ResourceRequest(variables, value);
        if (variables == null || !request.isParsed() || (request.isRanged() && !request.isOpenEnded())) {
            return value;
        }
        return request.load().getValueString();
    }

    /**
     * Replaces each "{@.name>filters}" with the variable's value, filtered; an unset variable
     * gives "".
     */
    protected String resolvePlaceholders(String text) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String value = resolveValue(matcher.group(1));
            if (value == null || value.equals(matcher.group(1))) {
                value = "";
            }
            if (matcher.group(2) != null && !matcher.group(2).trim().isEmpty()) {
                value = StringFilters.applyFilters(value, matcher.group(2).split(","));
            }
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * New text for a node: a missing value keeps the old text, otherwise the value is resolved.
     */
    protected String resolveText(String value, String oldText) {
        if (value == null) {
            return oldText;
        }
        return resolvePlaceholders(resolveValue(value));
    }

    /**
     * New value of a variable: a missing value keeps the old one, "+N" and "-N" shift a numeric
     * old value, anything else is resolved as a value.
     */
    protected String resolveSetValue(String value, String oldValue) {
        if (value == null) {
            return oldValue;
        }
        Matcher shift = SHIFT.matcher(value);
        if (shift.matches() && oldValue != null && oldValue.trim().matches("-?\\d+")) {
            int offset = Integer.parseInt(shift.group(2));
            int old = Integer.parseInt(oldValue.trim());
            return String.valueOf("+".equals(shift.group(1)) ? old + offset : old - offset);
        }
        return resolvePlaceholders(resolveValue(value));
    }

    /**
     * Every view of the displayed card (the presenter's copy of its content), or null before a card
     * is displayed.
     */
    protected ElementList<UniversalView> getCardElements() {
        QuizPresenter display = context != null ? context.getCardDisplay() : null;
        if (display == null) {
            return null;
        }
        return display.getQuizRoot().getNodeIndex();
    }

    /**
     * The answer rules of the displayed card, or null before a card is displayed.
     */
    protected RuleList getCardAnswers() {
        QuizPresenter display = context != null ? context.getCardDisplay() : null;
        return display != null ? display.getItems() : null;
    }

    /**
     * The text views of the displayed card.
     */
    protected ModuleList getElementList() {
        QuizPresenter display = context != null ? context.getCardDisplay() : null;
        return display != null ? display.getEventListener() : null;
    }

    /**
     * The first markup node of the card's text views that the reference names.
     */
    protected MarkupNode findNode(String reference) {
        ModuleList items = getElementList();
        return (items != null && reference != null) ? items.findEntry(reference) : null;
    }

    /**
     * The first text view of the card that holds the named node.
     */
    protected TextItem findView(String reference) {
        ModuleList items = getElementList();
        return (items != null && reference != null) ? items.findModule(reference) : null;
    }

    /**
     * "true" or "false" in any case; any other text gives the default.
     */
    protected static boolean toBoolean(String value, boolean defaultValue) {
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        return "false".equalsIgnoreCase(value) ? false : defaultValue;
    }
}
