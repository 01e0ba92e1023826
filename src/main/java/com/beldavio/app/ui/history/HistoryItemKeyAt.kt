/*
 * Turns an item-to-key function into an index-based lookup over items.
 */
package com.beldavio.app.ui.history

class HistoryItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
