package app;

/**
 * A unit of work whose failures are handed to {@link FailureReporter}. The type argument is the
 * result the work yields when it succeeds.
 */
public interface Task2<ResultT> {
}
