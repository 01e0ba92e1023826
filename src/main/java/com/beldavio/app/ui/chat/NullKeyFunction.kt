/*
 * A single shared function that ignores its argument and always returns null.
 */
package com.beldavio.app.ui.chat

@PublishedApi
internal object NullKeyFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
