/*
 * Stand-in for the Jpcap library (a JNI library no registry serves): a captured packet that
 * carries TCP.
 */
package jpcap.packet;

public class TCPPacket extends Packet {
}
