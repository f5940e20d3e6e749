/*
 * Stand-in for the Jpcap library (a JNI library no registry serves): a captured packet that
 * carries UDP.
 */
package jpcap.packet;

public class UDPPacket extends Packet {
}
