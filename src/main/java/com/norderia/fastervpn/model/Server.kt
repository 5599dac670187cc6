/*
 * Server entry. isSelected is mutable, yet it is part of equals and hashCode.
 */
package com.norderia.fastervpn.model

data class Server(
        val country: String,
        val locale: String,
        val city: String,
        val id: Int,
        val latency: Int,
        var isSelected: Boolean
)
