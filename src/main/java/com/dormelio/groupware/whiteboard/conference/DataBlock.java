/*
 * Collects outgoing protocol bytes in a fixed 400-byte buffer that is allocated on first write.
 * Values are stored big-endian, either appended at maxIndex or written at an explicit index. Each
 * write raises maxIndex to one past the highest index touched. DataBlockEntry gives a view whose
 * indices start at the block's fill position when the entry was made. objectToStream writes a
 * 16-bit header, holding a block number that cycles 0..4095 plus a high acknowledgement bit,
 * followed by the used bytes, then advances the number.
 */
package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.WhiteboardProtocol;

import java.io.DataOutputStream;

public class DataBlock
{
    /**
     * Block numbers wrap to 0 after 4095 (0x0FFF), so they fit in 12 bits and leave the top bit
     * free for NEEDS_ACK.
     */
    static final int BLOCK_MODULUS = 4095;
    static final int BLOCK_SIZE = 400;
    public static final short NEEDS_ACK = (short)0x8000;
    public static final byte FLAG_INCOMPLETE = (byte)0xff;
    public static final byte FLAG_QUENCH = (byte)0xfe;

    /**
     * View of the enclosing block whose indices are relative to the
     * position at which the entry was created.
     */
    public class DataBlockEntry
    {
        DataBlock block;
        /**
         * The block's maxIndex when this entry was created; indexed methods add it, and append
         * methods subtract it from the position they return.
         */
        int entryBase;

        public DataBlockEntry(int entryBase, DataBlock dataBlock)
        {
            this.block = dataBlock;
            this.entryBase = entryBase;
        }

        /**
         * Appends at the block's end; entryBase plays no part.
         */
        public void addByte(byte data)
        {
            block.addByte(data);
        }

        public byte getByte(int index)
        {
            return block.getByte(entryBase + index);
        }

        public void putByte(byte data, int index)
        {
            block.putByte(data, entryBase + index);
        }

        public void putByte(byte data)
        {
            block.putByte(data);
        }

        public int putBytes(byte[] buffer, int base)
        {
            return block.putBytes(buffer, base);
        }

        public void putShort(short value, int index)
        {
            block.putShort(value, entryBase + index);
        }

        public int putShort(short value)
        {
            // Example: with entryBase 10 and the block filled to 14, the short goes to bytes 14-15
            // and 4 is returned.
            return block.putShort(value) - entryBase;
        }

        public void putInt(int value, int index)
        {
            block.putInt(value, entryBase + index);
        }

        public int putInt(int value)
        {
            return block.putInt(value) - entryBase;
        }

        public void putLong(long value, int index)
        {
            block.putLong(value, entryBase + index);
        }

        public int putLong(long value)
        {
            return block.putLong(value) - entryBase;
        }

        /**
         * BLOCK_SIZE minus entryBase, the room from the entry's start to the block's end rather
         * than the bytes written; with base 10 it is 390.
         */
        public int getSize()
        {
            return block.getSize() - entryBase;
        }

        public int getSpace()
        {
            return block.getSpace();
        }
    }
    WhiteboardContext context;
    boolean needsAck = false;
    short blockNumber = 0;
    /**
     * One past the highest index written or read, which is also the next append position and the
     * count emitted by objectToStream.
     */
    int maxIndex = 0;
    private byte[] buffer = null;

    public DataBlock(WhiteboardContext context)
    {
        this.context = context;
    }

    /**
     * blockNumber is kept, so numbering continues across clears; the next write allocates a fresh
     * buffer.
     */
    public void clear()
    {
        maxIndex = 0;
        buffer = null;
        needsAck = false;
    }

    public void addByte(byte data)
    {
        validateIndex("DataBlock.addByte", maxIndex);
        // Validation happens before the increment, so appending at index 400 throws and leaves
        // maxIndex unchanged.
        putByte(data, maxIndex++);
    }

    public byte getByte(int index)
    {
        validateIndex("DataBlock.getByte", index);

        // Reading beyond maxIndex also raises it, so the read byte will be included in the emitted
        // data.
        if (index >= maxIndex)
            maxIndex = index + 1;

        return buffer[index];
    }

    public void putByte(byte data, int index)
    {
        validateIndex("DataBlock.putByte", index);

        if (index >= maxIndex)
            maxIndex = index + 1;

        buffer[index] = data;
    }

    /**
     * Returns maxIndex after the write, one past the byte stored; on an empty block this returns
     * 1.
     */
    public int putByte(byte data)
    {
        putByte(data, maxIndex);
        return maxIndex;
    }

