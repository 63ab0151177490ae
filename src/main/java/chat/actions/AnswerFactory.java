/*
 * Turns a card's button spec into an ActionList of ChatAction objects. create splits the spec,
 * trims each name and maps it through createAnswer's switch. createAnswers passes the default spec
 * of a single "next" button, and createAnswersFor passes the spec it is given.
 */
package chat.actions;

import navigation.RunnerContext;

/**
 * Builds the answer buttons of a card from its comma-separated button names, e.g. "check,next".
 * An unknown name gets a GenericAction labelled with the name.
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
        // A null spec gives an empty list instead of failing, and so do "" and ",,", since every
        // piece is empty after trimming.
        if (spec == null) {
            return answers;
        }
        for (String name : spec.split(",")) {
            // Trimming makes "check, next" act like "check,next". The spec's order is kept, and a
            // repeated name gives two buttons: " check , ,next" yields CheckAction, then
            // NextAction.
            name = name.trim();
            if (!name.isEmpty()) {
                answers.add(createAnswer(name, context));
            }
        }
        return answers;
    }

    private static ChatAction createAnswer(String name, RunnerContext context) {
        // Names match case by case, so "Next" is not "next" and falls to the GenericAction
        // default.
        switch (name) {
            case "addtobox": return new AddToBoxAction(context);
            case "r": return new BackAction(context);
            case "buy": return new BuyAction(context);
            case "check": return new CheckAction(context);
            case "continue": return new ContinueAction(context);
            case "next": return new NextAction(context);
            case "n": return new NextWithIconAction(context);
            case "play": return new PlayAction(context);
            case "previous": return new PreviousAction(context);
            case "p": return new PreviousWithIconAction(context);
            case "reload": return new ReloadAction(context);
            case "start": return new StartAction(context);
            default: return new GenericAction(name, name, context);
        }
    }
}
