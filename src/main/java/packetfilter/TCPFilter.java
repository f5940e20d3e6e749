package packetfilter;

import jpcap.packet.Packet;
import jpcap.packet.TCPPacket;

public class TCPFilter extends PacketFilter {

	/**
	 * Decide se o pacote é do protocolo TCP.
	 * @param p Packet que se quer testar.
	 * @return Se o pacote corresponde ao filtro.
	 */
	@Override
	public boolean isFiltered(Packet p) {
		// This matches by the packet class jpcap created for the capture, so a packet of any other
		// class fails.
		return p instanceof TCPPacket;
	}

	/**
	 * @return TCP.
	 */
	public String getProtocolName() {
		return "TCP";
	}
}
