/*
 * Stand-in for the Jpcap library (a JNI library no registry serves): live capture on this
 * machine's interfaces, handed on to pcap4j over the system's libpcap.
 */
package jpcap;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;

import jpcap.packet.ICMPPacket;
import jpcap.packet.Packet;
import jpcap.packet.TCPPacket;
import jpcap.packet.UDPPacket;

import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PacketListener;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapHandle.BlockingMode;
import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.core.PcapNetworkInterface.PromiscuousMode;
import org.pcap4j.core.Pcaps;
import org.pcap4j.packet.IcmpV4CommonPacket;
import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.TcpPacket;
import org.pcap4j.packet.UdpPacket;

public class JpcapCaptor {

	private final PcapHandle handle;
	private final int timeout;

	private JpcapCaptor(PcapHandle handle, int timeout) {
		this.handle = handle;
		this.timeout = timeout;
	}

	/**
	 * @return this machine's capture interfaces, or null when libpcap lists none or cannot be
	 *         loaded.
	 */
	public static NetworkInterface[] getDeviceList() {
		List<PcapNetworkInterface> found;
		try {
			found = Pcaps.findAllDevs();
		} catch (PcapNativeException | LinkageError e) {
			// libpcap is missing or refused to list the interfaces
			return null;
		}
		if (found == null || found.isEmpty()) {
			return null;
		}
		NetworkInterface[] devices = new NetworkInterface[found.size()];
		for (int i = 0; i < devices.length; i++) {
			devices[i] = new NetworkInterface(found.get(i).getName(), found.get(i).getDescription());
		}
		return devices;
	}

	/**
	 * Opens a live capture on the interface.
	 * @param snaplen bytes kept of each packet.
	 * @param promisc whether the interface is put in promiscuous mode.
	 * @param to_ms read timeout in milliseconds.
	 * @throws IOException when the interface cannot be opened.
	 */
	public static JpcapCaptor openDevice(NetworkInterface intrface, int snaplen, boolean promisc, int to_ms)
			throws IOException {
		try {
			// Immediate mode hands on each packet as it comes. libpcap then blocks with no read
			// timeout, so the handle is read without blocking and processPacket keeps to_ms.
			PcapHandle handle = new PcapHandle.Builder(intrface.name).snaplen(snaplen)
					.promiscuousMode(promisc ? PromiscuousMode.PROMISCUOUS : PromiscuousMode.NONPROMISCUOUS)
					.immediateMode(true).build();
			handle.setBlockingMode(BlockingMode.NONBLOCKING);
			return new JpcapCaptor(handle, to_ms);
		} catch (PcapNativeException | NotOpenException | LinkageError e) {
			throw new IOException("Cannot open " + intrface.name + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Reads up to count packets, returning on the read timeout when none came, and hands each to
	 * the handler.
	 * @return the number of packets handed on, or -1 on an error.
	 */
	public int processPacket(int count, final PacketReceiver handler) {
		try {
			PacketListener listener = packet -> handler.receivePacket(convert(packet));
			long end = System.currentTimeMillis() + timeout;
			int handed;
			while ((handed = handle.dispatch(count, listener)) == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
			return handed;
		} catch (InterruptedException e) {
			// the caller's thread stays interrupted
			Thread.currentThread().interrupt();
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Closes the capture. */
	public void close() {
		handle.close();
	}

	// The packet of the kind that the outermost IP header carries, with the length and the
	// capture time of the packet being dispatched.
	private Packet convert(org.pcap4j.packet.Packet captured) {
		IpPacket ip = captured.get(IpPacket.class);
		org.pcap4j.packet.Packet carried = ip == null ? null : ip.getPayload();
		Packet packet;
		if (carried instanceof TcpPacket) {
			packet = new TCPPacket();
		} else if (carried instanceof UdpPacket) {
			packet = new UDPPacket();
		} else if (carried instanceof IcmpV4CommonPacket) {
			packet = new ICMPPacket();
		} else {
			packet = new Packet();
		}
		Timestamp time = handle.getTimestamp();
		packet.len = handle.getOriginalLength();
		packet.sec = Math.floorDiv(time.getTime(), 1000L);
		packet.usec = time.getNanos() / 1000;
		return packet;
	}
}
