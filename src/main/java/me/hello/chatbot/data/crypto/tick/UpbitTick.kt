/*
 * A named ArrayList of UpbitTickItem whose overrides each forward straight to ArrayList, so
 * lookups and removals act as on an ordinary list.
 */
package me.hello.chatbot.data.crypto.tick

class UpbitTick : ArrayList<UpbitTickItem>(){
    /**
     * An element matches only if all 26 properties of the data class are equal.
     */
    override fun contains(element: UpbitTickItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: UpbitTickItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: UpbitTickItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: UpbitTickItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): UpbitTickItem {
        return super.removeAt(index)
    }
    override val size: Int
        get() = super.size
}
