package com.beldavio.app.ui.history

/** Default content type for lazy history items: every item gets `null`. */
object HistoryItemNoContentType : (Any?) -> Any? {
    /**
     * Returning null puts every history item under one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
