/*
 * Immutable proxy endpoint with credentials and a string id, compared by value.
 */
package com.norderia.fastervpn.model

data class ProxyConfig(
        val address: String,
        val port: Int,
        val username: String,
        val password: String,
        val id: String
)
