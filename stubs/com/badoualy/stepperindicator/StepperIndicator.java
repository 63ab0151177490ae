/*
 * Stand-in for StepperIndicator (com.badoualy:stepper-indicator, not on Maven Central): the
 * activation wizard's step indicator. Draws one dot per step, the steps up to the current one
 * filled; only the setters that ActivationActivity calls.
 */
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StepperIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stepCount = 4;
    private int currentStep;

    public StepperIndicator(Context context) {
        this(context, null);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        invalidate();
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepCount <= 0)
            return;
        float slot = getWidth() / (float) stepCount;
        float radius = Math.min(slot, getHeight()) / 4f;
        for (int i = 0; i < stepCount; i++) {
            // steps are counted from 1; those up to the current one are done
            paint.setColor(i < currentStep ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0xB0, 0xBE, 0xC5));
            canvas.drawCircle(slot * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
