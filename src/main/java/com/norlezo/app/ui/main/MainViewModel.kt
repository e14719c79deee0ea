package com.norlezo.app.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.norlezo.app.data.repository.RunRepository
import kotlinx.coroutines.launch
import java.util.Calendar

class MainViewModel(private val repository: RunRepository) : ViewModel() {

    private val _totalDistance = MutableLiveData<Double>()
    val totalDistance: LiveData<Double> = _totalDistance

    private val _totalRuns = MutableLiveData<Int>()
    val totalRuns: LiveData<Int> = _totalRuns

    private val _weeklyDistance = MutableLiveData<Double>()
    val weeklyDistance: LiveData<Double> = _weeklyDistance

    private val _weeklyRuns = MutableLiveData<Int>()
    val weeklyRuns: LiveData<Int> = _weeklyRuns

    private val _monthlyDistance = MutableLiveData<Double>()
    val monthlyDistance: LiveData<Double> = _monthlyDistance

    private val _monthlyRuns = MutableLiveData<Int>()
    val monthlyRuns: LiveData<Int> = _monthlyRuns

    private val _bestDistance = MutableLiveData<Double>()
    val bestDistance: LiveData<Double> = _bestDistance

    private val _bestPace = MutableLiveData<Int>()
    val bestPace: LiveData<Int> = _bestPace

    fun loadStats() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val dayStart = Calendar.getInstance().apply {
                timeInMillis = now
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // Weeks start on Monday whatever the locale's first weekday: Monday gives 0 days back,
            // Sunday 6.
            val weekStart = (dayStart.clone() as Calendar).apply {
                add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
            }.timeInMillis
            val monthStart = dayStart.apply { set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis

            _totalDistance.postValue(repository.getTotalDistance() ?: 0.0)
            _totalRuns.postValue(repository.getTotalRuns() ?: 0)
            _weeklyDistance.postValue(repository.getPeriodDistance(weekStart, now) ?: 0.0)
            _weeklyRuns.postValue(repository.getPeriodRuns(weekStart, now) ?: 0)
            _monthlyDistance.postValue(repository.getPeriodDistance(monthStart, now) ?: 0.0)
            _monthlyRuns.postValue(repository.getPeriodRuns(monthStart, now) ?: 0)
            _bestDistance.postValue(repository.getBestDistance())
            _bestPace.postValue(repository.getBestPace())
        }
    }

    /**
     * Always builds MainViewModel whatever modelClass asks for.
     */
    class Factory(private val repository: RunRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(repository) as T
    }
}
