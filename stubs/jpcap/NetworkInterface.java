/*
 * Stand-in for the Jpcap library (a JNI library no registry serves): a capture interface of this
 * machine, as JpcapCaptor.getDeviceList finds it through pcap4j.
 */
package jpcap;

public class NetworkInterface {

	/** The interface's name, as libpcap gives it (for example "lo"). */
	public final String name;

	/** libpcap's description of the interface, or null when it has none. */
	public final String description;

	NetworkInterface(String name, String description) {
		this.name = name;
		this.description = description;
	}
}
