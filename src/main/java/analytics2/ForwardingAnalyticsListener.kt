package analytics2

import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.j_2
import androidx.media3.common.n_2
import androidx.media3.common.w_2
import androidx.media3.common.x_2
import g1.m_2
import g1.p_2
import java.io.IOException
import u0.h_2
import v0.c_2

/**
 * Forwards analytics events to a single configurable other [c_2].
 *
 * Events are dropped while no delegate is set. Callbacks that are not overridden here keep the
 * interface's default behaviour.
 *
 * @param delegate The delegate to which events are forwarded initially.
 */
class ForwardingAnalyticsListener(private var delegate: c_2? = null) : c_2 {

    /**
     * Sets the delegate to which events are forwarded.
     *
     * @param delegate The delegate, or null to stop forwarding.
     */
    fun setDelegate(delegate: c_2?) {
        // Takes effect from the next callback. Events that arrive while this is null are dropped,
        // not queued, so a later delegate never sees them.
        this.delegate = delegate
    }

    override fun A(eventTime: c_2.a_2, value: Int) {
        // The safe call reads the delegate once, so a concurrent setDelegate(null) cannot cause a
        // null dereference partway through this call. Any exception the delegate throws reaches
        // the caller unchanged. The same holds for every override below.
        delegate?.A(eventTime, value)
    }

