package quiz.screen;

/**
 * The step bar of a card: how many steps its section has, which one this card is, and the colours
 * of the steps still to come and of those done.
 */
public class DragArea {
    private final int totalSteps;
    private final int currentStep;
    private final Integer offColor;
    private final Integer onColor;

    public DragArea(int totalSteps, int currentStep, Integer offColor, Integer onColor) {
        this.totalSteps = totalSteps;
        this.currentStep = currentStep;
        this.offColor = offColor;
        this.onColor = onColor;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public Integer getOffColor() {
        return offColor;
    }

    public Integer getOnColor() {
        return onColor;
    }
}
