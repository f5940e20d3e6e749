package core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jpcap.JpcapCaptor;
import jpcap.NetworkInterface;
import jpcap.PacketReceiver;
import jpcap.packet.Packet;

import packetfilter.ICMPFilter;
import packetfilter.PacketFilter;
import packetfilter.TCPFilter;
import packetfilter.UDPFilter;

/**
 * Intercepta todos os pacotes na Rede e guarda-os numa estrutura de listas.
 * Posteriormente fornece a informação estatística relativa a estes,
 * que é usada para "tocar o instrumento" consoante a informação fornecida.
 */
public class PacketMain {

	// Divisão dos pacotes, conforme o protocolo, é feita de acordo com os seguintes "enums"
	/**
	 * Each constant indexes ps, the counters and the date arrays. TCP to ICMP must follow the
	 * order the filters are added, and OTHER is the slot after the last filter.
	 */
	public static final int TCP = 0;
	public static final int UDP = 1;
	public static final int ICMP = 2;
	public static final int OTHER = 3;

	// Estrutura que armazena todos os pacotes.
	// Cada elemento desta tem uma lista com os pacotes de um certo protocolo.
	private List<List<Packet>> ps;

	// Utilizados para se poder fazer um cálculo estatístico sobre a informção acumulada.
	// A única coisa essencial que é necessário guardar são as somas.
	/**
	 * These are running totals per protocol, kept in step with ps: every add and every eviction
	 * adjusts both of them.
	 */
	private long[] sizeOfPackets;
	private long[] numberOfPackets;

	// Quais os filtros a ser aplicados a cada protocolo.
	// Nota: O último elemento tem sempre o OTHER.
	private List<PacketFilter> filters = new ArrayList<PacketFilter>();

	// Tamanho máximo de pacotes que são guardados em memória, para cada protocolo.
	// Necessário, pois dado que a informação do numberOfPackets e sizeOfPackets é incremental,
	// Não havia outra forma de saber que havia pacotes que tinham de "sair" da envolvente do cálculos.
	private static final int MAX_SIZE = 2000;

	// guarda as datas do primeiro e último pacote guardado de cada protocolo
	private Date[] first, last;

	// Thread de sniffing aberta pelo último start, terminada por stop.
	private Thread sniffer;

	// PacketReceiver que é chamado quando há pacotes.
	private PacketReceiver handler = new PacketReceiver() {

		@Override
		public void receivePacket(Packet packet) {
			// This stays -1 when no filter matches. The first matching filter wins, so filter
			// order decides overlaps.
			int index = -1;

			// ver em que lista colocar o objecto recebido
			for (int i = 0; i < filters.size(); i++) {
				if (filters.get(i).isFiltered(packet)) {
					index = i;
					break;
				}
			}
			if (index == -1) { // caso seja OTHER
				index = sizeOfPackets.length-1;
			}

			// remover pacotes se o tamanho já tiver sido excedido
			while (ps.get(index).size() > MAX_SIZE) {
				// Oldest packets are evicted before the add, so a full list settles at MAX_SIZE +
				// 1 packets and the totals cover exactly the packets held.
				sizeOfPackets[index] -= ps.get(index).remove(0).len;
				numberOfPackets[index]--;
			}

			// inserir pacote
			ps.get(index).add(packet);

			// actualizar os valores para cálculo
			sizeOfPackets[index] += packet.len;
			numberOfPackets[index]++;

			// actualizar datas
			Packet fp = ps.get(index).get(0);
			// This is the capture time in milliseconds: sec 10 and usec 2500 give 10002. first is
			// the oldest packet still kept, so it moves forward as packets are evicted.
			first[index] = new Date(fp.sec*1000 + fp.usec / 1000);
			last [index] = new Date(packet.sec*1000 + packet.usec / 1000);
		}
	};

