package com.lorvavan.tayenda.ui

// Default content type for list items: every item has none.
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items under the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
