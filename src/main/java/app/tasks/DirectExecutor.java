package app.tasks;

import java.util.concurrent.Executor;

/**
 * An executor that runs each action immediately on the thread that calls
 * {@link #execute(Runnable)}.
 */
final class DirectExecutor implements Executor {
    /**
     * The executor keeps no state, so this one shared instance serves every caller.
     */
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {}

    @Override
    public void execute(Runnable action) {
        action.run();
    }
}
