/*
 * Attaches one throwable to another's suppressed list through a method looked up by reflection on
 * Throwable, and hands subclasses a default suppression strategy they can override.
 */
package exceptions

import java.lang.reflect.Method
import strategy.DefaultStrategy
import strategy.SuppressionStrategy

open class SuppressionHelper {
    
    open fun addSuppressed(cause: Throwable, exception: Throwable){
        val addSuppressedMethod = ThrowableMethods.addSuppressedMethod
        // When no matching method was found, the safe call skips the invocation and nothing is
        // recorded.
        addSuppressedMethod?.invoke(cause, exception)
    }
    
    // Throwable's suppression methods, resolved by reflection
    private object ThrowableMethods {
        
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?
        
        init {
            // Runs once, on first access to ThrowableMethods.
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java
            }
            getSuppressedMethod = methods.firstOrNull {
                it.name == "getSuppressed"
            }
        }
    }
    
    open fun createStrategy(): SuppressionStrategy {
        return DefaultStrategy()
    }
    
}
