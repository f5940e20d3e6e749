/*
 * Checks PacketMain both through a live capture on lo and by handing packets straight to its
 * private receiver, which is reached by reflection along with its private counters, totals and
 * kept-packet lists. The tests cover which protocol slot takes a packet, the range of each
 * statistic (1 with no data, at most 20000), and that evicting old packets past the kept limit
 * lowers the count, the size total and the first time together.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import jpcap.JpcapCaptor;
import jpcap.NetworkInterface;
import jpcap.PacketReceiver;
import jpcap.packet.Packet;
import jpcap.packet.TCPPacket;
import jpcap.packet.UDPPacket;

import org.junit.jupiter.api.Test;

import packetfilter.PacketFilter;

public class PacketMainTest {

	/** This machine's loopback interface, as the window lists it. */
	public static NetworkInterface loopback() {
		// Throws when libpcap lists nothing, since getDeviceList then gives null, or when no
		// interface is named lo.
		return Arrays.stream(JpcapCaptor.getDeviceList()).filter(d -> d.name.equals("lo")).findFirst().get();
	}

	/** Hands a packet of that length, captured at that time, to the receiver that PacketMain captures with. */
	public static void receive(PacketMain p, Packet packet, int len, long millis) throws Exception {
		packet.len = len;
		packet.sec = millis / 1000;
		// Splits the time the way a capture does: 1234567 ms gives sec 1234 and usec 567000.
		packet.usec = millis % 1000 * 1000;
		((PacketReceiver) field(p, "handler")).receivePacket(packet);
	}

	private static Object field(PacketMain p, String name) throws Exception {
		Field f = PacketMain.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(p);
	}

	@Test
	public void loopbackTrafficMovesUdpStatisticsOffTheirFloor() throws Exception {
		PacketMain p = new PacketMain();
		assertEquals(1D, p.getAveragePacketSize(PacketMain.UDP));
		assertEquals(1D, p.getNumberOfPacketsPerSecond(PacketMain.UDP));
		p.start(loopback());
		try (DatagramSocket socket = new DatagramSocket()) {
			long end = System.currentTimeMillis() + 10000;
			// Sends until both UDP statistics leave 1 or ten seconds pass, which gives a slow
			// capture thread time to count the datagrams.
			while ((p.getAveragePacketSize(PacketMain.UDP) <= 1 || p.getNumberOfPacketsPerSecond(PacketMain.UDP) <= 1)
					&& System.currentTimeMillis() < end) {
				socket.send(new DatagramPacket(new byte[200], 200, InetAddress.getLoopbackAddress(), 9));
				Thread.sleep(10);
			}
		}
		assertTrue(p.getAveragePacketSize(PacketMain.UDP) > 1);
		assertTrue(p.getNumberOfPacketsPerSecond(PacketMain.UDP) > 1);
	}

	@Test
	public void packetsGoToTheFirstMatchingFilterElseToOther() throws Exception {
		PacketMain p = new PacketMain();
		@SuppressWarnings("unchecked")
		List<PacketFilter> filters = (List<PacketFilter>) field(p, "filters");
		// a filter that takes everything, placed after UDP's: UDP packets still go to UDP
		filters.add(new PacketFilter() {
			public boolean isFiltered(Packet packet) {
				return true;
			}
		});
		long now = System.currentTimeMillis();
		receive(p, new UDPPacket(), 100, now);
		long[] counted = (long[]) field(p, "numberOfPackets");
		// Slots are expected in the order TCP, UDP, ICMP, OTHER; the catch-all was appended at
		// index 3, after three filters already in the list.
		assertEquals("[0, 1, 0, 0]", Arrays.toString(counted));

		filters.remove(3);
		receive(p, new Packet(), 100, now);
		receive(p, new TCPPacket(), 100, now);
		// With the catch-all gone, a plain Packet matches no filter and lands in OTHER, while the
		// TCP packet lands in slot 0.
		assertEquals("[1, 1, 0, 1]", Arrays.toString(counted));
	}

	@Test
	public void statisticsAreClampedBetween1And20000() throws Exception {
		PacketMain p = new PacketMain();
		// Integer.MAX_VALUE bytes over about one second would average far above 20000, so the
		// result is held at 20000.
		receive(p, new TCPPacket(), Integer.MAX_VALUE, System.currentTimeMillis() - 1000);
		assertEquals(20000D, p.getAveragePacketSize(PacketMain.TCP));
		// a packet stamped in the future makes the elapsed time negative
		receive(p, new UDPPacket(), 100, System.currentTimeMillis() + 60000);
		assertEquals(1D, p.getAveragePacketSize(PacketMain.UDP));
		assertEquals(1D, p.getNumberOfPacketsPerSecond(PacketMain.UDP));
		assertEquals(1D, p.getAveragePacketSize(PacketMain.ICMP));
	}

	@Test
	public void evictionPastMaxSizeKeepsTheTotalsInStep() throws Exception {
		PacketMain p = new PacketMain();
		long start = System.currentTimeMillis() - 10000;
		for (int i = 0; i < 2001; i++) {
			receive(p, new UDPPacket(), 100, start);
		}
		for (int i = 0; i < 2001; i++) {
			receive(p, new UDPPacket(), 300, start + 1000 + i);
		}
		@SuppressWarnings("unchecked")
		List<List<Packet>> kept = (List<List<Packet>>) field(p, "ps");
		assertEquals(2001, kept.get(PacketMain.UDP).size());
		assertEquals(2001L, ((long[]) field(p, "numberOfPackets"))[PacketMain.UDP]);
		// 4002 packets went in but only 2001 stay, all of them 300 bytes: every 100-byte packet
		// was evicted and its size taken off the total.
		assertEquals(2001L * 300, ((long[]) field(p, "sizeOfPackets"))[PacketMain.UDP]);
		// the oldest packet kept is the first of 300 bytes
		assertEquals(start + 1000, ((java.util.Date[]) field(p, "first"))[PacketMain.UDP].getTime());
	}
}
