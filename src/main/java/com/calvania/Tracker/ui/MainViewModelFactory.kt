package com.calvania.Tracker.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.calvania.Tracker.data.ChecklistRepository

/**
 * Lets ViewModelProvider build MainViewModel with the repository it needs.
 */
class MainViewModelFactory(private val repository: ChecklistRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(repository) as T
}
