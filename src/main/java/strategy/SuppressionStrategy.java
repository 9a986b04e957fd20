package strategy;

/**
 * The strategy exceptions.SuppressionHelper.createStrategy() hands out.
 */
public interface SuppressionStrategy {
}
