/*
 * Stand-in for the Jpcap library (a JNI library no registry serves): what JpcapCaptor.processPacket
 * hands each captured packet to.
 */
package jpcap;

import jpcap.packet.Packet;

public interface PacketReceiver {

	void receivePacket(Packet packet);
}
