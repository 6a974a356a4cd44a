/*
 * Compares two snapshots of a mixed list for DiffUtil: sizes come from each list, every position
 * pair counts as the same item, and contents match when the two elements are equal.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class AudioDiffCallback(
    private val listOld: ArrayList<Any>,
    private val listNew: ArrayList<Any>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = listOld.size

    override fun getNewListSize(): Int = listNew.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = true

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val o = listOld[oldItemPosition]
        val n = listNew[newItemPosition]

        return n == o
    }
}
