package com.norlezo.app.util

import com.norlezo.app.data.model.TrackPoint

/**
 * 仅用于渲染的轨迹降采样：按等间距索引取点，保留首尾点，输出的都是原始点。
 */
object TrackDisplaySampler {
    fun <T> sample(points: List<T>, maxPoints: Int): List<T> {
        require(maxPoints >= 2)
        if (points.size <= maxPoints) return points
        val lastIndex = points.lastIndex
        // Slot i takes index i * lastIndex / (maxPoints - 1), so the first and last points are
        // kept. With 10 points and 4 slots this picks 0, 3, 6, 9. The Long product avoids
        // overflow.
        return List(maxPoints) { slot ->
            points[(slot.toLong() * lastIndex / (maxPoints - 1)).toInt()]
        }
    }

    /**
     * Splits the route into contiguous segments, keeps both endpoints of each
     * segment and distributes the remaining point budget among the segments.
     * Every displayed point remains an original point.
     */
    fun sampleSegments(points: List<TrackPoint>, maxPoints: Int): List<List<TrackPoint>> {
        require(maxPoints >= 2)
        val segments = TrackSegments.split(points)
        if (segments.sumOf { segment -> segment.size } <= maxPoints) return segments

        // Every segment keeps up to two endpoints, even when that alone exceeds maxPoints, so the
        // output may exceed the budget.
        val allocation = segments.mapTo(mutableListOf()) { segment -> minOf(segment.size, 2) }
        var remaining = maxPoints - allocation.sum()
        while (remaining > 0) {
            // Give each spare point to the segment with the highest ratio of
            // original size to allocated points; ties go to the earliest segment.
            val next = allocation.indices
                .filter { index -> allocation[index] < segments[index].size }
                .maxByOrNull { index -> segments[index].size / allocation[index].toDouble() }
                ?: break
            allocation[next]++
            remaining--
        }

        return segments.mapIndexed { index, segment ->
            val pointCount = allocation[index]
            if (segment.size <= pointCount) segment else sample(segment, pointCount)
        }
    }
}
