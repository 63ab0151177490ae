/*
 * Records a card's answer items into card variables. Each item's raw answer and correctness go
 * into two 1-based indexed sheets, and then two flags record whether every item had text and
 * whether all were correct. The constructor reads the item list once from the current document,
 * and createSheet binds each name to that document's variables at the time it is called.
 */
package quiz.answer;

import app.cardcontroller.CardController;
import app.util.StringUtils;
import cache.request.ResourceRequest;
import variables.TransVarNames;

public class AnswerRecorder {
    protected final CardController request;
    protected RuleList answers;

    public AnswerRecorder(CardController request) {
        this.request = request;
        // A null anywhere in the document chain is caught and printed, leaving answers null;
        // submitAnswers then counts zero items and writes both flags as false.
        try {
            this.answers = request.getCurrentDocument().getCardDisplay().getItems();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void submitAnswers() {
        boolean availability = false, correctness = false;
        int itemsCount = answers != null ? answers.size() : 0;

        if (itemsCount > 0) {
            availability = true;

            ResourceRequest values = createSheet(TransVarNames.indexed("@.answer.values", 1, itemsCount));
            ResourceRequest isCorrect = createSheet(TransVarNames.indexed("@.answer.is_correct", 1, itemsCount));

            AlternativeValue answer;
            Boolean result;
            int rowIndex = 0;
            correctness = true;

            for (RuleNode c : answers) {
                answer = c.getCurrentValue();
                if (answer != null && StringUtils.hasText(answer.getRaw())) {
                    result = c.evaluate();

                    values.putIndexed(rowIndex + 1, answer.getRaw());
                    isCorrect.putIndexed(rowIndex + 1, result != null ? result.toString() : null);

                    // Row indexes are 1-based, so the first item goes to index 1. A null evaluate
                    // result is written as null and, like false, clears correctness.
                    if (result == null || !result) {
                        correctness = false;
                    }
                } else {
                    // place empty answer items
                    values.putIndexed(rowIndex + 1, "");
                    isCorrect.putIndexed(rowIndex + 1, "");
                    availability = false;
                    correctness = false;
                }

                rowIndex++;
            }

            values.save();
            isCorrect.save();
        }

        createSheet("@.answer.availability")
                .setBooleanValue(availability).save();

        createSheet("@.answer.all_correct")
                .setBooleanValue(correctness).save();
    }

    protected ResourceRequest createSheet(String name) {
        return new ResourceRequest(request.getCurrentDocument().getCardVariables(), name);
    }
}
