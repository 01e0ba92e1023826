/*
 * An IOException subtype with a fixed message and no cause.
 */
package com.beldavio.app.data.chat

import java.io.IOException

public class ReplyInProgressException : IOException("A reply is already in progress")
