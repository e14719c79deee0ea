/*
 * Buffers track points in a list guarded by one lock; reads return copies taken under that lock,
 * so callers can iterate them while other threads keep adding.
 */
package com.norlezo.app.util

import com.norlezo.app.data.model.TrackPoint

/**
 * Thread-safe track point buffer.
 */
class TrackPointStore {

    private val lock = Any()
    private val points = mutableListOf<TrackPoint>()

    val size: Int
        get() = synchronized(lock) { points.size }

    fun isNotEmpty(): Boolean = synchronized(lock) { points.isNotEmpty() }

    fun add(point: TrackPoint) {
        synchronized(lock) { points.add(point) }
    }

    fun clear() {
        synchronized(lock) { points.clear() }
    }

    fun replaceAll(replacement: Collection<TrackPoint>) {
        // Clear and refill under one lock, so no reader sees the list empty in between.
        synchronized(lock) {
            points.clear()
            points.addAll(replacement)
        }
    }

    fun snapshot(): List<TrackPoint> = synchronized(lock) { points.toList() }

    fun snapshotFrom(startIndex: Int): List<TrackPoint> = synchronized(lock) {
        // An index outside the list, e.g. 5 with 5 points, yields an empty list instead of
        // throwing.
        if (startIndex !in points.indices) return emptyList()
        points.subList(startIndex, points.size).toList()
    }
}
