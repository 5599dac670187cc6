/*
 * Creates ViewModels by exact class lookup in a map of providers that Dagger supplies. A class
 * with no entry throws IllegalArgumentException.
 */
package com.norderia.fastervpn.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

class ViewModelFactory @Inject constructor(
        private val viewModels: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
): ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Each call asks the provider again, so the instance is new unless its binding is scoped.
        viewModels[modelClass]?.let {
            return it.get() as T
        } ?: throw IllegalArgumentException("model class $modelClass not found")
    }
}
