/*
 * Checks that a ThreadMelody, given a PacketMain, the name of one of its statistic methods and a
 * protocol slot, sets its melody's pitch to that statistic once it runs, and that it ends when
 * interrupted.
 */
package melodies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import core.PacketMain;
import core.PacketMainTest;

import instruments.SineInstRT;

import jm.audio.Instrument;
import jpcap.packet.UDPPacket;

import org.junit.jupiter.api.Test;

public class ThreadMelodyTest {

	private static double frequencyAfterARefresh(ThreadMelody thread, RealtimeMelody melody) throws Exception {
		thread.start();
		// 300 ms leaves the thread time to refresh the note before the frequency is read.
		Thread.sleep(300);
		return melody.getNextNote().getFrequency();
	}

	@Test
	public void melodyFollowsTheNamedStatisticOfItsProtocolUntilInterrupted() throws Exception {
		PacketMain p = new PacketMain();
		// the average size of this UDP packet is clamped to 20000, its rate stays far below that
		PacketMainTest.receive(p, new UDPPacket(), Integer.MAX_VALUE, System.currentTimeMillis());

		RealtimeMelody size = new RealtimeMelody(new Instrument[] {new SineInstRT(44100)});
		ThreadMelody sizeThread = new ThreadMelody(size, 20, p, "getAveragePacketSize", PacketMain.UDP);
		assertEquals(20000D, frequencyAfterARefresh(sizeThread, size));

		RealtimeMelody rate = new RealtimeMelody(new Instrument[] {new SineInstRT(44100)});
		ThreadMelody rateThread = new ThreadMelody(rate, 20, p, "getNumberOfPacketsPerSecond", PacketMain.UDP);
		double value = frequencyAfterARefresh(rateThread, rate);
		// One packet received just now gives a rate above the floor but below the cap, so a value
		// at either bound would mean the statistic was not read.
		assertFalse(value == 1D || value == 20000D, "rate " + value);

		RealtimeMelody tcp = new RealtimeMelody(new Instrument[] {new SineInstRT(44100)});
		ThreadMelody tcpThread = new ThreadMelody(tcp, 20, p, "getAveragePacketSize", PacketMain.TCP);
		// No TCP packet was received, so the TCP slot stays at its floor.
		assertEquals(1D, frequencyAfterARefresh(tcpThread, tcp));

		for (ThreadMelody thread : new ThreadMelody[] {sizeThread, rateThread, tcpThread}) {
			thread.interrupt();
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
	}
}
