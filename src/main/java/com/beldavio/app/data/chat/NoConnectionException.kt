/*
 * An IOException subtype that is always constructed around a causing Throwable.
 */
package com.beldavio.app.data.chat

import java.io.IOException

public class NoConnectionException(cause: Throwable) : IOException(cause)
