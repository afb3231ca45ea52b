/*
 * Holds one language entry: a code, a display name and an order number.
 */
package com.syvovik.datamodel

data class M_ListLanguage(
        var language_code: String,
        var language_name: String,
        var order_no: Int
)
