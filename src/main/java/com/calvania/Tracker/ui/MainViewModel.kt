/*
 * Connects the UI to ChecklistRepository. The repository's three LiveData streams are exposed
 * unchanged, and each write is forwarded inside a coroutine launched in viewModelScope. These
 * methods return at once, and pending work is cancelled when the ViewModel is cleared.
 */
package com.calvania.Tracker.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvania.Tracker.data.ChecklistItem
import com.calvania.Tracker.data.ChecklistRepository
import com.calvania.Tracker.data.DailyRecord
import kotlinx.coroutines.launch

class MainViewModel(private val repository: ChecklistRepository) : ViewModel() {

    /**
     * These are the repository's own LiveData instances, so observers receive its updates
     * directly.
     */
    val allItems: LiveData<List<ChecklistItem>> = repository.allItems
    val allRecords: LiveData<List<DailyRecord>> = repository.allRecords
    val last7Records: LiveData<List<DailyRecord>> = repository.last7Records

    fun insertItem(text: String) {
        viewModelScope.launch {
            // Only the text is supplied here, and every other ChecklistItem field keeps its
            // default.
            repository.insert(ChecklistItem(text = text))
        }
    }

    /**
     * This overload takes a fully built item, so fields such as id and isChecked are kept as
     * given.
     */
    fun insertItem(item: ChecklistItem) {
        viewModelScope.launch {
            repository.insert(item)
        }
    }

    fun updateItem(item: ChecklistItem) {
        viewModelScope.launch {
            repository.update(item)
        }
    }

    fun deleteItem(item: ChecklistItem) {
        viewModelScope.launch {
            repository.delete(item)
        }
    }

    fun resetAll() {
        viewModelScope.launch {
            repository.resetAllItems()
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            repository.clearAllRecords()
        }
    }
}
