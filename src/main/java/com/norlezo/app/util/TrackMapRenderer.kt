/*
 * Builds pace-colored map polylines from a track: points are split into segments, and each segment
 * is optionally smoothed and then interpolated. Every segment that still has two or more points
 * becomes one rounded gradient polyline, colored point by point by pace band.
 */
package com.norlezo.app.util

import android.graphics.Color
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolylineOptions
import com.norlezo.app.data.model.TrackPoint

object TrackMapRenderer {

    private val smoother = PathSmoothTool(4, 1f, 10f)

    fun pacePolylineOptionsList(sourcePoints: List<TrackPoint>, width: Float, smooth: Boolean): List<PolylineOptions> {
        val out = mutableListOf<PolylineOptions>()

        // One polyline per segment, so no line is drawn across a segment break.
        val segments = TrackSegments.split(sourcePoints)
        for (segment in segments) {
            var working = segment
            if (smooth) {
                working = smoother.pathOptimize(working)
                working = TrackCurveInterpolator.interpolate(working)
            }

            // A segment left with fewer than two points, such as a lone point after a break,
            // cannot form a line and is dropped.
            val built = if (working.size < 2) {
                null
            } else {
                val coords = working.map { LatLng(it.latitude, it.longitude) }
                val bands = PaceColorizer.pointBands(working)
                // Colors pair with coords by index, one per point.
                val colors = bands.map { colorForBand(it) }

                PolylineOptions()
                    .addAll(coords)
                    .width(width)
                    .colorValues(colors)
                    .useGradient(true)
                    .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                    .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
            }

            if (built != null) out.add(built)
        }

        return out
    }

    private fun colorForBand(band: PaceColorizer.PaceBand): Int {
        return Color.parseColor(PaceColorizer.colorHex(band))
    }
}
