/*
 * Callback contract for reporting a new integer index position.
 */
package callbacks

interface IndexListener {
    fun onIndexChanged(index: Int)
}
