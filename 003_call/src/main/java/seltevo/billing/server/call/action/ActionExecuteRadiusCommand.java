/*
 * Sends a text command, optionally followed by a record id, as one UDP datagram to the host and
 * port in radius.location. It waits up to three seconds for a single reply and adds each line of
 * that reply as a "line" element under "response". A missing command, or a location that does not
 * split into exactly two parts at the colon, returns with an empty response.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.common.Utils;

public class ActionExecuteRadiusCommand extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		Element response = createElement(rootNode, "response");
		String command = getParameter("command");

		if (command == null || command.length() <= 0)
			return;
		if (getParameter("record_id") != null)
			command += " " + getParameter("record_id");

		// Falls back to a local address when the setting is absent; the value must split at ":"
		// into exactly a host and a port.
		String hostAndPort = moduleSetup.get("radius.location", "127.0.0.1:1855");

		StringTokenizer st = new StringTokenizer(hostAndPort, ":");

		if (st.countTokens() != 2)
			return;

		String host = st.nextToken();
		String port = st.nextToken();

		// radius.location is the remote RADIUS server address
		try (DatagramSocket socket = new DatagramSocket())
		{
			// connect fixes the peer, so send needs no address and receive accepts datagrams only
			// from that host and port; a port that does not parse becomes 0.
			socket.connect(InetAddress.getByName(host), Utils.parseInt(port, 0));
			DatagramPacket requestPack = new DatagramPacket(command.getBytes(), command.getBytes().length);

			socket.setSoTimeout(3000);

			socket.send(requestPack);

			// A reply longer than 10000 bytes is cut to that size by receive.
			byte[] buf = new byte[10000];

			DatagramPacket responsePack = new DatagramPacket(buf, buf.length);

			socket.receive(responsePack);

			byte[] result = new byte[responsePack.getLength()];

			System.arraycopy(buf, 0, result, 0, result.length);

			// Decoded with the platform default charset, the same charset getBytes used to encode
			// the command.
			StringTokenizer stLines = new StringTokenizer(new String(result), "\n");
			while (stLines.hasMoreTokens())
			{
				Element line = createElement(response, "line");
				line.setAttribute("text", stLines.nextToken());
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a receive timeout, is rethrown as a BGException that carries
			// only the message.
			ex.printStackTrace();
			throw new BGException(ex.getMessage());
		}
	}
}
