/*
 * Maps a list index to the non-null key that key returns for items[index].
 */
package com.beldavio.app.ui.chat

internal class ConversationItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
