/*
 * Receives drag moves and swipe dismissals by adapter position from SwipeCallback.
 */
package unnamed

interface MoveSwipeListener {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(adapterPosition: Int)
}
