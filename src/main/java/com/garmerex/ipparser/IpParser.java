package com.garmerex.ipparser;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Parse the IP packet datas and put the IP header fields in to members. Apart
 * from standard IPV4 parsing, also support IPV6 and TCP/UDP transparent.<br>
 */

public class IpParser
{
    static final String TAG = "IpParser";
    static final int IPPROTO_TCP = 6;
    static final int NEXTHDR_HOP = 0;
    static final int NEXTHDR_TCP = 6;
    static final int NEXTHDR_UDP = 17;
    static final int NEXTHDR_ROUTING = 43;
    static final int NEXTHDR_FRAGMENT = 44;
    static final int NEXTHDR_DEST = 60;
    static final int NEXTHDR_AUTH = 51;
    static final int NEXTHDR_NONE = 59;

    static final int IP4_ADDR_SIZE = 4;
    static final int IP6_ADDR_SIZE = 16;
    static final int IPPROTO_UDP = 17;
    static final int IPV4_VERSION = 4;
    static final int IPV6_VERSION = 6;

    public static final int OUTPUT = 0; // from local to remote
    public static final int INPUT = 1; // vice versa

    //for ipv4 and ipv6
    private int version;
    private InetAddress localIpAddr;
    private InetAddress remoteIpAddr;
    private int localPort;
    private int remotePort;

    //for tcp
    private int seq;
    private int ack_seq;

    private int networkHeaderLen;
    private int transparentHeaderLen; //such as tcp/udp transparent header
    private int appDataOffset;
    private int appDataLen; //such as tc/udp data
    private int protocol;
    private int totalLen;
    private int dir;


    public InetAddress getRemoteIpAddress()
    {
        return remoteIpAddr;
    }

    public InetAddress getLocalIpAddress()
    {
        return localIpAddr;
    }

    public int getRemotePort()
    {
        return remotePort;
    }

    public int getLocalPort()
    {
        return localPort;
    }

    public int getSeq()
    {
        return seq;
    }

    public int getAck_seq()
    {
        return ack_seq;
    }

    private int ipv6_exthdr_len(byte[] ipData, int offset)
    {
        byte nexthdr;
        byte hdlen = 0;

        if (ipData == null)
        {
            return -1;
        }

        int totalLen = 0;
        if (offset < 0 || offset + 1 >= ipData.length)
        {
            return -1;
        }
        nexthdr = (byte) protocol;
        hdlen = ipData[offset + 1];

        while (ipv6_ext_hdr(nexthdr))
        {
            if (nexthdr == NEXTHDR_NONE)
                return -1;
            int hdrLen;
            if (nexthdr == NEXTHDR_FRAGMENT)
            {
                if (((byte) Utils.bytesToInt(ipData, totalLen + offset + 2, 2) & ~7) > 0)
                    break;
                hdrLen = 8;
            }
            else if (nexthdr == NEXTHDR_AUTH)
            {
                hdlen += 2;
                hdrLen = (byte) (hdlen << 2 & 0xff);
            }
            else
            {
                hdrLen = getOptHeaderLen(hdlen);
            }

            if (hdrLen <= 0)
            {
                return -1;
            }
            nexthdr = ipData[ offset + totalLen];
            totalLen += hdrLen;
            if (offset + totalLen + 1 >= ipData.length)
            {
                return -1;
            }

            hdlen = ipData[offset + totalLen + 1];
        }
        protocol = nexthdr;
        return totalLen;
    }