    /**
     * Copies as many bytes from base as fit and returns that count so the caller can continue from
     * base plus the count; with 100 bytes free and 250 supplied from base 0, it copies 100.
     */
    public int putBytes(byte[] buffer, int base)
    {
        // Index 0 is always in range, so this call only ensures the buffer is allocated.
        validateIndex("DataBlock.putBytes", 0);
        int length = Math.min(getSpace(), buffer.length - base);
        int last = base + length;
        System.arraycopy(buffer, base, this.buffer, maxIndex, length);
        maxIndex += length;

        return length; // number of bytes stored
    }

    public void putShort(short value, int index)
    {
        // Checking the last byte first makes an overrunning value fail before any byte is written;
        // putInt and putLong check index + 3 and index + 7 the same way.
        validateIndex("DataBlock.putShort", index + 1);
        // High byte first, so 0x1234 is stored as 0x12 followed by 0x34.
        putByte((byte)((value >> 8) & 0x00ff), index);
        putByte((byte)(value & 0x00ff), index + 1);
    }

    public int putShort(short value)
    {
        // Returns the offset where the value starts, so it can later be patched with the indexed
        // form.
        int result = maxIndex;

        putShort(value, maxIndex);
        return result;
    }

    public void putInt(int value, int index)
    {
        validateIndex("DataBlock.putInt", index + 3);
        putByte((byte)((value >> 24) & 0x000000ff), index);
        putByte((byte)((value >> 16) & 0x000000ff), index + 1);
        putByte((byte)((value >> 8) & 0x000000ff), index + 2);
        putByte((byte)(value & 0x000000ff), index + 3);
    }

    public int putInt(int value)
    {
        int result = maxIndex;

        putInt(value, maxIndex);
        return result;
    }

    public void putLong(long value, int index)
    {
        validateIndex("DataBlock.putLong", index + 7);
        putByte((byte)((value >> 56) & 0x00000000000000ffL), index);
        putByte((byte)((value >> 48) & 0x00000000000000ffL), index + 1);
        putByte((byte)((value >> 40) & 0x00000000000000ffL), index + 2);
        putByte((byte)((value >> 32) & 0x00000000000000ffL), index + 3);
        putByte((byte)((value >> 24) & 0x00000000000000ffL), index + 4);
        putByte((byte)((value >> 16) & 0x00000000000000ffL), index + 5);
        putByte((byte)((value >> 8) & 0x00000000000000ffL), index + 6);
        putByte((byte)(value & 0x00000000000000ffL), index + 7);
    }

    public int putLong(long value)
    {
        int result = maxIndex;

        putLong(value, maxIndex);
        return result;
    }

    private int getSize()
    {
        return BLOCK_SIZE;
    }

    private int getSpace()
    {
        return getSize() - maxIndex;
    }

    // checks the bounds and allocates the buffer on first use
    private void validateIndex(String originator, int index)
    {
        if ((index >= BLOCK_SIZE) || (index < 0))
            throw new RuntimeException(originator + " index < 0 or >= " +
                BLOCK_SIZE);

        if (buffer == null)
        {
            // Allocation resets maxIndex, so writes into an unallocated block always count from 0.
            buffer = new byte[BLOCK_SIZE];
            maxIndex = 0;
        }
    }

    public DataBlockEntry getDataBlockEntry()
    {
        return new DataBlockEntry(maxIndex, this);
    }

    /**
     * True when the remaining space is at most guard; with maxIndex 396 and guard 4, the space is
     * 4, so the block counts as full.
     */
    public boolean isFull(int guard)
    {
        return getSpace() <= guard;
    }

    public boolean isEmpty()
    {
        return maxIndex == 0;
    }

    public void setNeedsAck(boolean needsAck)
    {
        this.needsAck = needsAck;
    }

    public void objectToStream(DataOutputStream ostr)
        throws Exception
    {
        // The flag is added to a local copy, so the stored counter never carries the high bit.
        short blockNum = blockNumber;

        // the high bit of the block number flags a required acknowledgement
        if (needsAck)
            blockNum |= NEEDS_ACK;

        ostr.writeShort(blockNum);

        ostr.write(buffer, 0, maxIndex);
        // Counts 4095 up to 4096, which exceeds BLOCK_MODULUS and resets to 0, so numbers cycle
        // through 4096 values.
        blockNumber++;

        if (blockNumber > BLOCK_MODULUS)
            blockNumber = 0;
    }

    public String toString()
    {
        return "DataBlock: blockNumber: " + blockNumber + ", needs Ack: " +
        needsAck + ", maxIndex: " +
        maxIndex + "\n" +
        WhiteboardProtocol.arrayToString(buffer);
    }
}
