package chat.actions;

import navigation.RunnerContext;

/**
 * Builds the answer buttons of a card from its button list, e.g. "check,next". A name may carry its
 * own label after a colon, e.g. "next:Go on". Unknown names get a GenericAction.
 */
public class AnswerFactory {
    private static final String DEFAULT_ANSWERS = "next";

    public static ActionList createAnswers(RunnerContext context) {
        return create(DEFAULT_ANSWERS, context);
    }

    public static ActionList createAnswersFor(String spec, RunnerContext context) {
        return create(spec, context);
    }

    public static ActionList create(String spec, RunnerContext context) {
        ActionList answers = new ActionList();
        if (spec == null) {
            return answers;
        }
        for (String item : spec.split(",")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            int colon = item.indexOf(':');
            String name = colon >= 0 ? item.substring(0, colon).trim() : item;
            String label = colon >= 0 ? item.substring(colon + 1).trim() : null;
            answers.add(createAnswer(name, label, context));
        }
        return answers;
    }

    private static ChatAction createAnswer(String name, String label, RunnerContext context) {
        switch (name) {
            case "addtobox": return label == null ? new AddToBoxAction(context) : new AddToBoxAction(label, context);
            case "r": return label == null ? new BackAction(context) : new BackAction(label, context);
            case "buy": return label == null ? new BuyAction(context) : new BuyAction(label, context);
            case "check": return label == null ? new CheckAction(context) : new CheckAction(label, context);
            case "continue": return label == null ? new ContinueAction(context) : new ContinueAction(label, context);
            case "next": return label == null ? new NextAction(context) : new NextAction(label, context);
            case "n": return label == null ? new NextWithIconAction(context) : new NextWithIconAction(label, context);
            case "play": return label == null ? new PlayAction(context) : new PlayAction(label, context);
            case "previous": return label == null ? new PreviousAction(context) : new PreviousAction(label, context);
            case "p": return label == null ? new PreviousWithIconAction(context) : new PreviousWithIconAction(label, context);
            case "reload": return label == null ? new ReloadAction(context) : new ReloadAction(label, context);
            case "start": return label == null ? new StartAction(context) : new StartAction(label, context);
            default: return new GenericAction(name, label == null ? name : label, context);
        }
    }
}
