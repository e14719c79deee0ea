/*
 * Cleans a recorded list of track points in up to three passes run by pathOptimize.
 * removeNoisePoint drops sharp back-and-forth spikes, and kalmanFilterPath nudges points on a
 * nearly straight stretch toward the line through their neighbours. When a threshold is set,
 * reducerVerticalThreshold then thins out points lying close to that line. Every pass keeps the
 * first and last points and treats latitude and longitude as plane coordinates. Separately,
 * kalmanFilterPoint pulls one coordinate pair toward a previous one, using gains held in instance
 * fields, so its output depends on how many calls the instance has already served.
 */
package com.norlezo.app.util

import com.norlezo.app.data.model.TrackPoint
import kotlin.math.hypot
import kotlin.math.sqrt

/**
 * Smooths a recorded track: drops backtracking noise points, pulls nearly
 * straight points toward the line through their neighbours, and optionally
 * reduces points by perpendicular distance.
 */
class PathSmoothTool(
    private var mIntensity: Int = 0,
    private var mThreshold: Float = 0f,
    private var mNoiseThreshold: Float = 0f
) {
    /**
     * These covariances carry over between kalmanFilter calls. They start at zero and are never
     * reset, so only a fresh instance repeats the first gain sequence.
     */
    private var errorCovarianceX = 0.0
    private var errorCovarianceY = 0.0
    private var pdelt_x = 0.0
    private var pdelt_y = 0.0
    private val measurementNoise = 0.1
    private val processNoise = 0.1

    /**
     * Lists of fewer than two points come back unchanged. A noise threshold or intensity of zero
     * or less skips its pass, and so does a reduction threshold of zero or less.
     */
    fun pathOptimize(input: List<TrackPoint>): List<TrackPoint> {
        if (input.size < 2) {
            return input
        }
        val denoised = removeNoisePoint(input)
        val kalmanPoints = kalmanFilterPath(denoised)
        return if (mThreshold > 0f) {
            reducerVerticalThreshold(kalmanPoints, mThreshold)
        } else {
            kalmanPoints
        }
    }

    /**
     * This shares the covariance state with every other call on the instance, so two identical
     * calls can return different pairs.
     */
    fun kalmanFilterPoint(x: Double, y: Double, previousX: Double, previousY: Double): Pair<Double, Double> {
        return applyKalmanIntensity(x, y, previousX, previousY)
    }

    private fun kalmanFilterPath(points: List<TrackPoint>): List<TrackPoint> {
        if (points.size < 3 || mIntensity <= 0) {
            return points
        }
        // Intensity 1 to 5 maps to steps of 0.08, capped at 0.32. So 3 gives 0.24, while both 4
        // and 5 give 0.32; a point moves that fraction of the way toward its projection.
        val blendRatio = (mIntensity.coerceIn(1, 5) * 0.08).coerceAtMost(0.32)
        return points.mapIndexed { index, point ->
            if (index == 0 || index == points.lastIndex) {
                point
            } else {
                val previous = points[index - 1]
                val next = points[index + 1]
                if (!isNearlyStraight(previous, point, next)) {
                    point
                } else {
                    val projected = projection(point, previous, next)
                    point.copy(
                        latitude = point.latitude + (projected.first - point.latitude) * blendRatio,
                        longitude = point.longitude + (projected.second - point.longitude) * blendRatio
                    )
                }
            }
        }
    }

    private fun kalmanFilterPointInternal(
        x: Double,
        y: Double,
        pdx: Double,
        pdy: Double,
        idx: Int
    ): Pair<Double, Double> {
        return if (idx == 0) Pair(x, y) else applyKalmanIntensity(x, y, pdx, pdy)
    }

    private fun applyKalmanIntensity(
        x: Double,
        y: Double,
        previousX: Double,
        previousY: Double
    ): Pair<Double, Double> {
        // Intensity is clamped to at least one, so unlike kalmanFilterPath this always filters,
        // even when intensity is zero.
        val safeIntensity = mIntensity.coerceIn(1, 5)
        var filteredX = x
        var filteredY = y
        // Each pass starts from the previous point with previousX and previousY held fixed, so the
        // result lies the product of the gains of the way toward the input. On a fresh instance
        // with intensity 2 that is 0.5 * 0.6 = 0.3.
        repeat(safeIntensity) {
            val filtered = kalmanFilter(filteredX, filteredY, previousX, previousY)
            filteredX = filtered.first
            filteredY = filtered.second
        }
        return Pair(filteredX, filteredY)
    }

    private fun kalmanFilter(
        x: Double,
        y: Double,
        px: Double,
        py: Double
    ): Pair<Double, Double> {
        // The error covariances persist on the instance, so the gain depends on earlier calls. The
        // first gain is 0.5, leaving each covariance at 0.05; the next gain is 0.6.
        val gainX = (errorCovarianceX + processNoise) / (errorCovarianceX + processNoise + measurementNoise)
        val gainY = (errorCovarianceY + processNoise) / (errorCovarianceY + processNoise + measurementNoise)

        errorCovarianceX = (1.0 - gainX) * (errorCovarianceX + processNoise)
        errorCovarianceY = (1.0 - gainY) * (errorCovarianceY + processNoise)

        return Pair(
            px + (x - px) * gainX,
            py + (y - py) * gainY
        )
    }

    private fun removeNoisePoint(points: List<TrackPoint>): List<TrackPoint> {
        if (points.size < 3 || mNoiseThreshold <= 0f) {
            return points
        }
        // Neighbours come from the input, not from result, so dropping one point does not change
        // the test for the next.
        val result = mutableListOf(points[0])
        for (i in 1 until points.size - 1) {
            val prev = points[i - 1]
            val current = points[i]
            val next = points[i + 1]
            val distance = perpendicularDistanceM(current, prev, next)
            val lineDistance = RunCalculator.distanceBetween(
                prev.latitude,
                prev.longitude,
                current.latitude,
                current.longitude
            ) + RunCalculator.distanceBetween(
                current.latitude,
                current.longitude,
                next.latitude,
                next.longitude
            )
            val directDistance = RunCalculator.distanceBetween(
                prev.latitude,
                prev.longitude,
                next.latitude,
                next.longitude
            )
            // A backtrack needs the two legs to exceed the direct hop by twice the threshold, and
            // the hop to be under 45 percent of the legs. With threshold 5, legs of 20 m and 20 m
            // and a direct hop of 10 m give a 30 m excess, and 10 < 18, so the point qualifies.
            val isBacktrack = lineDistance - directDistance >= mNoiseThreshold * 2.0 &&
                directDistance < lineDistance * 0.45
            // The point is dropped only if it also lies at least the threshold away from the
            // prev–next line.
            if (!(distance >= mNoiseThreshold && isBacktrack)) {
                result.add(current)
            }
        }
        result.add(points.last())
        return result
    }

    /**
     * Compares the direction into p with the direction out of it. A cosine of at least cos 35°
     * means the path turns by 35 degrees or less at p. A zero-length leg returns false, so
     * repeated positions are left alone.
     */
    private fun isNearlyStraight(a: TrackPoint, p: TrackPoint, b: TrackPoint): Boolean {
        val v1x = p.latitude - a.latitude
        val v1y = p.longitude - a.longitude
        val v2x = b.latitude - p.latitude
        val v2y = b.longitude - p.longitude
        val len1 = hypot(v1x, v1y)
        val len2 = hypot(v2x, v2y)
        if (len1 == 0.0 || len2 == 0.0) {
            return false
        }
        val cosine = (v1x * v2x + v1y * v2y) / (len1 * len2)
        return cosine >= COSINE_35_DEGREES
    }

    private fun projection(p: TrackPoint, a: TrackPoint, b: TrackPoint): Pair<Double, Double> {
        val dx = b.latitude - a.latitude
        val dy = b.longitude - a.longitude
        val denominator = dx * dx + dy * dy
        if (denominator == 0.0) {
            return Pair(p.latitude, p.longitude)
        }
        // Clamping keeps the target on the segment from a to b, so a point lying beyond an end is
        // pulled toward that end.
        val ratio = (((p.latitude - a.latitude) * dx + (p.longitude - a.longitude) * dy) / denominator)
            .coerceIn(0.0, 1.0)
        return Pair(a.latitude + ratio * dx, a.longitude + ratio * dy)
    }

    private fun reducerVerticalThreshold(points: List<TrackPoint>, threshold: Float): List<TrackPoint> {
        if (points.size < 3) {
            return points
        }
        val result = mutableListOf(points[0])
        for (i in 1 until points.size - 1) {
            // The line starts at the last kept point rather than the previous input point, so
            // skipped points do not move the baseline.
            val distance = perpendicularDistanceM(points[i], result.last(), points[i + 1])
            if (distance >= threshold) {
                result.add(points[i])
            }
        }
        result.add(points.last())
        return result
    }

    private fun perpendicularDistanceM(p: TrackPoint, a: TrackPoint, b: TrackPoint): Double {
        val dx = b.latitude - a.latitude
        val dy = b.longitude - a.longitude
        val denominator = dx * dx + dy * dy
        // When a and b coincide, the result is p's distance from a.
        val distanceDegrees = if (denominator == 0.0) {
            val distanceX = p.latitude - a.latitude
            val distanceY = p.longitude - a.longitude
            sqrt(distanceX * distanceX + distanceY * distanceY)
        } else {
            // Unlike projection, this ratio is not clamped, so the result is the distance to the
            // infinite line through a and b.
            val ratio = ((p.latitude - a.latitude) * dx + (p.longitude - a.longitude) * dy) / denominator
            val projectedX = a.latitude + ratio * dx
            val projectedY = a.longitude + ratio * dy
            val distanceX = p.latitude - projectedX
            val distanceY = p.longitude - projectedY
            sqrt(distanceX * distanceX + distanceY * distanceY)
        }
        // Approximate metres per degree.
        return distanceDegrees * 111_000
    }

    companion object {
        private const val COSINE_35_DEGREES = 0.8191520442889918
    }
}
