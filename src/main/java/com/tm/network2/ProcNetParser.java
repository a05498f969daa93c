/*
 * Reads the kernel socket tables under /proc/net and turns each line into a ConnectionInfo, with
 * helpers that render addresses, ports and TCP state numbers as text. readConnections builds the
 * path from the protocol name and hands it to parseConnections, which splits each line on
 * whitespace and decodes the hex address, port, state and queue fields through splitAddress and
 * the hexTo converters. Stored addresses keep the byte order those converters produce, which the
 * string helpers expect.
 */
package com.tm.network2;

import com.zalrerix.monitoring.CoreMediator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public final class ProcNetParser {

	/**
	 * Zero or negative values print as "*", so an unbound port 0 shows as a wildcard.
	 */
	public final static String formatIntOrWildcard(int i) {
		return i <= 0 ? "*" : String.valueOf(i); //$NON-NLS-1$
	}

	/**
	 * Any length other than 4 or 16 yields an empty string.
	 */
	public final static String ipAddressToString(byte[] ip) {
		StringBuilder sb = new StringBuilder();

		if (ip.length == 4) {
			sb.append(ipv4ToString(ip));
		} else if (ip.length == 16) {
			sb.append(ipv6ToString(ip));
		}

		return sb.toString();
	}

	/**
	 * Any exception, from an unreadable file or a malformed field, is logged and ends parsing,
	 * returning the connections collected so far.
	 */
	private final static List parseConnections(File procFile, String protocol) {
		List connections = new ArrayList();
		try {
			final BufferedReader reader = new BufferedReader(new FileReader(procFile));

			String line = reader.readLine(); // discard header line

			line = reader.readLine();

			String[] connLine = null;
			ConnectionInfo connection;
			while (line != null) {
				line = line.trim();
				connection = new ConnectionInfo();
				connection.protocol = protocol;

				connLine = line.split("\\s+"); //$NON-NLS-1$
				// Lines with eight or fewer fields are still added, but with zero values and null
				// addresses.
				if (connLine.length > 7) {
					String[] sides = splitAddress(connLine[4]);
					connection.txQueue = Integer.parseInt(sides[0], 16);
					connection.rxQueue = Integer.parseInt(sides[1], 16);

					sides = splitAddress(connLine[1]);
					// More than eight hex digits means an IPv6 address, whose part must then hold
					// at least 32 digits.
					if (sides[0].length() > 8) {
						connection.localAddress = hexToIpv6Bytes(sides[0]);
					} else {
						connection.localAddress = hexToIpv4Bytes(sides[0]);
					}
					if ((sides[1] != null) && (sides[1].length() > 0)) {
						connection.localPort = Integer.parseInt(sides[1], 16);
					}

					sides = splitAddress(connLine[2]);
					if (sides[0].length() > 8) {
						connection.remoteAddress = hexToIpv6Bytes(sides[0]);
					} else {
						connection.remoteAddress = hexToIpv4Bytes(sides[0]);
					}
					if ((sides[1] != null) && (sides[1].length() > 0)) {
						connection.remotePort = Integer.parseInt(sides[1], 16);
					}

					sides = splitAddress(connLine[3]);
					connection.state = Integer.parseInt(sides[0], 16);

					sides = splitAddress(connLine[7]);
					// This field is decimal, unlike the hexadecimal fields above.
					connection.uid = Integer.parseInt(sides[0]);
				}

				connection.timestamp = System.currentTimeMillis();
				connections.add(connection);
				line = reader.readLine();
			}

			reader.close();
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
		return connections;
	}

	public final static List readConnections(String protocol) {
		// The name is lowercased only for the path, so "TCP6" reads /proc/net/tcp6 while each
		// record keeps "TCP6".
		final String procFilename = "/proc/net/" + protocol.toLowerCase(); //$NON-NLS-1$
		final File procFile = new File(procFilename);
		return parseConnections(procFile, protocol);
	}

	public final static String stateName(int stateNo) {
		String state;

		switch (stateNo) {
		case 1:
			state = "ESTABLISHED"; //$NON-NLS-1$
			break;
		case 2:
			state = "SYN_SENT"; //$NON-NLS-1$
			break;
		case 3:
			state = "SYN_RECV"; //$NON-NLS-1$
			break;
		case 4:
			state = "FIN_WAIT1"; //$NON-NLS-1$
			break;
		case 5:
			state = "FIN_WAIT2"; //$NON-NLS-1$
			break;
		case 6:
			state = "TIME_WAIT"; //$NON-NLS-1$
			break;
		case 7:
			state = "CLOSE"; //$NON-NLS-1$
			break;
		case 8:
			state = "CLOSE_WAIT"; //$NON-NLS-1$
			break;
		case 9:
			state = "LAST_ACK"; //$NON-NLS-1$
			break;
		case 10:
			state = "LISTEN"; //$NON-NLS-1$
			break;
		case 11:
			state = "CLOSING"; //$NON-NLS-1$
			break;
		default:
			state = "UNKNOWN"; //$NON-NLS-1$
			break;
		}

		return state;
	}

	private final static String ipv6ToString(byte[] ip) {
		final StringBuilder sb = new StringBuilder();

		// Bytes 8 and 9 both 0xFF mark an IPv4-mapped address in the layout hexToIpv6Bytes
		// produces; its last four bytes are then reversed, so hex 0000000000000000FFFF00000100007F
		// prints as ::ffff:127.0.0.1.
		boolean shortIpv4 = ((ip.length == 4) ? true : ((ip.length == 16) && (((ip[8] & 0xFF) == 0xFF) && ((ip[9] & 0xFF) == 0xFF))));

		if (shortIpv4) {
			sb.append("::ffff:"); //$NON-NLS-1$

			final byte[] ipv4 = new byte[4];
			ipv4[3] = ip[12];
			ipv4[2] = ip[13];
			ipv4[1] = ip[14];
			ipv4[0] = ip[15];
			sb.append(ipv4ToString(ipv4));
		} else {
			for (int i = 0; i < 8; i++) {
				// Each byte pair forms one 16-bit group, printed in hex without leading zeros or
				// :: compression.
				final int w = ((ip[(i * 2)] << 8) & 0xFF00) | (ip[(i * 2) + 1] & 0xFF);
				sb.append(Integer.toHexString(w));
				sb.append(":"); //$NON-NLS-1$
			}
			sb.setLength(sb.length() - 1);
		}

		return sb.toString();
	}

	private final static byte[] hexToIpv6Bytes(String ipPortHex) {
		byte[] ip = new byte[16];

		for (int i = 0; i < ip.length; i++) {
			final String s = ipPortHex.substring(i * 2, (i * 2) + 2);
			ip[i] = (byte) (Integer.parseInt(s, 16) & 0xFF);
		}

		return ip;
	}

	private final static String ipv4ToString(byte[] ip) {
		final StringBuilder sb = new StringBuilder();

		// Each byte is widened with its sign, so masking with 0xFF restores 0 to 255, turning -64
		// into 192.
		for (int i : ip) {
			sb.append(i & 0xFF).append("."); //$NON-NLS-1$
		}
		sb.setLength(sb.length() - 1);

		return sb.toString();
	}

	/**
	 * Reverses the order of the four hex byte pairs, so 0100007F becomes 127, 0, 0, 1; fewer than
	 * eight digits throws.
	 */
	private final static byte[] hexToIpv4Bytes(String ipPortHex) {
		byte[] ip = new byte[4];

		for (int i = 0; i < ip.length; i++) {
			final String s = ipPortHex.substring(i * 2, (i * 2) + 2);
			ip[ip.length - (i + 1)] = (byte) (Integer.parseInt(s, 16) & 0xFF);
		}

		return ip;
	}

	private final static String[] splitAddress(String addressString) {
		String[] connAddress;
		final int posPort = addressString.indexOf(":"); //$NON-NLS-1$
		// Without a colon the result has a single element, so index 1 exists only when a port part
		// was present.
		if (posPort >= 0) {
			connAddress = new String[2];
			connAddress[0] = addressString.substring(0, posPort);
			connAddress[1] = addressString.substring(posPort + 1);
		} else {
			connAddress = new String[] { addressString };
		}

		return connAddress;
	}
}
