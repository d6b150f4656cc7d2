/*
 * These tests build raw IP packets byte by byte and feed them to HttpParser. They check the parsed
 * HTTP request or response, the ports and sequence number taken from the TCP header, and
 * isMmsRequest's matching of host, address and port. For an outgoing packet (OUTPUT) the source is
 * the local side; for an incoming one (INPUT) the source is the remote side. The cases are a POST
 * to the MMSC, a GET to it, an incoming response, an IPv6 packet with an extension header, a
 * non-TCP packet after a POST, and bytes that are not an IP packet.
 */
package com.garmerex.ipparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The MMS send control parses outgoing IPv4/TCP packets with HttpParser. */
public class HttpParserTest {

    /** An IPv4 packet (20-byte header) with a TCP header of 20 bytes and the given payload. */
    private static byte[] ipv4Tcp(byte[] src, byte[] dst, int srcPort, int dstPort, int seq, String payload) {
        byte[] data = payload.getBytes(StandardCharsets.US_ASCII);
        // The buffer holds 40 bytes of headers, 20 for IPv4 and 20 for TCP, followed by the
        // payload.
        ByteBuffer b = ByteBuffer.allocate(40 + data.length);
        // 0x45 means version 4 with a header length of 5 words (20 bytes). The total length covers
        // both headers and the payload, so a 4-byte payload gives 44.
        b.put((byte) 0x45).put((byte) 0).putShort((short) (40 + data.length));
        // These are a zero identification and fragment field, TTL 64, protocol 6 (TCP), a zero
        // checksum, then the 4-byte source and destination addresses.
        b.putInt(0).put((byte) 64).put((byte) 6).putShort((short) 0).put(src).put(dst);
        // Next come the source and destination ports, the sequence number and a zero
        // acknowledgement number.
        b.putShort((short) srcPort).putShort((short) dstPort).putInt(seq).putInt(0);
        // 0x5018 sets a data offset of 5 words (a 20-byte TCP header) and the flags ACK (0x10) and
        // PSH (0x08). Window 0xffff, a zero checksum and a zero urgent pointer follow.
        b.putShort((short) 0x5018).putShort((short) 0xffff).putInt(0);
        b.put(data);
        return b.array();
    }

    private static final byte[] LOCAL = {10, 1, 2, 3};
    private static final byte[] MMSC = {(byte) 192, 0, 2, 7};

    @Test
    public void parsesHttpRequestOutOfPacketAndMatchesMmsc() throws Exception {
        HttpParser parser = new HttpParser();
        parser.parseHttpRequest(ipv4Tcp(LOCAL, MMSC, 40123, 80, 0x1234,
                "POST http://mmsc.test/mms HTTP/1.1\r\nHost: mmsc.test\r\nContent-Type: application/vnd.wap.mms-message\r\n\r\nbody"),
                IpParser.OUTPUT);

        HttpRequest req = parser.getHttpRequest();
        assertEquals("POST", req.getMethod());
        assertEquals("http://mmsc.test/mms", req.getUrl());
        assertEquals("mmsc.test", req.getHeaderValue("Host"));
        assertEquals("application/vnd.wap.mms-message", req.getHeaderValue("Content-Type"));
        assertEquals(40123, parser.getLocalPort());
        assertEquals(80, parser.getRemotePort());
        assertEquals(0x1234, parser.getSeq());
        assertTrue(parser.isMmsRequest("mmsc.test", "192.0.2.7", 80));
        assertFalse(parser.isMmsRequest("mmsc.test", "192.0.2.8", 80));
        assertFalse(parser.isMmsRequest("other.test", "192.0.2.7", 80));
    }

    @Test
    public void getToMmscIsNoMmsSend() throws Exception {
        HttpParser parser = new HttpParser();
        parser.parseHttpRequest(ipv4Tcp(LOCAL, MMSC, 40124, 80, 1,
                "GET http://mmsc.test/mms HTTP/1.1\r\nHost: mmsc.test\r\n\r\n"), IpParser.OUTPUT);
        assertEquals("GET", parser.getHttpRequest().getMethod());
        // The GET goes to the same host, address and port as the POST case, yet it does not count
        // as an MMS send.
        assertFalse(parser.isMmsRequest("mmsc.test", "192.0.2.7", 80));
    }

