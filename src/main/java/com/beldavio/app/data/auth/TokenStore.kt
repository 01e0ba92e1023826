/*
 * Abstracts where the token pair lives: current reads it, save replaces it, clear removes it.
 */
package com.beldavio.app.data.auth

interface TokenStore {
    fun current(): Tokens?

    fun save(tokens: Tokens)

    fun clear()
}
