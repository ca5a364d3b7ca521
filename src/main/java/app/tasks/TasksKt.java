/*
 * Turns a Play services Task into a Kotlin suspending call. await hands off to awaitInternal. For
 * a task that is already complete, awaitInternal returns the result or throws at once. Otherwise
 * it registers a completion listener that resumes a cancellable continuation and returns the
 * suspended marker. The listener runs through DirectExecutor, so the resume happens on whatever
 * thread completes the task. Every throwable leaves through sneakyThrow.
 */
package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlinx.coroutines.CancellableContinuationImpl;

public abstract class TasksKt {
    /**
     * Awaits for completion of the task without blocking a thread.
     *
     * This suspending function is cancellable: if the calling coroutine is cancelled while
     * this function is waiting, it resumes with a {@link CancellationException}.
     */
    public static final Object await(Task task, Continuation continuation) {
        // Passing null skips the cancellation-source hook, so this code never cancels the task
        // when the coroutine is cancelled.
        return awaitInternal(task, null, continuation);
    }

    private static final Object awaitInternal(Task task, CancellationTokenSource cancellationSource, Continuation continuation) {
        try {
            // fast path
            if (task.isComplete()) {
                Exception exception = task.getException();
                if (exception != null) {
                    // A stored exception wins over the cancelled flag, and the catch below passes
                    // this checked exception on unchanged.
                    throw exception;
                }
                if (task.isCanceled()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                }
                return task.getResult();
            }
            CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
            cancellable.initCancellability();
            task.addOnCompleteListener(DirectExecutor.INSTANCE, new OnCompleteListener() {
                @Override
                public final void onComplete(Task completedTask) {
                    Exception failure = completedTask.getException();
                    if (failure == null) {
                        if (completedTask.isCanceled()) {
                            // A cancelled task with no exception cancels the continuation instead
                            // of resuming it with a value.
                            cancellable.cancel(null);
                        } else {
                            cancellable.resumeWith(completedTask.getResult());
                        }
                    } else {
                        cancellable.resumeWith(ResultKt.createFailure(failure));
                    }
                }
            });
            if (cancellationSource != null) {
                cancellable.invokeOnCancellation(cause -> {
                    cancellationSource.cancel();
                    return Unit.INSTANCE;
                });
            }
            // Yields the value if the listener has already resumed, and otherwise the suspended
            // marker that tells the caller's state machine to wait.
            Object result = cancellable.getResult();
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                DebugProbesKt.probeCoroutineSuspended(continuation);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the throwable escapes undeclared; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
