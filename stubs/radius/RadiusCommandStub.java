// Stand-in for the command port of the RADIUS server (which commands the NAS devices and is not part of this
// code): a plain UDP server that prints each command datagram it gets and answers it with text lines telling
// what it received. Run: java stubs/radius/RadiusCommandStub.java [port, default 1855]
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

public class RadiusCommandStub
{
    public static void main( String[] args )
        throws Exception
    {
        try( DatagramSocket socket = new DatagramSocket( args.length > 0 ? Integer.parseInt( args[0] ) : 1855 ) )
        {
            System.out.println( "RADIUS command stand-in on UDP port " + socket.getLocalPort() );
            byte[] buf = new byte[10000];
            while( true )
            {
                DatagramPacket packet = new DatagramPacket( buf, buf.length );
                socket.receive( packet );
                String command = new String( packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8 );
                System.out.println( LocalDateTime.now() + " " + packet.getSocketAddress() + ": " + command );
                byte[] reply = ("command received: " + command + "\nfrom: " + packet.getSocketAddress() + "\nlength: " + packet.getLength()
                                + " bytes\nno NAS commanded (stand-in)\n").getBytes( StandardCharsets.UTF_8 );
                socket.send( new DatagramPacket( reply, reply.length, packet.getSocketAddress() ) );
            }
        }
    }
}
