package instruments;

import jm.audio.AOException;
import jm.audio.Instrument;
import jm.audio.synth.Oscillator;
import jm.audio.synth.Volume;

public class MeuInstrRT extends Instrument {
	private float frequency       = -1;
	private int waveForm;
	
	public MeuInstrRT(int waveForm) {
		super();
		this.waveForm = waveForm;
	}
		
	/*******    Adapter methods    ***********/
	public float getFrequency()               { return frequency;            }
	public void  setFrequency(float frequency){ this.frequency= frequency;   }
	
	/*******    Essential method in any Instrument subclass    ***********/
	public void createChain() throws AOException{
		// waveForm goes straight to Oscillator as its wave id; the frame passes SAWDOWN_WAVE,
		// TRIANGLE_WAVE and SABERSAW_WAVE.
		Oscillator osc = new Oscillator(this, waveForm);
		// assuming frequency set by a note
		if(frequency != -1){
			// -1 marks an unset frequency, in which case the oscillator takes each note's pitch.
			osc.setChoice(Oscillator.AMPLITUDE); // instruct the oscillator not to set frequency dynamically
			osc.setFrq(frequency);
		}
		// This halves the amplitude and is linked after osc when it is built.
		new Volume(osc, 0.5);
	}	
}
