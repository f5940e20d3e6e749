/*
 * Runs the real MainFrame end to end: it checks the controls the frame builds, then presses Start
 * and Stop and watches the melody threads, their pitches, the captured packet counts and the bytes
 * written to target/sound.raw. Private fields of the frame, of each ThreadMelody and of PacketMain
 * are read by reflection, and buttons are clicked on the Swing event thread. The Start/Stop test
 * depends on order: traffic is sent only after Start, the sound must settle after Stop, and a
 * second Start must bring back both sound and capture.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import core.PacketMain;

import jm.audio.Instrument;

import jpcap.JpcapCaptor;

import melodies.RealtimeMelody;
import melodies.ThreadMelody;

import org.junit.jupiter.api.Test;

/** Opens real windows (DISPLAY), captures on lo and plays through ALSA's default device. */
public class MainFrameTest {

	/**
	 * The sound checks measure this file's size and bytes, so they need the audio output to reach
	 * it.
	 */
	private static final Path SOUND = Paths.get("target/sound.raw");

	/**
	 * Walks the component tree depth first and adds every match, including containers that also
	 * hold matches.
	 */
	private static void find(Container container, Class<?> type, List<Component> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(c);
			}
			if (c instanceof Container) {
				find((Container) c, type, found);
			}
		}
	}

	private static List<JComboBox<?>> combos(MainFrame frame) {
		List<Component> found = new ArrayList<>();
		find(frame.getContentPane(), JComboBox.class, found);
		List<JComboBox<?>> combos = new ArrayList<>();
		found.forEach(c -> combos.add((JComboBox<?>) c));
		return combos;
	}

	private static List<String> items(JComboBox<?> combo) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			items.add(String.valueOf(combo.getItemAt(i)));
		}
		return items;
	}

	private static void press(MainFrame frame, String label) throws Exception {
		List<Component> buttons = new ArrayList<>();
		find(frame.getContentPane(), AbstractButton.class, buttons);
		for (Component b : buttons) {
			if (((AbstractButton) b).getText().equals(label)) {
				// Clicks every button with that label, each on the event thread, and waits until
				// the click has been handled.
				SwingUtilities.invokeAndWait(((AbstractButton) b)::doClick);
			}
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static double pitch(ThreadMelody thread) throws Exception {
		return ((RealtimeMelody) field(thread, "melody")).getNextNote().getFrequency();
	}

	private static void assertSoundGrows() throws Exception {
		long before = Files.size(SOUND);
		Thread.sleep(1500);
		// Growth within 1.5 s is taken as sound still being produced.
		assertTrue(Files.size(SOUND) > before, "no sound reaches " + SOUND);
	}

	/** Sends UDP datagrams to lo and gives the UDP packets that p has counted since. */
	private static long udpCountedAfterTraffic(PacketMain p) throws Exception {
		long before = ((long[]) field(p, "numberOfPackets"))[PacketMain.UDP];
		try (DatagramSocket socket = new DatagramSocket()) {
			for (int i = 0; i < 20; i++) {
				socket.send(new DatagramPacket(new byte[200], 200, InetAddress.getLoopbackAddress(), 9));
				Thread.sleep(10);
			}
		}
		// Gives the capture thread half a second to count the last datagrams before the count is
		// read.
		Thread.sleep(500);
		return ((long[]) field(p, "numberOfPackets"))[PacketMain.UDP] - before;
	}

	@Test
	public void windowListsThisMachinesInterfacesAndFourRowsOfChoices() {
		MainFrame frame = new MainFrame();
		List<JComboBox<?>> combos = combos(frame);
		// One device list plus twelve choice rows.
		assertEquals(13, combos.size());
		List<String> devices = items(combos.get(0));
		assertEquals(JpcapCaptor.getDeviceList().length, devices.size());
		assertTrue(devices.contains("lo"), devices.toString());

		Map<String, Integer> rows = new TreeMap<>();
		for (JComboBox<?> row : combos.subList(1, 13)) {
			// Counts rows by their item list, so the check does not depend on the order in which
			// the rows were laid out.
			rows.merge(items(row).toString(), 1, Integer::sum);
		}
		assertEquals("{[SINE_WAVE, SAWDOWN_WAVE, TRIANGLE_WAVE, SABERSAW_WAVE]=4, [TCP, UDP, ICMP, OTHER]=4, "
				+ "[Tamanho Médio de Pacotes, Número de Pacotes/s]=4}", rows.toString());
		frame.dispose();
	}

	@Test
	public void startPlaysTheChosenStatisticsAndStopEndsTheSound() throws Exception {
		PacketMain p = new PacketMain();
		MainFrame frame = new MainFrame();
		frame.openWindow(p);
		combos(frame).get(0).setSelectedItem("lo");
		press(frame, "Start");
		ThreadMelody[] melodies = ((ThreadMelody[]) field(frame, "melodies")).clone();
		Object mixer = field(frame, "rtm");
		for (ThreadMelody melody : melodies) {
			assertTrue(melody.isAlive());
		}
		press(frame, "Start");
		// A second Start while running keeps the same threads and the same rtm object rather than
		// starting more.
		assertArrayEquals(melodies, (ThreadMelody[]) field(frame, "melodies"));
		assertSame(mixer, field(frame, "rtm"));

		// every default row plays the average size of TCP packets, which TCP traffic on lo moves
		// off its floor of 1
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket accepted = server.accept()) {
			OutputStream out = client.getOutputStream();
			// One 15-second deadline covers all the melodies, and 100 bytes go over the TCP
			// connection every 20 ms until the pitch being watched leaves 1.
			long end = System.currentTimeMillis() + 15000;
			for (ThreadMelody melody : melodies) {
				while (pitch(melody) == 1D && System.currentTimeMillis() < end) {
					out.write(new byte[100]);
					Thread.sleep(20);
				}
				assertNotEquals(1D, pitch(melody));
			}
		}
		assertSoundGrows();
		int loud = 0;
		for (byte b : Files.readAllBytes(SOUND)) {
			loud += b != 0 ? 1 : 0;
		}
		// Counts non-zero bytes, so a file of only zeros fails as silence.
		assertTrue(loud > 0, "silence");

		press(frame, "Stop");
		for (ThreadMelody melody : melodies) {
			melody.join(5000);
			assertFalse(melody.isAlive());
			// the line's Instrument thread ends too
			Instrument instrument = ((RealtimeMelody) field(melody, "melody")).getInstrument()[0];
			instrument.join(5000);
			assertFalse(instrument.isAlive());
		}
		long size = -1;
		// Because size starts at -1, the loop runs at least once; it stops when two reads a second
		// apart match, or after ten reads, so writes already under way can finish before the final
		// check.
		for (int i = 0; i < 10 && size != Files.size(SOUND); i++) {
			size = Files.size(SOUND);
			Thread.sleep(1000);
		}
		assertEquals(size, Files.size(SOUND), "the sound goes on after Stop");
		assertEquals(0, udpCountedAfterTraffic(p), "the capture goes on after Stop");

		press(frame, "Start");
		assertSoundGrows();
		// Stopping must not leave the frame unable to capture again.
		assertTrue(udpCountedAfterTraffic(p) > 0, "no capture after a second Start");
		press(frame, "Stop");
		frame.dispose();
	}
}
