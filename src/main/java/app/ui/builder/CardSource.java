/*
 * Contract for objects that report readiness and supply a quiz presenter.
 */
package app.ui.builder;

import quiz.screen.QuizPresenter;

public interface CardSource {
    boolean isReady();
    QuizPresenter getCard();
}