    private void parseIp4Header(byte[] ipData)
    {
        // tos 8 bits
        byte tos = ipData[1];
        // totalLen 16 bits. It is the IP header length plus the data length.
        // Do not include the link layer header.
        int ipPayloadLen = Utils.bytesToInt(ipData, 2, 2);

        // id 16 bits, ip fragment identification value
        int id = Utils.bytesToInt(ipData, 4, 2);

        // Fragment offset 16 bits, fragment offset field, measured in units of
        // eight-byte blocks (64 bits)
        int ipFragOff = Utils.bytesToInt(ipData, 6, 2);

        // Time-To-Live 8bits
        byte ttl = ipData[8];

        // transport level protocol 8bits: 6: tcp or 17:udp
        protocol = ipData[9];

        // check sum of header only 16 bits
        int checkSum = Utils.bytesToInt(ipData, 10, 2);

        // source and destination ip addresses 32 bits each
        byte[] destAddr = new byte[IP4_ADDR_SIZE];

        if (dir == OUTPUT)
        {
            try
            {
                System.arraycopy(ipData, 12, destAddr, 0, IP4_ADDR_SIZE);
                localIpAddr = InetAddress.getByAddress(destAddr);
                System.arraycopy(ipData, 16, destAddr, 0, IP4_ADDR_SIZE);
                remoteIpAddr = InetAddress.getByAddress(destAddr);
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                System.arraycopy(ipData, 12, destAddr, 0, IP4_ADDR_SIZE);
                remoteIpAddr = InetAddress.getByAddress(destAddr);
                System.arraycopy(ipData, 16, destAddr, 0, IP4_ADDR_SIZE);
                localIpAddr = InetAddress.getByAddress(destAddr);
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "parseIp4Header tos:" + Long.toHexString(tos) + " ipPayloadLen:" + Integer.toHexString(ipPayloadLen)
                + " id:" + Integer.toHexString(id) + " ipFragOff:" + Integer.toHexString(ipFragOff) + " ttl:" +
                Integer.toHexString(ttl) + " protocol:" + protocol + " checkSum:" + Integer.toHexString(checkSum)
                +" localAddr:"+localIpAddr+" remoteAddr:"+remoteIpAddr);
    }

    private void parseUdpHeader(byte[] ipData, int offset)
    {
        // UDP(T) parse
        // local port 16 bits
        if (dir == OUTPUT)
        {
            localPort = Utils.bytesToInt(ipData, offset, 2);
            remotePort = Utils.bytesToInt(ipData, offset + 2, 2);
        }
        else
        {
            remotePort = Utils.bytesToInt(ipData, offset, 2);
            localPort = Utils.bytesToInt(ipData, offset + 2, 2);
        }

        // checksum
        int checkSum = Utils.bytesToInt(ipData, offset + 4, 2);

        // udp length
        int len = Utils.bytesToInt(ipData, offset + 6, 2);

        Log.d(TAG, "parseUdpHeader localPort:" + localPort + " remotePort:" + remotePort + " checkSum:" + Integer.toHexString(checkSum) +
                " len:" + Integer.toHexString(len));

        transparentHeaderLen = 8;
    }

    private void parseTcpHeader(byte[] ipData, int offset)
    {
        // TCP data start position = Ip header field + tcphdLen field
        // find the tcp data area
        // local port 16 bits and remote port 16 bits.

        if (dir == OUTPUT)
        {
            localPort = Utils.bytesToInt(ipData, offset, 2);
            remotePort = Utils.bytesToInt(ipData, offset + 2, 2);
        }
        else
        {
            remotePort = Utils.bytesToInt(ipData, offset, 2);
            localPort = Utils.bytesToInt(ipData, offset + 2, 2);
        }

        // sequence number 32 bits.
        seq = Utils.bytesToInt(ipData, offset + 4, 4);

        // ack sequence number
        ack_seq = Utils.bytesToInt(ipData, offset + 8, 4);

        // header length 4 bits + reserved bits
        // contains fields: URG,SYN,ACK,PSH,FIN,etc
        int tcpHdrLenAndFlags = Utils.bytesToInt(ipData, offset + 12, 2);

        transparentHeaderLen = ((tcpHdrLenAndFlags & 0xf000) >> 12) * 4;

        // 16 bits size of the receive window
        // checksum
        // and urgetn pointer 16 bits
        int window = Utils.bytesToInt(ipData, offset + 14, 2);
        int checkSum = Utils.bytesToInt(ipData, offset + 16, 2);
        int urg_ptr = Utils.bytesToInt(ipData, offset + 18, 2);

        Log.d(TAG, "parseTcpHeader seq:" + Integer.toHexString(seq) + " ack_seq:" + Integer.toHexString(ack_seq) + " flags:" + Integer.toHexString(tcpHdrLenAndFlags) +
                " window:" + Integer.toHexString(window) +
                " checkSum:" + Integer.toHexString(checkSum) + " urg_ptr:" + Integer.toHexString(urg_ptr));
    }

    /**
     * @return Application data offset(After parsing the network head and network transparent here).
     */
    public int getAppDataOffset()
    {
        return appDataOffset;
    }

    /**
     * Get the preset network data and parse it according to it s network protocol(TCP/UDP)
     * @param ipData network IP packet data
     * @param direction the data direction
     */
    public void parseNonApplicationData(byte[] ipData, int direction) throws Exception
    {
        if (ipData == null || ipData.length < 1)
        {
            throw new Exception("ipData null or no data");
        }
        if (direction != OUTPUT && direction != INPUT)
        {
            throw new IllegalArgumentException("Invalid direction, must be OUTPUT or INPUT");
        }

        dir = direction;
        totalLen = ipData.length;

        // version 4 bits
        version = (ipData[0] & 0xf0) >> 4;
        switch (version)
        {
            case IPV6_VERSION:
                parseIp6Header(ipData);
                break;
            case IPV4_VERSION:
                // ip header length 4 bits
                networkHeaderLen = (ipData[0] & 0xf) << 2;
                parseIp4Header(ipData);
                break;
            default:
                throw new Exception("Invalid IP version:" + version);
        }

        switch (protocol)
        {
            case IPPROTO_TCP:
                parseTcpHeader(ipData, networkHeaderLen);
                break;
            case IPPROTO_UDP:
                parseUdpHeader(ipData, networkHeaderLen);
                break;
            default:
                Log.d(TAG, "Not support protocol:" + protocol);
                appDataOffset = 0;
                setAppDataLen(0);
                return;
        }

        appDataOffset = networkHeaderLen + transparentHeaderLen;

        setAppDataLen(totalLen - appDataOffset);
    }

    void parseIp6Header(byte[] ipData)
    {
        //version 4bits, traffic class 2 bytes, flow label 20bits
        int ip6_un1_flow = Utils.bytesToInt(ipData, 0, 4);
        Log.d(TAG, "parseIp6Header ip6_un1_flow:" + ip6_un1_flow);
        //payload(body) length 2 bytes
        int ip6_un1_plen = Utils.bytesToInt(ipData, 4, 2);
        //the next header(similar to ipv4 protocol) 1 byte
        protocol = ipData[6];
        Log.d(TAG, "parseIp6Header protocol:" + protocol);
        //hup limit 1 byte
        byte ip6_un1_hlim = ipData[7];
        Log.d(TAG, "parseIp6Header ip6_un1_hlim:" + ip6_un1_hlim);

        byte[] destAddr = new byte[IP6_ADDR_SIZE];
        if (dir == OUTPUT)
        {
            try
            {
                System.arraycopy(ipData, 8, destAddr, 0, IP6_ADDR_SIZE);
                localIpAddr = InetAddress.getByAddress(destAddr);
                System.arraycopy(ipData, 24, destAddr, 0, IP6_ADDR_SIZE);
                remoteIpAddr = InetAddress.getByAddress(destAddr);
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                System.arraycopy(ipData, 8, destAddr, 0, IP6_ADDR_SIZE);
                remoteIpAddr = InetAddress.getByAddress(destAddr);
                System.arraycopy(ipData, 24, destAddr, 0, IP6_ADDR_SIZE);
                localIpAddr = InetAddress.getByAddress(destAddr);
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "parseIp6Header ip6_un1_flow:" + Integer.toHexString(ip6_un1_flow) + " ip6_un1_plen:" + Integer.toHexString(ip6_un1_plen) +
                " protocol:" + protocol + " ip6_un1_hlim:" + Integer.toHexString(ip6_un1_hlim)
                +"localIpAddr:"+localIpAddr+" remoteIpAddr:"+remoteIpAddr);

        //fixed ipv6 header is 40 bytes
        networkHeaderLen = 40;

        if (ipv6_ext_hdr((byte) protocol))
        {
            networkHeaderLen += ipv6_exthdr_len(ipData, networkHeaderLen);
        }
    }

    /**
     * @return The data length besides the basic IP header and transparent header(TCP/UPD). 0 if no data.
     */
    public int getAppDataLen()
    {
        return appDataLen;
    }

    private void setAppDataLen(int applicationDataLen)
    {
        if (applicationDataLen < 0)
            appDataLen = 0;
        else
            appDataLen = applicationDataLen;
    }

    private byte getOptHeaderLen(byte hlen)
    {
        return (byte) ((hlen + 1) << 3 & 0xff);
    }

    private boolean ipv6_ext_hdr(byte nexthdr)
    {
        /*
         * find out if nexthdr is a well known extension header or a protocol
		 */

        return (nexthdr == NEXTHDR_HOP) || (nexthdr == NEXTHDR_ROUTING) ||
                (nexthdr == NEXTHDR_FRAGMENT) || (nexthdr == NEXTHDR_AUTH) ||
                (nexthdr == NEXTHDR_NONE) || ( nexthdr == NEXTHDR_DEST);
    }

}
