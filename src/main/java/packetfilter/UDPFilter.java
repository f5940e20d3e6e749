package packetfilter;

import jpcap.packet.Packet;
import jpcap.packet.UDPPacket;

public class UDPFilter extends PacketFilter {

	/**
	 * Decide se o pacote é do protocolo UDP.
	 * @param p Packet que se quer testar.
	 * @return Se o pacote corresponde ao filtro.
	 */
	@Override
	public boolean isFiltered(Packet p) {
		// This matches by the packet class jpcap created for the capture, so a packet of any other
		// class fails.
		return p instanceof UDPPacket;
	}

	/**
	 * @return UDP.
	 */
	public String getProtocolName() {
		return "UDP";
	}
}
