/*
 * Loops reading a PacketMain statistic, chosen by method name and packet type, into the melody's
 * frequency.
 */
package melodies;

import core.PacketMain;

public class ThreadMelody extends Thread {

	private RealtimeMelody melody;
	private long sleep;
	private PacketMain p;
	private String methodToInvoke;
	private int packetType;

	public ThreadMelody(RealtimeMelody melody, long sleep, PacketMain p, String methodToInvoke, int packetType) {
		this.melody = melody;
		this.sleep = sleep;
		this.p = p;
		this.methodToInvoke = methodToInvoke;
		this.packetType = packetType;
	}

	public long getSleep() {
		return sleep;
	}

	public void setSleep(long sleep) {
		this.sleep = sleep;
	}

	@Override
	public void run() {

		while(true) {
			try {
				// Reflection needs a public PacketMain method taking one int; its double result
				// arrives boxed as Double.
				Double value = (Double) p.getClass().getMethod(methodToInvoke, int.class).invoke(p, packetType);
				System.out.println(value);
				this.melody.setFrequency(value);

				// An interrupt, even one arriving before this sleep, ends the thread; other
				// exceptions are only printed.
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				// interrompida pelo "Stop"
				return;
		    } catch (Exception e) {
		    	e.printStackTrace();
		   	}
		}
	}

}
