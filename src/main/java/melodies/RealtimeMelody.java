/*
 * A real-time jMusic line that plays each note at whatever frequency and duration were set last,
 * starting at 1 and 2.
 */
package melodies;

import jm.audio.Instrument;
import jm.music.data.Note;
import jm.music.rt.RTLine;

public class RealtimeMelody extends RTLine {

	private double	frequency = 1;
	private double	duration = 2;

	/**
	 * One Note is reused and overwritten on each call.
	 */
	private Note	n = new Note();

	public RealtimeMelody(Instrument[] inst) {
		super(inst);
	}

	public Note getNextNote() {
		n.setFrequency(frequency);
		n.setDuration(duration);
		return n;
	}

	public void setFrequency(double frequency) {
		this.frequency = frequency;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

}
