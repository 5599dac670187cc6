/*
 * Holds a city name and its integer id. Equality compares both.
 */
package com.norderia.fastervpn.model

data class City(val name: String, val id: Int)
