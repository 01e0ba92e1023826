/*
 * Turns an item-to-content-type function into an index-based lookup over items.
 */
package com.beldavio.app.ui.history

class HistoryItemContentTypeAt(
    private val type: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = type(items[i])
}
