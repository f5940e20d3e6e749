/*
 * Stand-in for the Jpcap library (a JNI library no registry serves): a captured packet of a kind
 * that none of TCPPacket, UDPPacket and ICMPPacket is.
 */
package jpcap.packet;

public class Packet {

	/** Length of the packet on the wire, in bytes. */
	public int len;

	/** Capture time: whole seconds since the epoch, and the microseconds past them. */
	public long sec, usec;
}
