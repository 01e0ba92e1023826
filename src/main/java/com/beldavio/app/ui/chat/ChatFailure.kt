package com.beldavio.app.ui.chat

/** Why the chat call failed. */
enum class ChatFailure {
    OFFLINE,
    BUSY,
    DROPPED,
}
