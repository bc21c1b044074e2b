package one.gelius.feature.devices.earbuds

/** Plays a rendered buffer. */
interface TonePlayer {
    /**
     * Plays [samples] at [sampleRate] and waits for it to finish.
     */
    suspend fun play(
        samples: ShortArray,
        sampleRate: Int,
    )
}
