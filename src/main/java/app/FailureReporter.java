/*
 * Passes a task and its optional error straight to ErrorLog.report, adding no logic of its own.
 */
package app;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FailureReporter {

    public static void reportFailure(@NotNull Task2<?> task, @Nullable Throwable error) {
        ErrorLog.report(task, error);
    }
}