    @Test
    public void incomingPacketSwapsLocalAndRemote() throws Exception {
        HttpParser parser = new HttpParser();
        // An incoming packet from the MMSC's port 80 to local port 40123.
        parser.parseHttpResponse(ipv4Tcp(MMSC, LOCAL, 80, 40123, 9,
                "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n"), IpParser.INPUT);
        // With INPUT the packet's source gives the remote port and address, and its destination
        // gives the local port.
        assertEquals(80, parser.getRemotePort());
        assertEquals(40123, parser.getLocalPort());
        assertEquals("192.0.2.7", parser.getRemoteIpAddress().getHostAddress());
        assertEquals("200", parser.getHttpResponse().getResposeCode());
        assertEquals("0", parser.getHttpResponse().getHeaderValue("Content-Length"));
    }

    @Test
    public void ipv6PostBehindHopByHopHeaderIsMmsSend() throws Exception {
        byte[] tcp = ipv4Tcp(LOCAL, MMSC, 40125, 80, 7,
                "POST http://mmsc.test/mms HTTP/1.1\r\nHost: mmsc.test\r\n\r\n");
        // The packet is a 40-byte IPv6 header, an 8-byte hop-by-hop header, then the TCP segment
        // without its 20-byte IPv4 header.
        ByteBuffer b = ByteBuffer.allocate(48 + tcp.length - 20);
        // 0x60000000 means version 6 with zero traffic class and flow label. The payload length
        // counts the 8-byte extension and the TCP segment. Next header 0 is hop-by-hop, and the
        // hop limit is 64.
        b.putInt(0x60000000).putShort((short) (8 + tcp.length - 20)).put((byte) 0).put((byte) 64);
        b.put(new byte[15]).put((byte) 1);                                  // ::1
        b.putInt(0x20010db8).putLong(0).putInt(7);                          // 2001:db8::7
        // The extension's next header is 6 (TCP), and length 0 means 8 bytes in all. Option type 1
        // with length 4 fills the remaining 4 bytes with zeros.
        b.put((byte) 6).put((byte) 0).put(new byte[]{1, 4, 0, 0, 0, 0});   // hop-by-hop, then TCP
        // Copying from offset 20 skips the IPv4 header and keeps the TCP header and payload.
        b.put(tcp, 20, tcp.length - 20);
        HttpParser parser = new HttpParser();
        parser.parseHttpRequest(b.array(), IpParser.OUTPUT);
        assertEquals(40125, parser.getLocalPort());
        // Matching here shows the parser stepped over the extension header to reach the TCP ports
        // and the POST.
        assertTrue(parser.isMmsRequest("mmsc.test", "2001:db8::7", 80));
    }

    @Test
    public void nonTcpPacketAfterMmsPostIsNoMmsSend() throws Exception {
        HttpParser parser = new HttpParser();
        parser.parseHttpRequest(ipv4Tcp(LOCAL, MMSC, 40126, 80, 3,
                "POST http://mmsc.test/mms HTTP/1.1\r\nHost: mmsc.test\r\n\r\n"), IpParser.OUTPUT);
        // Source port 0x0800 puts the bytes 08 00 where an ICMP type and code would be once the
        // protocol field is changed below.
        byte[] icmp = ipv4Tcp(LOCAL, MMSC, 0x0800, 0, 0, "");
        // Byte 9 of the IPv4 header is the protocol field; 1 means ICMP.
        icmp[9] = 1;                                                        // protocol ICMP
        parser.parseHttpRequest(icmp, IpParser.OUTPUT);
        // The match fails after this non-TCP packet, so isMmsRequest answers for the last packet
        // parsed, not for an earlier POST.
        assertFalse(parser.isMmsRequest("mmsc.test", "192.0.2.7", 80));
    }

    @Test(expected = Exception.class)
    public void rejectsNonIpData() throws Exception {
        // The first byte 0x15 has version nibble 1, which is neither 4 nor 6, and four bytes are
        // shorter than any IP header.
        new HttpParser().parseHttpRequest(new byte[]{0x15, 0, 0, 0}, IpParser.OUTPUT);
    }
}
