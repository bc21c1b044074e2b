package one.gelius.feature.devices.earbuds

/**
 * The parameters of a test tone, with the limits that keep them sensible.
 *
 * Validated at construction so an impossible tone (a sub-audible frequency, a tone that
 * never ends) can never be described, let alone played.
 */
data class ToneSpec(
	/** Hz at the start. */
	val startHz: Double,
	/** Hz at the end. Equal to [startHz] for a steady tone. */
	val endHz: Double = startHz,
	/** Length in seconds. */
	val seconds: Int,
	/** Samples per second — how many points make up each second of sound. */
	val sampleRate: Int = DEFAULT_SAMPLE_RATE,
	/** Peak amplitude, 0..[MAX_PEAK]. Well below full scale. */
	val peak: Double = DEFAULT_PEAK,
	/** Fade in and out at each end, in milliseconds. A tone that starts and stops at a
	 *  non-zero sample produces a click. */
	val fadeMillis: Int = DEFAULT_FADE_MILLIS,
) {
	init {
		// MIN_HZ is above zero, which keeps endHz / startHz positive so ToneSynth's logarithm is
		// finite.
		require(startHz in MIN_HZ..MAX_HZ && endHz in MIN_HZ..MAX_HZ) {
			"Frequencies must be $MIN_HZ..$MAX_HZ Hz."
		}
		require(seconds in 1..MAX_SECONDS) { "Duration must be 1..$MAX_SECONDS seconds." }
		// Together with MAX_SECONDS, this caps a tone at 120 * 96,000 = 11,520,000 samples, well
		// inside Int.
		require(sampleRate in MIN_RATE..MAX_RATE) { "Sample rate $sampleRate is not one a phone plays." }
		require(peak in 0.0..MAX_PEAK) { "Peak must be 0..$MAX_PEAK." }
		// There is one fade at each end. Together they may fill the whole tone but must not
		// overlap.
		require(fadeMillis >= 0 && fadeMillis * 2 <= seconds * MILLIS) {
			"The fades must fit inside the tone."
		}
	}

	companion object {
		const val DEFAULT_SAMPLE_RATE = 44_100
		const val DEFAULT_PEAK = 0.5
		/**
		 * This keeps peak * Short.MAX_VALUE inside Short range in ToneSynth.
		 */
		const val MAX_PEAK = 0.8
		const val MAX_SECONDS = 120
		const val DEFAULT_FADE_MILLIS = 80

		private const val MIN_HZ = 20.0
		private const val MAX_HZ = 20_000.0
		private const val MIN_RATE = 8_000
		private const val MAX_RATE = 96_000
		private const val MILLIS = 1_000
	}
}
