/*
 * Lists purchases by running the auth sign-in step before the API call.
 */
package com.beldavio.app.data.purchases

import com.beldavio.app.data.api.BuldukApi
import com.beldavio.app.data.api.Purchase
import com.beldavio.app.data.auth.AuthRepository

class DefaultPurchasesRepository(
    private val auth: AuthRepository,
    private val api: BuldukApi,
) : PurchasesRepository {
    override suspend fun list(): List<Purchase> {
        // Must come first; if it throws, no purchase request is made.
        auth.ensureSignedIn()
        return api.purchases()
    }
}
