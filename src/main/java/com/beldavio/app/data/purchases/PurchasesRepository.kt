/*
 * Declares a suspending purchase-list source that DefaultPurchasesRepository implements.
 */
package com.beldavio.app.data.purchases

import com.beldavio.app.data.api.Purchase

interface PurchasesRepository {
    suspend fun list(): List<Purchase>
}
