/*
 * Keeps a card's presenter, availability object and event queue alive across fragment recreation;
 * CardFragment fills them lazily.
 */
package app.card;

import androidx.lifecycle.ViewModel;

import livedata.events.SingleLiveEvent;

import navigation.ActionAvailability;

import quiz.screen.QuizPresenter;

public class CardViewModel extends ViewModel {
    public SingleLiveEvent<Object> dataLive;
    public QuizPresenter card;
    public ActionAvailability renderer;
}
