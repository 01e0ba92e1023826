package com.beldavio.app.ui.chat

/** A transient in-chat notice. */
enum class Notice {
    /**
     * Values carry no fields, so a notice holds no text of its own.
     */
    REPLY_IN_PROGRESS,
    SAVE_FAILED,
    DETAIL_FAILED,
    DELETE_FAILED,
    CHAT_GONE,
    ACCOUNT_FAILED,
    SIGNED_IN,
    COMPARE_LIMIT,
}
