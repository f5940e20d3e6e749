package instruments;

import jm.audio.Instrument;
import jm.audio.synth.Oscillator;
import jm.audio.synth.StereoPan;
import jm.audio.synth.Volume;

/**
 * A simple sine tone Instrument with volume
 * plus a stereo output and pan control.
 *
 */

public final class SineInstRT extends Instrument {


	private int channels, sampleRate;
	private float frequency       = -1;
	private double[] envPoints;

	public SineInstRT() {
		// The defaults are 44100 Hz and two channels, while the one-argument form gives one
		// channel.
		this(44100, 2);
	}
	public SineInstRT(int sampleRate) {
		this(sampleRate, 1);
	}

	public SineInstRT(int sampleRate, int channels) {
		this(sampleRate, channels, new double[] {0.0, 0.0, 0.15, 1.0, 0.3, 0.5, 1.0, 0.0});
	}
	public SineInstRT(int sampleRate, int channels, double[] points) {
		// A frequency of -1 leaves the pitch to each note.
		this(sampleRate, channels, points, -1.0f);
	}

	public SineInstRT(int sampleRate, int channels, double[] points, float frequency) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.frequency = frequency;
		envPoints = points;
	}

	/*******    Adapter methods    ***********/
	public void  setFrequency(float freq){ frequency = freq;  }
	public void setEnvPoints(double[] newValues) {
		this.envPoints = newValues;
    }

	/*******    Essential method in any Instrument subclass    ***********/
	public void createChain(){
		// 0 denotes a SINE_WAVE see Oscillator class for choices
		Oscillator osc = new Oscillator(this, Oscillator.SINE_WAVE, this.sampleRate, this.channels);
		// assuming frequency set by a note
		if(frequency != -1){
			// This branch runs only for a fixed frequency; otherwise each note sets the pitch.
			osc.setChoice(Oscillator.AMPLITUDE); // instruct the oscillator not to set frequency dynamically
			osc.setFrq(frequency);
		}
		// Each stage is linked to the one passed in when it is built, so osc, vol and pan form the
		// chain even though the locals are never read.
		Volume vol = new Volume(osc);
		StereoPan pan = new StereoPan(vol);
	}
}
