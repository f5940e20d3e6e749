package packetfilter;

import jpcap.packet.ICMPPacket;
import jpcap.packet.Packet;

public class ICMPFilter extends PacketFilter {

	/**
	 * Decide se o pacote é do protocolo ICMP.
	 * @param p Packet que se quer testar.
	 * @return Se o pacote corresponde ao filtro.
	 */
	@Override
	public boolean isFiltered(Packet p) {
		// This matches by the packet class jpcap created for the capture, so a packet of any other
		// class fails.
		return p instanceof ICMPPacket;
	}

	/**
	 * @return ICMP.
	 */
	public String getProtocolName() {
		return "ICMP";
	}
}
