package strategy;

/**
 * The strategy SuppressionHelper uses unless a subclass creates another.
 */
public class DefaultStrategy implements SuppressionStrategy {
}
