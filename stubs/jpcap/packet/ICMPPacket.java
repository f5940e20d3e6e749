/*
 * Stand-in for the Jpcap library (a JNI library no registry serves): a captured packet that
 * carries ICMPv4.
 */
package jpcap.packet;

public class ICMPPacket extends Packet {
}
