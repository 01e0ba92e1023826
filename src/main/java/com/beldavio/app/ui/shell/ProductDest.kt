/*
 * Serializable value holding a single product id string.
 */
package com.beldavio.app.ui.shell

import kotlinx.serialization.Serializable

@Serializable
data class ProductDest(val productId: String)
