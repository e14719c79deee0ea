/*
 * Cuts a point list into consecutive runs, opening a new run at each point flagged
 * startsNewSegment.
 */
package com.norlezo.app.util

import com.norlezo.app.data.model.TrackPoint

object TrackSegments {

    fun split(points: List<TrackPoint>): List<List<TrackPoint>> {
        if (points.isEmpty()) return emptyList()
        val segments = mutableListOf<List<TrackPoint>>()
        var current = mutableListOf<TrackPoint>()
        for (p in points) {
            // A flagged first point opens no empty run: flags at 0 and 3 of 5 points give runs 0-2
            // and 3-4.
            if (p.startsNewSegment && current.isNotEmpty()) {
                segments.add(current)
                current = mutableListOf()
            }
            current.add(p)
        }
        if (current.isNotEmpty()) segments.add(current)
        return segments
    }
}
