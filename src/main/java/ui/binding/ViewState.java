/*
 * Holds one of four integer states in an AtomicInteger, starting at state one. Callers can set any
 * state but can only test for states two and four, and each read or write is atomic across
 * threads.
 */
package ui.binding;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewState {

    public boolean isStateTwo() {
        return state.get() == stateTwo;
    }

    public boolean isStateFour() {
        return state.get() == stateFour;
    }

    public void setStateThree() {
        this.state.set(stateThree);
    }

    public void setStateOne() {
        this.state.set(stateOne);
    }

    public void  setStateTwo(){
        this.state.set(stateTwo);
    }

    public void setStateFour() {
        this.state.set(stateFour);
    }

    private final AtomicInteger state;
    private final static int stateOne = 1,stateTwo = 2,stateThree = 3,stateFour = 4;;

    public ViewState() {
        this.state = new AtomicInteger(stateOne);
    }

}
