/*
 * Builds a noisy sine wave as an array of samples.
 */
package vds.impl.scope.pack;

import java.util.Arrays;

public class WaveformGenerator {
	/**
	 * Returns begin+length values: zeros before begin, then a sine of amplitude halfPeak and
	 * period pointPerPeriod, raised by verticalOffset plus noise in [0, halfPeak/10). Values
	 * outside the short range wrap on the cast.
	 */
	public static short[] generateSine(int halfPeak, int pointPerPeriod, int begin, int length, int verticalOffset) {
		int jitter = halfPeak / 10;
		int end = begin + length;
		short[] array = new short[end];
		Arrays.fill(array, 0, begin, (short) 0);
		for (int i = begin, j = 0; i < end; ++i, ++j) {
			double angleInRadians = 2 * Math.PI * (j % pointPerPeriod) / pointPerPeriod;
			double amplitude = Math.sin(angleInRadians) * halfPeak;
			short v = (short) (int) (amplitude + Math.random() * jitter + verticalOffset);
			array[i] = v;
		}
		return array;
	}
}
