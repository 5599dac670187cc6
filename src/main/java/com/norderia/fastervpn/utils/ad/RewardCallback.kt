/*
 * Reports an earned reward; the empty default lets listeners skip it.
 */
package com.norderia.fastervpn.utils.ad

interface RewardCallback {
    fun onReward() {}
}
