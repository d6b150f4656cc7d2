/*
 * Wraps a private copy of a byte array as a Reader that maps each byte to one char, so packet
 * payloads can be read line by line. A single position moves forward through read, readln,
 * read(char[]) and skip. Reset sets it back to 0, and close drops the copy so that reads report -1
 * or null.
 */
package com.garmerex.ipparser;

import java.io.IOException;
import java.io.Reader;

/**
 * ByteArrayReader.java
 * <p/>
 * To read the net pcap data(writen by byte array)
 */
class ByteArrayReader extends Reader
{
    private byte[] data;
    private int bytesRead;
    private boolean ready = false;

    /**
     * Copies buf, so later writes to the caller's array do not show through.
     */
    ByteArrayReader(byte[] buf)
    {
        data = new byte[buf.length];
        if (data != null)
        {
            System.arraycopy(buf, 0, data, 0, buf.length);
            ready = true;
            bytesRead = 0;
        }
    }

    /**
     * Copies len bytes starting at offset; System.arraycopy throws IndexOutOfBoundsException if
     * that range runs past buf.
     */
    ByteArrayReader(byte[] buf, int offset, int len)
    {
        data = new byte[len];
        if (data != null)
        {
            System.arraycopy(buf, offset, data, 0, len);
            ready = true;
            bytesRead = 0;
        }
    }

    @Override
    public void close()
    {
        data = null;
        bytesRead = 0;
        ready = false;
    }

    public int read() throws IOException
    {
        if (ready)
        {
            // At the end of the data this throws instead of returning -1.
            if (bytesRead >= data.length)
            {
                throw new IOException("overflow: data length:" + data.length + " bytesRead:" + bytesRead);
            }
            return data[bytesRead++] & 0xff;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Returns the next line without its CR LF, lone CR or lone LF terminator, and moves past that
     * terminator; a maxLen of 0 or less means no limit. For "GET / HTTP/1.1" followed by CR LF, it
     * returns the request line and leaves bytesRead at 16. An empty line returns null just as the
     * end of the data does.
     */
    public String readln(int maxLen)
    {
        int maxReadLen = data.length - bytesRead;
        if (maxLen > 0 && maxReadLen > maxLen)
        {
            maxReadLen = maxLen;
        }
        if (ready)
        {
            StringBuffer sb = new StringBuffer();
            int i;
            for (i = bytesRead; i < bytesRead + maxReadLen; i++)
            {
                if (data[i] == 0x0d)
                {
                    if (i + 1 < data.length && data[i + 1] == 0x0a)
                    {
                        i++;
                    }
                    i++;
                    break;
                }
                else if (data[i] == 0x0a)
                {
                    i++;
                    break;
                }
                sb.append((char) data[i]);
            }
            bytesRead = i;
            if (sb.length() < 1)
            {
               return null;
            }
            return sb.toString();
        }
        return null;

    }

    /**
     * Returns 0 once all data is consumed, and -1 only after close.
     */
    public int read(char[] cbuf, int offset, int maxReadLen)
    {
        int maxCopiedLen = 0;

        if (ready)
        {
            if (bytesRead < data.length)
            {
                int maxReadable = data.length - bytesRead;

                if (maxReadable > maxReadLen)
                {
                    maxCopiedLen = maxReadLen;
                }
                else
                {
                    maxCopiedLen = maxReadable;
                }
                for (int j = 0; j < maxCopiedLen; j++)
                {
                    cbuf[offset + j] = (char) (data[bytesRead + j] & 0xff);
                }
                bytesRead += maxCopiedLen;
            }
        }
        else
        {
            maxCopiedLen = -1;
        }
        return maxCopiedLen;
    }

    @Override
    public boolean ready()
    {
        return ready;
    }

    public void reset()
    {
        bytesRead = 0;
    }

    /**
     * Never lands on or past the end: with 10 bytes and bytesRead 4, skip(5) works but skip(6)
     * throws.
     */
    @Override
    public long skip(long skipAheadlen) throws IllegalArgumentException
    {
        if (skipAheadlen < 0)
        {
            throw new IllegalArgumentException("argument n");
        }
        else if (bytesRead + skipAheadlen >= data.length)
        {
            throw new IllegalArgumentException("argument n too max");
        }
        bytesRead += skipAheadlen;
        return skipAheadlen;
    }

    @Override
    public void mark(int readAheadLimit)
    {
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }
}
