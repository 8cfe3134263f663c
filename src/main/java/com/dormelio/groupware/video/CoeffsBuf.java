/*
 * Keeps a process-wide pool of 64-byte coefficient buffers, each with its own reference count. get
 * pops a free buffer off a static stack, or creates one, and starts it at one holder; share adds a
 * holder, and release drops one, pushing the buffer back when none remain. unshare trades a shared
 * reference for a private copy. All pool state is guarded by coeffsBufStackLock.
 */
package com.dormelio.groupware.video;

import com.dormelio.util.log.LogSupport;

/**
 * Reference counted byte[] buffer for storing transform coefficients.
 */
public class CoeffsBuf
{
    /**
     * Number of buffers created because the free stack was empty.
     */
    private static int coeffsBufCreateCnt;
    /**
     * Number of released buffers dropped because the free stack was already full.
     */
    private static int coeffsBufDiscardCnt;
    /**
     * Number of buffers on the free stack; slots below this index are filled and slots at or above
     * it are null.
     */
    private static int coeffsBufFreeCnt;
    /**
     * Allocated on the first release that keeps a buffer, sized to maxFreeCoeffsBufs.
     */
    private static CoeffsBuf[] coeffsBufStack;
    private static Object coeffsBufStackLock;
    
    /**
     * That is 10800 buffers, which is 691200 bytes of coefficients at 64 bytes each.
     */
    private static final int DEFAULT_MAX_FREE_COEFFS_BUFS = 540 * 20;
    
    private static int maxFreeCoeffsBufs;
    
    static
    {
        coeffsBufCreateCnt = 0;
        coeffsBufDiscardCnt = 0;
        coeffsBufFreeCnt = 0;
        coeffsBufStack = null;
        coeffsBufStackLock = new Object();
        
        maxFreeCoeffsBufs = DEFAULT_MAX_FREE_COEFFS_BUFS;
    }
    
    public byte[] buffer;
    
    /**
     * Counts holders; zero means the buffer is back on the free stack or has been dropped.
     */
    private int refCnt = 1;
    
    private CoeffsBuf()
    {
        buffer = new byte[64];
    }
    
    public static CoeffsBuf get()
    {
        CoeffsBuf buf;
        
        synchronized (coeffsBufStackLock)
        {
            if (coeffsBufFreeCnt < 1)
            {
                buf = new CoeffsBuf();
                coeffsBufCreateCnt++;
            }
            else
            {
                // Pops the most recent release, and the next line clears the slot so the stack
                // keeps no stale reference.
                buf = coeffsBufStack[--coeffsBufFreeCnt];
                coeffsBufStack[coeffsBufFreeCnt] = null;
                buf.refCnt = 1;
            }
        }
        
        return buf;
    }
    
    public static void logStatistics()
    {
        if ((coeffsBufCreateCnt != 0) || (coeffsBufDiscardCnt != 0) || (coeffsBufFreeCnt != 0))
        {
            LogSupport.log("video.CoeffsBuf.coeffsBufCreateCnt = " + coeffsBufCreateCnt);
            LogSupport.log("video.CoeffsBuf.coeffsBufDiscardCnt = " + coeffsBufDiscardCnt);
            LogSupport.log("video.CoeffsBuf.coeffsBufFreeCnt = " + coeffsBufFreeCnt);
            LogSupport.log("video.CoeffsBuf.maxFreeCoeffsBufs = " + maxFreeCoeffsBufs);
        }
    }
    
    /**
     * Each holder must call this exactly once; a call on a buffer with no holders throws.
     */
    public synchronized void release()
    {
        if (refCnt < 1)
            throw new IllegalArgumentException("Invalid refCnt: " + refCnt);
            
        refCnt--;
        if (refCnt < 1)
        {
            synchronized (coeffsBufStackLock)
            {
                // When the stack is full, the byte array is dropped rather than pooled.
                if (coeffsBufFreeCnt >= maxFreeCoeffsBufs)
                {
                    buffer = null;
                    coeffsBufDiscardCnt++;
                }
                else
                {
                    if (coeffsBufStack == null)
                        coeffsBufStack = new CoeffsBuf[maxFreeCoeffsBufs];
                    coeffsBufStack[coeffsBufFreeCnt++] = this;
                }
            }
        }
    }
    
    /**
     * Resizes an existing stack right away, keeping the lowest count entries; an unallocated stack
     * is only sized on the next release.
     */
    public static void setMaxFreeCoeffsBufs(int count)
    {
        synchronized (coeffsBufStackLock)
        {
            if ((coeffsBufStack != null) && (coeffsBufStack.length != count))
            {
                CoeffsBuf[] newStack = new CoeffsBuf[count];
                int oldStackLen = coeffsBufStack.length;
                
                if (coeffsBufFreeCnt <= count)
                {
                    System.arraycopy(coeffsBufStack, 0, newStack, 0, coeffsBufFreeCnt);
                }
                else
                {
                    // Free buffers beyond the new limit lose their arrays and leave the pool, e.g.
                    // 12 free with count 10 drops two.
                    System.arraycopy(coeffsBufStack, 0, newStack, 0, count);
                    for (int i = count; i < coeffsBufFreeCnt; i++)
                    {
                        coeffsBufStack[i].buffer = null;
                        coeffsBufStack[i] = null;
                    }
                    coeffsBufFreeCnt = count;
                }
                coeffsBufStack = newStack;
            }
            
            maxFreeCoeffsBufs = count;
        }
    }
    
    /**
     * Returns the same object, so every holder then owes its own release.
     */
    public synchronized CoeffsBuf share()
    {
        refCnt++;
        return this;
    }
    
    /**
     * With a single holder the caller already owns the buffer; otherwise it gets a copy and gives
     * up its share of this one.
     */
    public synchronized CoeffsBuf unshare()
    {
        if (refCnt < 2)
        {
            return this;
        }
        else
        {
            CoeffsBuf copy = CoeffsBuf.get();
            
            System.arraycopy(buffer, 0, copy.buffer, 0, buffer.length);
            // E.g. with refCnt 2, the copy starts at 1 and this buffer drops to 1.
            refCnt--;
            
            return copy;
        }
    }
}
