package com.norlezo.app.ui.history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norlezo.app.data.model.RunRecordSummary
import com.norlezo.app.databinding.ItemHistoryRunBinding
import com.norlezo.app.util.RunCalculator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryAdapter(
    private val onClick: (RunRecordSummary) -> Unit
) : ListAdapter<RunRecordSummary, HistoryAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemHistoryRunBinding) : RecyclerView.ViewHolder(binding.root)

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemHistoryRunBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val run = getItem(position)
        with(holder.binding) {
            tvDate.text = dateFormat.format(Date(run.startTime))
            // Same type and title line as the detail screen.
            tvTitleType.text = if (run.title.isBlank()) run.activityType else "${run.activityType} · ${run.title}"
            tvDistance.text = "${RunCalculator.formatDistance(run.distanceMeters)} km"
            tvDuration.text = RunCalculator.formatDuration(run.durationSeconds)
            tvPace.text = RunCalculator.formatPace(run.avgPaceSecPerKm)
            tvSource.text = "来源：${run.sourceApp}"
            root.setOnClickListener { onClick(run) }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<RunRecordSummary>() {
            override fun areItemsTheSame(oldItem: RunRecordSummary, newItem: RunRecordSummary) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: RunRecordSummary, newItem: RunRecordSummary) = oldItem == newItem
        }
    }
}
