/*
 * Callback contract for objects that are advanced one tick at a time.
 */
package callbacks

interface Tickable {
    fun tick()
}
