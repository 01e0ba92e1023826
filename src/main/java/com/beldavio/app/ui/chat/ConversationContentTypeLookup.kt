/*
 * Maps a list index to the content type that contentType returns for items[index].
 */
package com.beldavio.app.ui.chat

internal class ConversationContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
