package com.beldavio.app.data.auth

/**
 * refreshAfter401 compares only access to detect that another call rotated.
 */
data class Tokens(val access: String, val refresh: String)