    override fun A0(eventTime: c_2.a_2, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        delegate?.A0(eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
    }

    override fun B(eventTime: c_2.a_2, loadEventInfo: m_2, mediaLoadData: p_2) {
        delegate?.B(eventTime, loadEventInfo, mediaLoadData)
    }

    override fun D(eventTime: c_2.a_2, decoderName: String, initializationDurationMs: Long) {
        delegate?.D(eventTime, decoderName, initializationDurationMs)
    }

    override fun F(eventTime: c_2.a_2, count: Int, elapsedMs: Long) {
        delegate?.F(eventTime, count, elapsedMs)
    }

    override fun G(eventTime: c_2.a_2, value: Int) {
        delegate?.G(eventTime, value)
    }

    override fun H(eventTime: c_2.a_2, mediaLoadData: p_2) {
        delegate?.H(eventTime, mediaLoadData)
    }

    override fun I(
        eventTime: c_2.a_2,
        loadEventInfo: m_2,
        mediaLoadData: p_2,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // The error and the wasCanceled flag both go to the delegate. The delegate decides whether
        // a canceled load counts as a failure.
        delegate?.I(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled)
    }

    override fun J(eventTime: c_2.a_2, loadEventInfo: m_2, mediaLoadData: p_2) {
        delegate?.J(eventTime, loadEventInfo, mediaLoadData)
    }

    override fun L(eventTime: c_2.a_2, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
        delegate?.L(eventTime, totalLoadTimeMs, totalBytesLoaded, bitrateEstimate)
    }

    override fun P(eventTime: c_2.a_2, volume: Float) {
        delegate?.P(eventTime, volume)
    }

    override fun Q(eventTime: c_2.a_2, error: PlaybackException) {
        delegate?.Q(eventTime, error)
    }

    override fun R(eventTime: c_2.a_2, totalProcessingOffsetUs: Long, frameCount: Int) {
        delegate?.R(eventTime, totalProcessingOffsetUs, frameCount)
    }

    override fun T(eventTime: c_2.a_2, counters: h_2) {
        delegate?.T(eventTime, counters)
    }

    override fun V(eventTime: c_2.a_2, loadEventInfo: m_2, mediaLoadData: p_2) {
        delegate?.V(eventTime, loadEventInfo, mediaLoadData)
    }

    override fun W(eventTime: c_2.a_2, bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
        delegate?.W(eventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs)
    }

    override fun X(eventTime: c_2.a_2, error: Exception) {
        delegate?.X(eventTime, error)
    }

    /**
     * The format type is written out in full because the simple name h_2 already refers to the
     * imported u0.h_2 used for counters.
     */
    override fun Y(eventTime: c_2.a_2, format: androidx.media3.common.h_2) {
        delegate?.Y(eventTime, format)
    }

    override fun a(eventTime: c_2.a_2) {
        delegate?.a(eventTime)
    }

    /**
     * This and T, v0 and w all take the same counters type. A new override must call the method of
     * the same name, or events go to the wrong callback.
     */
    override fun a0(eventTime: c_2.a_2, counters: h_2) {
        delegate?.a0(eventTime, counters)
    }

    override fun d(eventTime: c_2.a_2, value: Boolean) {
        delegate?.d(eventTime, value)
    }

    override fun e(eventTime: c_2.a_2, value: Boolean) {
        delegate?.e(eventTime, value)
    }

    override fun f(eventTime: c_2.a_2, decoderName: String, initializationDurationMs: Long) {
        delegate?.f(eventTime, decoderName, initializationDurationMs)
    }

    override fun f0(eventTime: c_2.a_2) {
        delegate?.f0(eventTime)
    }

    override fun h0(eventTime: c_2.a_2) {
        delegate?.h0(eventTime)
    }

    override fun i0(eventTime: c_2.a_2, value: Boolean) {
        delegate?.i0(eventTime, value)
    }

    /**
     * The output is typed Any and passed on as the same reference, not inspected or converted.
     */
    override fun k0(eventTime: c_2.a_2, output: Any, renderTimeMs: Long) {
        delegate?.k0(eventTime, output, renderTimeMs)
    }

    override fun l(eventTime: c_2.a_2, playbackParameters: n_2) {
        delegate?.l(eventTime, playbackParameters)
    }

    /**
     * Written out in full for the same reason as Y: the simple name h_2 is taken by u0.h_2.
     */
    override fun l0(eventTime: c_2.a_2, format: androidx.media3.common.h_2) {
        delegate?.l0(eventTime, format)
    }

    override fun n(eventTime: c_2.a_2, playWhenReady: Boolean, value: Int) {
        delegate?.n(eventTime, playWhenReady, value)
    }

    override fun n0(eventTime: c_2.a_2, value: Int) {
        delegate?.n0(eventTime, value)
    }

    override fun o(eventTime: c_2.a_2, value: Int) {
        delegate?.o(eventTime, value)
    }

    override fun q(eventTime: c_2.a_2, playWhenReady: Boolean, value: Int) {
        delegate?.q(eventTime, playWhenReady, value)
    }

    override fun q0(eventTime: c_2.a_2) {
        delegate?.q0(eventTime)
    }

    override fun r(eventTime: c_2.a_2, width: Int, height: Int) {
        delegate?.r(eventTime, width, height)
    }

    override fun r0(eventTime: c_2.a_2, videoSize: x_2) {
        delegate?.r0(eventTime, videoSize)
    }

    override fun t(eventTime: c_2.a_2, metadata: Metadata) {
        delegate?.t(eventTime, metadata)
    }

    /**
     * A null mediaItem is passed through as null, not replaced or skipped.
     */
    override fun u(eventTime: c_2.a_2, mediaItem: j_2?, reason: Int) {
        delegate?.u(eventTime, mediaItem, reason)
    }

    override fun u0(eventTime: c_2.a_2, mediaLoadData: p_2) {
        delegate?.u0(eventTime, mediaLoadData)
    }

    override fun v0(eventTime: c_2.a_2, counters: h_2) {
        delegate?.v0(eventTime, counters)
    }

    override fun w(eventTime: c_2.a_2, counters: h_2) {
        delegate?.w(eventTime, counters)
    }

    override fun x(eventTime: c_2.a_2, tracks: w_2) {
        delegate?.x(eventTime, tracks)
    }

    override fun x0(eventTime: c_2.a_2, value: Int) {
        delegate?.x0(eventTime, value)
    }

    override fun y(eventTime: c_2.a_2) {
        delegate?.y(eventTime)
    }

    override fun y0(eventTime: c_2.a_2, value: Boolean) {
        delegate?.y0(eventTime, value)
    }

    override fun z(eventTime: c_2.a_2, value: Long) {
        delegate?.z(eventTime, value)
    }

    override fun z0(eventTime: c_2.a_2) {
        delegate?.z0(eventTime)
    }
}
