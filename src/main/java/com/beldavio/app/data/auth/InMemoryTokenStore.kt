package com.beldavio.app.data.auth

/** A [TokenStore] that lives only for the process lifetime. */
class InMemoryTokenStore(initial: Tokens? = null) : TokenStore {
    /**
     * Volatile makes a save on one thread visible to other readers.
     */
    @Volatile
    private var tokens: Tokens? = initial

    override fun current(): Tokens? = tokens

    override fun save(tokens: Tokens) {
        this.tokens = tokens
    }

    override fun clear() {
        tokens = null
    }
}
