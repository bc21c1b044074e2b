package one.gelius.android

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import one.gelius.feature.devices.earbuds.TonePlayer

/**
 * Plays a cue of 16-bit mono samples on an [AudioTrack], off the main thread.
 *
 * It writes the samples in chunks, then **waits out the head**: polling [AudioTrack.getPlaybackHeadPosition]
 * until it passes the last sample, and only then releases the track.
 */
class AudioTrackTonePlayer : TonePlayer {

    override suspend fun play(samples: ShortArray, sampleRate: Int) = withContext(Dispatchers.IO) {
        val track = newTrack(sampleRate)
        try {
            track.play()              // armed, but idle until samples arrive

            writeAll(track, samples)
            // Trailing silence fills the stream buffer so a short cue still reaches the start threshold.
            writeAll(track, ShortArray(track.bufferSizeInFrames))

            // Wait until the playback head has passed the last sample; releasing now would cut off the tail.
            while (track.playbackHeadPosition < samples.size) delay(DRAIN_POLL_MILLIS)
        } finally {
            // Pause + flush discards anything not yet heard, then release the hardware.
            try {
                track.pause()
                track.flush()
            } catch (_: Throwable) {
            }
            // Release runs even if pause or flush throws, so the hardware track is always freed.
            track.release()
        }
    }

    private suspend fun writeAll(track: AudioTrack, samples: ShortArray) {
        // Write in chunks so cancellation can land between them.
        // A single track.write(samples) would block until the whole cue is buffered.
        var offset = 0
        while (offset < samples.size) {
            coroutineContext.ensureActive()   // throws on cancellation; [play]'s finally still releases the track.
            // In stream mode write may accept fewer samples than offered, so offset advances by
            // the count actually written.
            val wrote = track.write(samples, offset, min(CHUNK_SAMPLES, samples.size - offset))
            // A negative result is an error code; without this check the offset would go backwards
            // and the loop would never end.
            check(wrote >= 0) { "Audio output refused the samples (code $wrote)." }
            offset += wrote
        }
    }

    private fun newTrack(sampleRate: Int): AudioTrack {

        val format = AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(sampleRate)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()

        // Buffer at least the hardware minimum, and no less than 8192 bytes.
        val minimum = AudioTrack.getMinBufferSize(
            sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
        )

        return AudioTrack.Builder().setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
        ).setAudioFormat(format).setBufferSizeInBytes(maxOf(minimum, 8192))
            .setTransferMode(AudioTrack.MODE_STREAM).build()
    }

    private companion object {
        /** Samples per write, so cancellation is checked between chunks. */
        const val CHUNK_SAMPLES = 4096

        /** Bytes per 16-bit mono frame. */
        const val BYTES_PER_SAMPLE = 2

        /** How often the playback head is polled while the tail drains. */
        const val DRAIN_POLL_MILLIS = 20L
    }
}
