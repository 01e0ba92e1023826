/*
 * Starts one stub per test process, on first access, on the port of the app's base URL.
 */
package com.beldavio.app

import com.beldavio.stub.BackendStub
import java.net.URI

/** The stub backend, started once in-process on the port of the URL the app was built with. */
object TestBackend {
    val stub: BackendStub = BackendStub(URI(BuildConfig.API_BASE_URL).port).start()
}
