/*
 * Relays Media3 player analytics callbacks to one replaceable listener held in the nullable
 * `delegate` field. Each override reads the field through a safe call and passes its arguments on
 * unchanged and in the same order, so there is no filtering, reordering or buffering.
 * `setDelegate` may be called between events, and the next event goes to whatever listener is set
 * at that moment. Events that arrive while the field is null are not kept, so a delegate set later
 * never sees them.
 */
package analytics2

import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import java.io.IOException

/**
 * Forwards analytics events to a single configurable other [AnalyticsListener].
 *
 * Events are dropped while no delegate is set. Callbacks that are not overridden here keep the
 * interface's default behaviour.
 *
 * @param delegate The delegate to which events are forwarded initially.
 */
class ForwardingAnalyticsListener(private var delegate: AnalyticsListener? = null) : AnalyticsListener {

    /**
     * Sets the delegate to which events are forwarded.
     *
     * @param delegate The delegate, or null to stop forwarding.
     */
    fun setDelegate(delegate: AnalyticsListener?) {
        // The previous delegate is simply replaced and gets no callback saying so. Only one target
        // is held, so attaching a second listener means wrapping both in a listener of its own.
        this.delegate = delegate
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        // The safe call reads `delegate` once; if it is null the expression yields null, the
        // method returns Unit, and the event is lost without any log or error.
        delegate?.onPlaybackStateChanged(eventTime, state)
    }

    /**
     * This is the overload that takes separate size fields; the `VideoSize` overload further down
     * is forwarded on its own, so each overload reaches only its namesake on the delegate.
     */
    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        delegate?.onVideoSizeChanged(eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
    }

