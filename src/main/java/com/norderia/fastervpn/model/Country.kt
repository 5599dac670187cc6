/*
 * Mutable country entry. It is a plain class, so two distinct instances never compare equal.
 */
package com.norderia.fastervpn.model

class Country(val name: String, val locale: String, val cities: Array<City> = arrayOf(), var isExpanded: Boolean = true, var isSelected: Boolean = false, var servers: ArrayList<Server> = ArrayList())
