/*
 * Lists the kinds of short in-chat notice that ChatUiState can hold, and maps each one to an
 * Android string resource id for its text.
 */
package com.beldavio.app.ui.chat

import com.beldavio.app.R

/** A transient in-chat notice. */
enum class Notice {
    REPLY_IN_PROGRESS,
    SAVE_FAILED,
    DETAIL_FAILED,
    DELETE_FAILED,
    CHAT_GONE,
    ACCOUNT_FAILED,
    SIGNED_IN,
    COMPARE_LIMIT,
}

/** The text a notice shows. */
fun Notice.messageRes(): Int = when (this) {
    // This when has no else branch, so any new Notice constant fails to compile until it is given
    // a string here.
    Notice.REPLY_IN_PROGRESS -> R.string.notice_reply_in_progress
    Notice.SAVE_FAILED -> R.string.notice_save_failed
    Notice.DETAIL_FAILED -> R.string.notice_detail_failed
    Notice.DELETE_FAILED -> R.string.notice_delete_failed
    Notice.CHAT_GONE -> R.string.notice_chat_gone
    Notice.ACCOUNT_FAILED -> R.string.notice_account_failed
    Notice.SIGNED_IN -> R.string.notice_signed_in
    Notice.COMPARE_LIMIT -> R.string.notice_compare_limit
}