    /**
     * `onLoadCanceled`, `onLoadCompleted` and `onLoadStarted` share the same three parameter
     * types, so calling the wrong one would still compile; each must stay paired with its own
     * name.
     */
    override fun onLoadCanceled(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        delegate?.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData)
    }

    override fun onAudioDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializationDurationMs: Long) {
        delegate?.onAudioDecoderInitialized(eventTime, decoderName, initializationDurationMs)
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, count: Int, elapsedMs: Long) {
        delegate?.onDroppedVideoFrames(eventTime, count, elapsedMs)
    }

    override fun onPlaybackSuppressionReasonChanged(eventTime: AnalyticsListener.EventTime, playbackSuppressionReason: Int) {
        delegate?.onPlaybackSuppressionReasonChanged(eventTime, playbackSuppressionReason)
    }

    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        delegate?.onDownstreamFormatChanged(eventTime, mediaLoadData)
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // The `IOException` is handed over and not thrown, so load errors reach the delegate as
        // plain data and never leave this method as exceptions.
        delegate?.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled)
    }

    override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        delegate?.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)
    }

    override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
        // `totalBytesLoaded` and `bitrateEstimate` are both Long, so swapping them would compile
        // and report bytes as bitrate; the argument order must match the signature exactly.
        delegate?.onBandwidthEstimate(eventTime, totalLoadTimeMs, totalBytesLoaded, bitrateEstimate)
    }

    override fun onVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Float) {
        delegate?.onVolumeChanged(eventTime, volume)
    }

    /**
     * With no delegate set, player errors are dropped here just like every other event, so error
     * reporting depends on a listener being attached.
     */
    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
        delegate?.onPlayerError(eventTime, error)
    }

    override fun onVideoFrameProcessingOffset(eventTime: AnalyticsListener.EventTime, totalProcessingOffsetUs: Long, frameCount: Int) {
        delegate?.onVideoFrameProcessingOffset(eventTime, totalProcessingOffsetUs, frameCount)
    }

    override fun onAudioEnabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        delegate?.onAudioEnabled(eventTime, counters)
    }

    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        delegate?.onLoadStarted(eventTime, loadEventInfo, mediaLoadData)
    }

    override fun onAudioUnderrun(eventTime: AnalyticsListener.EventTime, bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
        // `bufferSizeMs` and `elapsedSinceLastFeedMs` are both Long, so their order can only be
        // checked by name and not by type.
        delegate?.onAudioUnderrun(eventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs)
    }

    override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, error: Exception) {
        delegate?.onAudioSinkError(eventTime, error)
    }

    override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        // `decoderReuseEvaluation` is nullable in the signature and is passed through as is, null
        // included, without a default being put in its place.
        delegate?.onAudioInputFormatChanged(eventTime, format, decoderReuseEvaluation)
    }

    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {
        // `onSeekStarted`, `onPlayerReleased` and the DRM callbacks take only `eventTime`, so
        // pairing any of them with the wrong delegate method would type-check without complaint.
        delegate?.onSeekStarted(eventTime)
    }

    /**
     * This and onAudioEnabled, onVideoEnabled and onVideoDisabled all take the same counters type. A new override must call the method of
     * the same name, or events go to the wrong callback.
     */
    override fun onAudioDisabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        delegate?.onAudioDisabled(eventTime, counters)
    }

    override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) {
        delegate?.onIsPlayingChanged(eventTime, isPlaying)
    }

    override fun onShuffleModeChanged(eventTime: AnalyticsListener.EventTime, shuffleModeEnabled: Boolean) {
        delegate?.onShuffleModeChanged(eventTime, shuffleModeEnabled)
    }

    override fun onVideoDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializationDurationMs: Long) {
        delegate?.onVideoDecoderInitialized(eventTime, decoderName, initializationDurationMs)
    }

    override fun onDrmKeysLoaded(eventTime: AnalyticsListener.EventTime) {
        // `onDrmKeysLoaded`, `onDrmKeysRestored`, `onDrmKeysRemoved` and `onDrmSessionReleased`
        // all share this one-argument shape, so a misrouted call would not be caught by the
        // compiler.
        delegate?.onDrmKeysLoaded(eventTime)
    }

    override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime) {
        delegate?.onDrmKeysRestored(eventTime)
    }

    override fun onIsLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {
        delegate?.onIsLoadingChanged(eventTime, isLoading)
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        // `output` is typed `Any` and is handed on without any cast or check.
        delegate?.onRenderedFirstFrame(eventTime, output, renderTimeMs)
    }

    override fun onPlaybackParametersChanged(eventTime: AnalyticsListener.EventTime, playbackParameters: PlaybackParameters) {
        delegate?.onPlaybackParametersChanged(eventTime, playbackParameters)
    }

    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        delegate?.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation)
    }

    override fun onPlayWhenReadyChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, reason: Int) {
        // `onPlayerStateChanged` below also carries a `playWhenReady` value; the two callbacks are
        // forwarded separately, and neither one is built from the other.
        delegate?.onPlayWhenReadyChanged(eventTime, playWhenReady, reason)
    }

    override fun onRepeatModeChanged(eventTime: AnalyticsListener.EventTime, repeatMode: Int) {
        delegate?.onRepeatModeChanged(eventTime, repeatMode)
    }

    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {
        delegate?.onTimelineChanged(eventTime, reason)
    }

    override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
        // This combined callback sits alongside `onPlaybackStateChanged` and
        // `onPlayWhenReadyChanged` and is forwarded only under its own name.
        delegate?.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
    }

    override fun onDrmKeysRemoved(eventTime: AnalyticsListener.EventTime) {
        delegate?.onDrmKeysRemoved(eventTime)
    }

    override fun onSurfaceSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int) {
        // `width` and `height` are both Int, so swapping them would compile; keep the order as it
        // appears in the signature.
        delegate?.onSurfaceSizeChanged(eventTime, width, height)
    }

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
        delegate?.onVideoSizeChanged(eventTime, videoSize)
    }

    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {
        delegate?.onMetadata(eventTime, metadata)
    }

    override fun onMediaItemTransition(eventTime: AnalyticsListener.EventTime, mediaItem: MediaItem?, reason: Int) {
        // `mediaItem` may be null and is forwarded unchanged, so the delegate has to handle the
        // null case itself.
        delegate?.onMediaItemTransition(eventTime, mediaItem, reason)
    }

    override fun onUpstreamDiscarded(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        delegate?.onUpstreamDiscarded(eventTime, mediaLoadData)
    }

    override fun onVideoEnabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        // `onAudioEnabled` above follows the same pattern; each enable or disable call must name
        // the matching delegate method, because all four take `DecoderCounters`.
        delegate?.onVideoEnabled(eventTime, counters)
    }

    override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        delegate?.onVideoDisabled(eventTime, counters)
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        delegate?.onTracksChanged(eventTime, tracks)
    }

    override fun onAudioSessionIdChanged(eventTime: AnalyticsListener.EventTime, audioSessionId: Int) {
        delegate?.onAudioSessionIdChanged(eventTime, audioSessionId)
    }

    override fun onDrmSessionReleased(eventTime: AnalyticsListener.EventTime) {
        delegate?.onDrmSessionReleased(eventTime)
    }

    override fun onSkipSilenceEnabledChanged(eventTime: AnalyticsListener.EventTime, skipSilenceEnabled: Boolean) {
        delegate?.onSkipSilenceEnabledChanged(eventTime, skipSilenceEnabled)
    }

    override fun onAudioPositionAdvancing(eventTime: AnalyticsListener.EventTime, playoutStartSystemTimeMs: Long) {
        delegate?.onAudioPositionAdvancing(eventTime, playoutStartSystemTimeMs)
    }

    override fun onPlayerReleased(eventTime: AnalyticsListener.EventTime) {
        // The delegate is not cleared after release; it stays attached until `setDelegate(null)`
        // is called, so it can still receive any callbacks that come later.
        delegate?.onPlayerReleased(eventTime)
    }
}
