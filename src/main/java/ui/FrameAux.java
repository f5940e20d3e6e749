/*
 * Starts every melody thread, then the mixer that plays their lines.
 */
package ui;

import jm.audio.RTMixer;

import melodies.ThreadMelody;

public class FrameAux {
	public static void startAll(RTMixer rtm, ThreadMelody[] melodies) {
		for (int i = 0; i < melodies.length; i++) {
			melodies[i].start();
		}
		rtm.begin();
	}
}
