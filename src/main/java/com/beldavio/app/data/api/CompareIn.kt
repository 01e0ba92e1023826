/*
 * Request body for comparing products, serialized as a product_ids JSON array.
 */
package com.beldavio.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CompareIn(@SerialName("product_ids") val productIds: List<String>)
