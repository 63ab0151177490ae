package app.cancel;

import java.util.concurrent.CancellationException;
import app.job.Job;

/**
 * Helper functions for cancelling jobs.
 */
public final class Cancellations {

    /**
     * Cancels the specified {@code job} with the given cause.
     *
     * @param job       the job to cancel
     * @param throwable the reason for cancellation
     * @see CancellationException
     */
    public static final void cancel(Job job, CancellationException throwable) {
        // Forwards both arguments unchanged and checks neither for null, so the behaviour on a
        // null job or cause is whatever CancellationsImpl does.
        CancellationsImpl.cancel(job, throwable);
    }

    /**
     * Delegates to {@link CancellationsImpl#cancelOptional} with the given extra arguments.
     *
     * @param job       the job to cancel
     * @param throwable the reason for cancellation
     */
    public static void cancelOptional(Job job, CancellationException throwable, int option, Object about) {
        // The option and about values are passed through with no validation here.
        CancellationsImpl.cancelOptional(job, throwable, option, about);
    }

}
