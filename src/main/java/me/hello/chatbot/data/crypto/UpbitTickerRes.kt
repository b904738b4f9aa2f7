/*
 * A named ArrayList of UpbitTickerResItem in which every override only calls the ArrayList
 * version, so contains, indexOf, lastIndexOf, remove, removeAt and size behave exactly as on a
 * plain list.
 */
package me.hello.chatbot.data.crypto

class UpbitTickerRes : ArrayList<UpbitTickerResItem>(){
    /**
     * Matching uses the data-class equals of UpbitTickerResItem, so all three properties must be
     * equal.
     */
    override fun contains(element: UpbitTickerResItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: UpbitTickerResItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: UpbitTickerResItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: UpbitTickerResItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): UpbitTickerResItem {
        return super.removeAt(index)
    }
    override val size: Int
        get() = super.size
}
