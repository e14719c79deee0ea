/*
 * Holds one run record for a detail screen and loads, updates and deletes it through the
 * repository inside viewModelScope. Each operation posts its outcome to LiveData: the record
 * itself, or a true flag for a deletion or a save. deleteRecord can act only on a record that
 * loadRecord has already delivered.
 */
package com.norlezo.app.ui.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.norlezo.app.data.model.RunRecord
import com.norlezo.app.data.repository.RunRepository
import kotlinx.coroutines.launch

class DetailViewModel(private val repository: RunRepository) : ViewModel() {

    private val _record = MutableLiveData<RunRecord?>()
    val record: LiveData<RunRecord?> = _record

    private val _deleted = MutableLiveData<Boolean>()
    val deleted: LiveData<Boolean> = _deleted

    private val _saved = MutableLiveData<Boolean>()
    val saved: LiveData<Boolean> = _saved

    fun loadRecord(id: Long) {
        viewModelScope.launch {
            _record.postValue(repository.getById(id))
        }
    }

    fun deleteRecord() {
        // Returns without doing anything when no load has finished yet or the load found null.
        val record = _record.value ?: return
        viewModelScope.launch {
            repository.delete(record)
            _deleted.postValue(true)
        }
    }

    fun updateRecord(record: RunRecord) {
        viewModelScope.launch {
            repository.update(record)
            // Posts the record that was passed in rather than reading it back from the repository.
            _record.postValue(record)
            _saved.postValue(true)
        }
    }

    class Factory(private val repository: RunRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = DetailViewModel(repository) as T
    }
}
