package com.norlezo.app.ui.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norlezo.app.data.model.RunRecordSummary
import com.norlezo.app.data.repository.RunRepository

class HistoryViewModel(repository: RunRepository) : ViewModel() {

    /**
     * Completed runs, newest first; Room emits again after every change to the table.
     */
    val allRuns: LiveData<List<RunRecordSummary>> = repository.allCompletedSummariesLive()

    /**
     * Always builds HistoryViewModel whatever modelClass asks for.
     */
    class Factory(private val repository: RunRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = HistoryViewModel(repository) as T
    }
}
