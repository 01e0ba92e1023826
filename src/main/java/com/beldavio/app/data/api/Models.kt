package com.beldavio.app.data.api

import kotlinx.serialization.json.Json

/**
 * Shared Json instance for the API models; unknown keys are ignored.
 */
val buldukJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    // Nulls for non-nullable defaulted fields fall back to their defaults.
    coerceInputValues = true
}
