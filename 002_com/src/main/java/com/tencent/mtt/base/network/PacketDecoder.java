/*
 * Reads length-prefixed packets from an input stream. Each packet starts with a big-endian length,
 * 2 bytes unsigned or 4 bytes signed, that counts the prefix itself. Packets whose length the
 * handler accepts are read in full and passed to it. All others are skipped, so the stream stays
 * aligned on the next prefix. setInput must be called before readPacket does anything.
 */
package com.tencent.mtt.base.network;

import com.tencent.common.utils.ByteUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PacketDecoder
{
    private InputStream input = null;
    private DataInputStream dataInput = null;
    private PacketHandler listener = null;
    // size in bytes of the length prefix, 2 or 4
    private int headerSize = 2;
    // when set, the length prefix is kept at the start of the packet body
    private boolean headerInBody = false;
    
    /**
     * Values of 0 or less keep the default of 2. A value other than 2 or 4 leaves len at 0 in
     * readPacket, so an accepted packet then fails the length check.
     */
    public PacketDecoder(int headerLength)
    {
        if(headerLength > 0)
            headerSize = headerLength;
    }
    
    /**
     * Example with headerSize 2 and a prefix of 10: 8 body bytes are read. With headerInBody the
     * result is a 10-byte array whose first 2 bytes are rebuilt from len and whose last 8 bytes
     * are the body.
     */
    public void readPacket() throws IOException
    {
        if(dataInput != null)
        {
            int len = 0;
            byte[] body = null;

            if(headerSize == 2)
                len = dataInput.readUnsignedShort();
            else if(headerSize == 4)
                len = dataInput.readInt();
            
            if ((listener != null) && (listener.acceptLength(len)))
            {
                // A prefix shorter than itself would give a negative body size.
                if(len < headerSize)
                    throw new IOException("invalid packet length: " + len);

                if(headerInBody)
                {
                    body = new byte[len];
                    dataInput.readFully(body, headerSize, len-headerSize);
                    byte[] header = new byte[headerSize];
                    if(headerSize == 2)
                        ByteUtils.Word2Byte(header,0,(short)len);
                    else if(headerSize == 4)
                        ByteUtils.DWord2Byte(header,0,len);

                    System.arraycopy(header, 0, body, 0, headerSize);
                }
                else
                {
                    body = new byte[len - headerSize];
                    dataInput.readFully(body, 0, len-headerSize);
                }

                if (listener != null)
                {
                    // Handler exceptions are swallowed so one bad packet does not end the read
                    // loop.
                    try
                    {
                        listener.onPacket(new Packet(body));
                    } catch (Throwable e)
                    {

                    }
                }

            }
            else if (len > headerSize)
            {
                // skipBytes may return 0, so a single readByte forces progress, and it throws
                // EOFException at end of stream.
                int remaining = len - headerSize;
                while (remaining > 0)
                {
                    int n = dataInput.skipBytes(remaining);
                    if (n <= 0)
                    {
                        dataInput.readByte();
                        n = 1;
                    }
                    remaining -= n;
                }
            }

        }

    }
    
    public void setListener(PacketHandler h)
    {
        listener = h;
    }
    public void setInput(InputStream i)
    {
        input = i;
        dataInput = new DataInputStream(input);
    }
    
    public void setHeaderInBody(boolean b)
    {
        headerInBody = b;
    }



}
