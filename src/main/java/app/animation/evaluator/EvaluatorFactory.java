package app.animation.evaluator;

/**
 * Builds an evaluator that spreads an animation over the given range.
 */
public interface EvaluatorFactory {
    ListenableEvaluator create(float range);
}
