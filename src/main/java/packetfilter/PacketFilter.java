package packetfilter;

import jpcap.packet.Packet;

/**
 * PacketMain files a packet under the first filter whose isFiltered is true, and under OTHER if
 * none is.
 */
public abstract class PacketFilter {

	/**
	 * Decide se o filtro se aplica ao pacote.
	 * @param p Packet que se quer testar.
	 * @return Se o pacote corresponde ao filtro.
	 */
	public abstract boolean isFiltered(Packet p);
}