	/**
	 * Construtor.
	 */
	public PacketMain(){

		// Inicialização de todas as listas que serão utilizadas.
		ps 			 = new ArrayList<List<Packet>>();

		ps.add(new ArrayList<Packet>());     // construção do TCP
		ps.add(new ArrayList<Packet>());     // construção do UDP
		ps.add(new ArrayList<Packet>());     // construção do ICMP
		ps.add(new ArrayList<Packet>());     // construção do OTHER

		// Se mais filtros vierem a ser definidos devem ser adicionados aqui.
		filters.add(new TCPFilter());
		filters.add(new UDPFilter());
		filters.add(new ICMPFilter());

		// ATENÇÃO: a iniciação destas variáveis tem de ser coerente com a construções dos ArrayList
		// There is one slot per filter plus one for OTHER, matching the four lists above.
		sizeOfPackets = new long[filters.size()+1];
		numberOfPackets = new long[filters.size()+1];
		first = new Date[filters.size()+1];
		last = new Date[filters.size()+1];
	}

	/**
	 * Indica o tamanho médio dos pacotes.
	 * @param type Indica de que tipo serão os pacotes onde se quer obter a informação.
	 * @return Indica o tamanho médio dos pacotes, limitado entre 1 e 20000.
	 */
	public double getAveragePacketSize(int type) {

		// para evitar null's constantes!
		long secondL;
		// Before any packet of this type arrives, 0 makes sec the whole time since the epoch, so
		// the result is clamped to 1.
		if(last[type] == null) {
			secondL = 0L;
		} else {
			secondL = last[type].getTime();
		}

		// Segundos passados desde o último pacote recebido
		double sec = (System.currentTimeMillis() - secondL) / 1000D;
		// The mean size is scaled down by the time since the last packet: 150000 bytes over 100
		// packets, 3 s ago, give 1500 / 150 = 10.
		double value = (double)sizeOfPackets[type] / numberOfPackets[type] / (sec * 50D);

		// Verifica se existem erros no cálculo.
		if (Double.isNaN(value) || Double.isInfinite(value) || value <= 0) {
			value = 1D;
		}
		if (value > 20000D) {
			value = 20000D;
		}
		return value;
	}

	/**
	 * Da vida à Thread de sniffing.
	 * @param device Indica o interface onde se quer efectuar o sniffing.
	 * @throws IOException Se o interface não puder ser aberto.
	 */
	public void start(final NetworkInterface device) throws IOException {

		// This captures up to 1514 bytes per packet, in promiscuous mode, with a 50 ms read
		// timeout.
		final JpcapCaptor jpcap1=JpcapCaptor.openDevice(device, 1514, true, 50);

		// nova thread, para não bloquear a thread principal
		sniffer = new Thread(new Runnable() {

			@Override
			public void run() {
				// The loop runs until stop interrupts this thread, and handler runs on this thread.
				// The device is closed here, once no packet is being read.
				while(!Thread.currentThread().isInterrupted())
				jpcap1.processPacket(1, handler);
				jpcap1.close();
			}
		});
		sniffer.start();
	}

	/**
	 * Termina a Thread de sniffing aberta por start, caso exista, e espera que o interface seja fechado.
	 */
	public void stop() {
		if (sniffer == null) {
			return;
		}
		sniffer.interrupt();
		try {
			sniffer.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		sniffer = null;
	}

	/**
	 * Indica o número de pacotes por segundo.
	 * @param type Indica de que tipo serão os pacotes onde se quer obter a informação.
	 * @return Indica o número de pacotes por segundo, limitado entre 1 e 20000.
	 */
	public double getNumberOfPacketsPerSecond(int type) {

		// para evitar null's constantes!
		long secondL;
		if(last[type] == null) {
			secondL = 0L;
		} else {
			secondL = last[type].getTime();
		}

		// Segundos passados desde o último pacote recebido
		double sec = (System.currentTimeMillis() - secondL) / 1000D;
		// For example, 2001 packets counted and the last one seen 2 s ago give 2001 / 2 / 200,
		// about 5.
		double value = numberOfPackets[type] / sec / 200D;

		// Verifica se existem erros no cálculo.
		if (Double.isInfinite(value) || Double.isNaN(value) || value <= 0) {
			value = 1D;
		}
		if (value > 20000D) {
			value = 20000D;
		}
		return value;
	}
}
