/*
 * Stores up to ten ints in an array and marks each set slot by its bit in flags. Getters return
 * defaults for unset slots, and merge copies only the other object's set slots.
 */
package quavatec.bits

class BitSlots {
    companion object {
        private const val BITS = 10
    }

    // Each slot that holds a value is marked by its bit in flags.
    private var flags = 0
    private val slots = IntArray(BITS)

    /**
     * Ignores flags, so an unset slot reads as 0.
     */
    fun getSlot(i: Int) = slots[i]

    fun getSlot1() = if (flags and (1 shl 1) != 0) slots[1] else -1

    /**
     * An unset slot gives 32767 * 2 + 1 = 65535.
     */
    fun getSlot7() = if (flags and (1 shl 7) != 0) slots[7] else (Short.MAX_VALUE * 2) + 1

    fun getSlot4() = if (flags and (1 shl 4) != 0) slots[4] else Int.MAX_VALUE
    
    fun getSlot5OrDefault(default: Int) = if (flags and (1 shl 5) != 0) slots[5] else default

    fun hasSlot(i: Int) = (1 shl i) and flags != 0

    fun merge(other: BitSlots) {
        for (i in 0 until BITS) {
            if (other.hasSlot(i))
                setSlot(i, other.getSlot(i))
        }
    }

    fun setSlot(i: Int, v: Int) = apply {
        if (i < 0 || i >= slots.size) return@apply

        flags = flags or (1 shl i)
        slots[i] = v
    }

    fun slotCount() = flags.countOneBits()
}
