/*
 * An IOException subtype wrapping a causing Throwable, told apart by type.
 */
package com.beldavio.app.data.chat

import java.io.IOException

public class StreamDroppedException(cause: Throwable) : IOException(cause)
