/*
 * Produces a denser, smoothed copy of a route for drawing by sampling a cubic Bezier between each
 * pair of consecutive points. interpolate asks tangentAtStart and tangentAtEnd for control-point
 * offsets; they use a centred difference, or a one-sided chord at route ends and wherever
 * isHardCorner sees a sharp turn. interpolateMetadata builds each sample from the segment's end
 * point, blending time, speed, altitude, accuracy and elapsed time. Latitude and longitude are
 * treated as flat x/y values.
 */
package com.norlezo.app.util

import com.norlezo.app.data.model.TrackPoint
import kotlin.math.acos
import kotlin.math.hypot

/**
 * Subdivides a route into a smooth display polyline of cubic Bezier segments.
 * Control points use finite differences across neighbouring vertices; at the
 * route ends and at hard corners a one-sided tangent is used instead. The
 * original vertices remain on the curve.
 */
object TrackCurveInterpolator {
    private const val DEFAULT_SUBDIVISIONS = 4
    /**
     * Turn angle between the incoming and outgoing direction, in degrees, at or above which
     * smoothing is dropped at that vertex.
     */
    private const val HARD_CORNER_DEGREES = 35.0

    fun interpolate(points: List<TrackPoint>, subdivisions: Int = DEFAULT_SUBDIVISIONS): List<TrackPoint> {
        if (points.size < 3 || subdivisions < 2) return points
        // Sized exactly: each segment adds subdivisions points after the first, e.g. 3 points with
        // 4 subdivisions give 9.
        val output = ArrayList<TrackPoint>((points.size - 1) * subdivisions + 1)
        output += points.first()
        for (startIndex in 0 until points.lastIndex) {
            val start = points[startIndex]
            val end = points[startIndex + 1]
            val startTangent = tangentAtStart(points, startIndex)
            val endTangent = tangentAtEnd(points, startIndex + 1)
            val control1Lat = start.latitude + startTangent.first
            val control1Lng = start.longitude + startTangent.second
            // Placed behind the end vertex, so a vertex that is not a hard corner keeps one
            // direction across adjacent segments.
            val control2Lat = end.latitude - endTangent.first
            val control2Lng = end.longitude - endTangent.second
            for (step in 1..subdivisions) {
                // The last step gives t exactly 1.0, so every segment ends on its original end
                // vertex.
                val t = step.toDouble() / subdivisions
                val oneMinusT = 1.0 - t
                val begin = oneMinusT * oneMinusT * oneMinusT
                val controlA = 3.0 * oneMinusT * oneMinusT * t
                val controlB = 3.0 * oneMinusT * t * t
                val finish = t * t * t
                val latitude = begin * start.latitude + controlA * control1Lat +
                    controlB * control2Lat + finish * end.latitude
                val longitude = begin * start.longitude + controlA * control1Lng +
                    controlB * control2Lng + finish * end.longitude
                output += interpolateMetadata(start, end, t, subdivisions, latitude, longitude)
            }
        }
        return output
    }

    private fun tangentAtStart(points: List<TrackPoint>, index: Int): Pair<Double, Double> {
        val current = points[index]
        val next = points[index + 1]
        // Chord tangent of a third of the way to the next point; when both ends of a segment use
        // it, the curve is a straight line.
        if (index == 0 || isHardCorner(points[index - 1], current, next)) {
            return (next.latitude - current.latitude) / 3.0 to (next.longitude - current.longitude) / 3.0
        }
        val previous = points[index - 1]
        // Centred difference: for evenly spaced collinear latitudes 0, 1, 2 this gives 1/3, the
        // same as the chord form.
        return (next.latitude - previous.latitude) / 6.0 to (next.longitude - previous.longitude) / 6.0
    }

    private fun tangentAtEnd(points: List<TrackPoint>, index: Int): Pair<Double, Double> {
        val previous = points[index - 1]
        val current = points[index]
        if (index == points.lastIndex || isHardCorner(previous, current, points[index + 1])) {
            return (current.latitude - previous.latitude) / 3.0 to (current.longitude - previous.longitude) / 3.0
        }
        val next = points[index + 1]
        return (next.latitude - previous.latitude) / 6.0 to (next.longitude - previous.longitude) / 6.0
    }

    private fun isHardCorner(previous: TrackPoint, current: TrackPoint, next: TrackPoint): Boolean {
        val firstLat = current.latitude - previous.latitude
        val firstLng = current.longitude - previous.longitude
        val secondLat = next.latitude - current.latitude
        val secondLng = next.longitude - current.longitude
        val firstLength = hypot(firstLat, firstLng)
        val secondLength = hypot(secondLat, secondLng)
        if (firstLength == 0.0 || secondLength == 0.0) return true
        // Clamped because rounding can push the ratio just outside [-1, 1], where acos returns
        // NaN; zero-length steps were already treated as corners above.
        val cosine = ((firstLat * secondLat + firstLng * secondLng) / (firstLength * secondLength))
            .coerceIn(-1.0, 1.0)
        // E.g. directions (1, 0) then (0, 1) give cosine 0, which is 90 degrees and counts as a
        // hard corner.
        return Math.toDegrees(acos(cosine)) >= HARD_CORNER_DEGREES
    }

    private fun interpolateMetadata(
        start: TrackPoint,
        end: TrackPoint,
        t: Double,
        subdivisions: Int,
        latitude: Double,
        longitude: Double,
    ): TrackPoint {
        // At t = 1 the end vertex keeps its own coordinates and values; only its segment fields
        // are split.
        if (t >= 1.0) {
            return end.copy(
                segmentDistanceMeters = end.segmentDistanceMeters?.div(subdivisions),
                segmentDurationMillis = end.segmentDurationMillis?.div(subdivisions),
            )
        }
        // Both segment fields are divided by subdivisions for every sample, e.g. 40 m over 4 gives
        // 10 m each, keeping the total; unlisted fields, and nullable blends where either side is
        // null, take the end point's values.
        return end.copy(
            latitude = latitude,
            longitude = longitude,
            timestamp = lerp(start.timestamp, end.timestamp, t),
            speed = (start.speed + (end.speed - start.speed) * t).toFloat(),
            altitudeMeters = lerpNullable(start.altitudeMeters, end.altitudeMeters, t),
            horizontalAccuracyMeters = lerpNullable(
                start.horizontalAccuracyMeters?.toDouble(),
                end.horizontalAccuracyMeters?.toDouble(),
                t,
            )?.toFloat(),
            segmentDistanceMeters = end.segmentDistanceMeters?.div(subdivisions),
            elapsedMillis = lerpNullable(start.elapsedMillis, end.elapsedMillis, t),
            segmentDurationMillis = end.segmentDurationMillis?.div(subdivisions),
        )
    }

    private fun lerpNullable(start: Long?, end: Long?, t: Double): Long? = when {
        start == null || end == null -> end
        else -> lerp(start, end, t)
    }

    private fun lerpNullable(start: Double?, end: Double?, t: Double): Double? = when {
        start == null || end == null -> end
        else -> start + (end - start) * t
    }

    private fun lerp(start: Long, end: Long, t: Double): Long = (start + (end - start) * t).toLong()
}
