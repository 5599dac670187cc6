/*
 * Plain Int status codes, not an enum. The values don't follow declaration order, and NOT_INIT is
 * negative.
 */
package com.norderia.fastervpn.model

class Status {
    companion object {
        const val LOADING = 0
        const val LOADED = 3
        const val TIME_OVER = 4
        const val ERROR_NO_INTERNET = 1
        const val ERROR_OTHER = 2
        const val SERVICE_LAUNCHED = 5
        const val SUCCESS = 6
        const val NOT_INIT = -1
    }
}
