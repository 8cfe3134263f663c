/*
 * Holds one video frame as a row-major grid of 8x8 VideoBlocks and converts it between flat RGB
 * pixel arrays and a compact bit-level encoding. A quality value packs the resolution above bit 0
 * and a color-or-gray flag in bit 0. desiredQuality is what callers ask for, trueQuality is what
 * the grid currently holds, and setTrueQuality reshapes the grid to 10x8, 20x15 or 40x30 blocks
 * using the VideoBlock pool. The sending path is putPixels (which downscales first when needed)
 * followed by getEncoding; the receiving path is putEncoding followed by getPixels, which applies
 * a deblocking filter. importPixels copies another frame's blocks, or reduces them 16:1 or 4:1,
 * and static counters shared by all instances gather traffic statistics that logStatistics prints
 * and resets.
 */
package com.dormelio.groupware.video;

import com.dormelio.platform.Platform;
import com.dormelio.util.log.LogSupport;

/**
 * This is a cache of <code>VideoBlock</code>s that will allow pixels
 * conversion to and from a 1D array of pixels.
 */

public class VideoFrame
{
  private static final int BYTE_MASK = 0x0FF;
  /**
   * During each sent encoding, one block offset out of every 30 gets the precise threshold, and
   * that offset advances with sentEncodingCnt.
   */
  private static final int ENCODING_REFRESH_MODULUS = 30;
  /**
   * Width in bits of the quality header at the start of every encoding; three bits hold the values
   * 0 to 5.
   */
  private static final int FRAME_QUALITY_SIZE = 3;
  private static final int GREEN_SHIFT = 8;
  /**
   * The two thresholds passed to VideoBlock.getEncoding: 1 when precision is required or the block
   * is in the refresh slot, 25 otherwise.
   */
  private static final int IGNORE_NO_CHANGES = 1;
  private static final int IGNORE_SMALL_CHANGES = 25;
  public static final int INVALID_QUALITY = -1;
  /**
   * putPixels and previewPixels choose the average filter only when they are called no more than
   * 40 ms after the previous call.
   */
  private static final int MAX_AVERAGE_MILLIS = 40;
  private static final int RED_SHIFT = 16;
  /**
   * Runs of unchanged blocks are coded as a zero prefix plus a count. The short form has a 3-bit
   * prefix and a 3-bit count for runs of 1 to 7, and the long form has a 6-bit prefix and a 6-bit
   * count for runs of up to 63.
   */
  private static final int UNCHANGED_PFX = 0;

  private static final int UNCHANGED_LARGE_PFX_SIZE = 6;
  private static final int UNCHANGED_LARGE_CNT_SIZE = 6;
  private static final int UNCHANGED_SMALL_PFX_SIZE = 3;
  private static final int UNCHANGED_SMALL_CNT_SIZE = 3;

  private static final int BLOCK_DIM = 8;
  /**
   * Each quality equals (resolution << RES_SHIFT) | fidelity, with fidelity 0 for grays and 1 for
   * color. For example, MEDIUM_COLOR is (1 << 1) | 1 = 3, so comparing qualities orders them by
   * resolution first and fidelity second.
   */
  public static final int COARSE_COLOR = 1;
  public static final int COARSE_GRAYS = 0;
  public static final int COARSE_RES = 0;
  private static final int FIDELITY_MASK = 0x01;
  public static final int FINE_COLOR = 5;
  public static final int FINE_GRAYS = 4;
  public static final int FINE_HEIGHT = 240;
  public static final int FINE_RES = 2;
  public static final int FINE_WIDTH = 320;

  private static final int COLOR = 1;
  private static final int GRAYS = 0;
  public static final int MEDIUM_COLOR = 3;
  public static final int MEDIUM_GRAYS = 2;
  public static final int MEDIUM_RES = 1;
  private static final int RES_SHIFT = 1;

  /**
   * The fine grid is 40x30 blocks. blockStore always has this length, and importPixels relies on
   * it when it checks whether a source row lies past the end of the store.
   */
  public static final int MAX_BLOCKS_PER_FRAME = 1200;

  /**
   * The derived sizes are a 12-bit long code with a maximum count of 63 and a 6-bit short code
   * with a maximum count of 7.
   */
  private static final int UNCHANGED_LARGE_CODE_SIZE =
    UNCHANGED_LARGE_PFX_SIZE + UNCHANGED_LARGE_CNT_SIZE;
  private static final int UNCHANGED_MAX_LARGE_CNT =
    (1 << UNCHANGED_LARGE_CNT_SIZE) - 1;
  private static final int UNCHANGED_MAX_SMALL_CNT =
    (1 << UNCHANGED_SMALL_CNT_SIZE) - 1;
  private static final int UNCHANGED_SMALL_CODE_SIZE =
    UNCHANGED_SMALL_PFX_SIZE + UNCHANGED_SMALL_CNT_SIZE;

  /**
   * These statistics are static, so every frame adds to the same totals. logStatistics resets
   * them, and sentEncodingCnt also drives the refresh rotation in getEncoding.
   */
  private static long importedFrameCnt = 0L;
  private static long receivedBlkCnt = 0;
  private static long receivedEncodingCnt = 0L;
  private static long receivedEncodingCumLen = 0L;
  private static long receivedPixelCnt = 0;
  private static long receivedUnchangedBlkCnt = 0L;
  private static long receivedUnchangedBlkRunCnt = 0L;
  private static long sentAverageFilterCnt = 0L;
  private static long sentBlkCnt = 0;
  private static long sentDeltaFilterCnt = 0L;
  private static long sentEncodingCnt = 0L;
  private static long sentEncodingCumLen = 0L;
  private static long sentPixelCnt = 0;
  private static long sentUnchangedBlkCnt = 0L;
  private static long sentUnchangedBlkRunCnt = 0L;

  /**
   * Only blockStore[0, blockCnt) belong to the current grid, and setTrueQuality keeps the entries
   * from blockCnt onward null.
   */
  private int blockCnt;
  private int blockColCnt;
  private int blockRowCnt;
  private VideoBlock[] blockStore;
  private int desiredQuality;
  /**
   * Scratch slots holding the source blocks for one destination block during a 16:1 or 4:1
   * reduction; importPixels nulls them afterwards.
   */
  private VideoBlock[] importBlocks = new VideoBlock[16];
  /**
   * Holds the time of the most recent putPixels or previewPixels call, and both methods share it
   * when choosing a filter.
   */
  private long lastFilterTime;
  private long lastQualityFavoredTime = 0L;
  /**
   * Stays INVALID_QUALITY until the first setTrueQuality call. It can differ from desiredQuality
   * after an import or after putPixels is given a lower-resolution source.
   */
  private int trueQuality;

  /**
   * Constructs an empty frame.
   */

  public VideoFrame()
  {
    // No blocks are taken from the pool here. setTrueQuality or previewPixels fills the grid on
    // first use.
    this.blockStore = new VideoBlock[MAX_BLOCKS_PER_FRAME];
    this.blockCnt = 0;
    this.blockColCnt = 0;
    this.blockRowCnt = 0;
    this.desiredQuality = FINE_COLOR;
    this.lastFilterTime = 0L;
    // Starting as INVALID makes the first getEncoding or getPixels call build the grid for
    // desiredQuality.
    this.trueQuality = INVALID_QUALITY;
  }

  /**
   * Clears this objects pixel data and invalidates the true quality.
   */

  public synchronized void clear()
  {
    // Only the blocks of the current grid are cleared, and blocks past blockCnt are already null.
    for(int blockIdx = 0; blockIdx < this.blockCnt; ++blockIdx) {
      this.blockStore[blockIdx].clear();
    }

    // An invalid quality makes the next getEncoding or getPixels call rerun setTrueQuality in
    // full, which calls setQuality again on every block.
    this.trueQuality = INVALID_QUALITY;
  }

  /**
   * Averages each 2x2 pixel square into one pixel, leaving a (width/2)x(height/2) image packed
   * row-major at the start of pixelBuf. For example, 320x240 becomes 160x120 in indices 0 to
   * 19199. Width and height must be even.
   */
  private void convertImageToHalfScale(int width, int height, int[] pixelBuf)
  {
    // The work is done in place. The output index (row/2)*(width/2)+col/2 never exceeds
    // row*width+col, and every source pixel still to be read lies at a higher index, so no unread
    // pixel is overwritten.
    int resultIdx = 0;
    for(int row = 0; row < height; row += 2) {
      for(int col = 0; col < width; col += 2) {
        int blueSum = 0;
        int greenSum = 0;
        int redSum = 0;
        int sourceRowOff = row * width + col;
        for(int r = 0; r < 2; ++r) {
          for(int c = 0; c < 2; ++c) {
            int rgb = pixelBuf[sourceRowOff + c];
            blueSum += rgb & BYTE_MASK;
            greenSum += (rgb >> GREEN_SHIFT) & BYTE_MASK;
            redSum += (rgb >> RED_SHIFT) & BYTE_MASK;
          }
          sourceRowOff += width;
        }
        // Adding 2 before the shift rounds to the nearest value; for example, red values 10, 11,
        // 12 and 13 sum to 46, and (46+2)>>2 gives 12. The alpha byte of the result is always
        // zero.
        pixelBuf[resultIdx++] = (((redSum + 2) >> 2) << RED_SHIFT) |
                                (((greenSum + 2) >> 2) << GREEN_SHIFT) |
                                ((blueSum + 2) >> 2);
      }
    }
  }

  /**
   * Averages each 4x4 square into one pixel in place, using the same index argument as the
   * half-scale conversion, so 320x240 becomes 80x60. Width and height must be multiples of 4.
   */
  private void convertImageToQuarterScale(int width, int height, int[] pixelBuf)
  {
    int resultIdx = 0;
    for(int row = 0; row < height; row += 4) {
      for(int col = 0; col < width; col += 4) {
        int blueSum = 0;
        int greenSum = 0;
        int redSum = 0;
        int sourceRowOff = row * width + col;
        for(int r = 0; r < 4; ++r) {
          for(int c = 0; c < 4; ++c) {
            int rgb = pixelBuf[sourceRowOff + c];
            blueSum += rgb & BYTE_MASK;
            greenSum += (rgb >> GREEN_SHIFT) & BYTE_MASK;
            redSum += (rgb >> RED_SHIFT) & BYTE_MASK;
          }
          sourceRowOff += width;
        }
        // Adding 8 before shifting by 4 rounds the average of the 16 samples to the nearest
        // integer.
        pixelBuf[resultIdx++] = (((redSum + 8) >> 4) << RED_SHIFT) |
                                (((greenSum + 8) >> 4) << GREEN_SHIFT) |
                                ((blueSum + 8) >> 4);
      }
    }
  }

  /**
   * Removes any previous frame information from blocks contained in this
   * object.
   */

  public synchronized void discardHistory()
  {
    // Only the blocks in the current grid are touched.
    for(int blockIdx = 0; blockIdx < this.blockCnt; ++blockIdx) {
      this.blockStore[blockIdx].discardHistory();
    }
  }

  /**
   * Softens the seams between 8x8 blocks by blending the pixel on each side of every block edge
   * with its neighbour, weighting its own value 3 to 1. width and height must match the layout of
   * pixels.
   */
  private void deblockingFilter(int[] pixels, int width, int height)
  {
    // The first pass covers vertical edges at x = 8, 16 and so on, changing columns x-1 and x on
    // every row.
    for(int x = 8; x < width; x += 8) {
      for(int y = 0; y < height; y++) {
        int leftPixelIdx = y * width + x - 1;
        int leftPixel = pixels[leftPixelIdx];
        int leftBlu = leftPixel & BYTE_MASK;
        int leftGrn = (leftPixel >> GREEN_SHIFT) & BYTE_MASK;
        int leftRed = (leftPixel >> RED_SHIFT) & BYTE_MASK;
        int rightPixelIdx = leftPixelIdx + 1;
        int rightPixel = pixels[rightPixelIdx];
        int rightBlu = rightPixel & BYTE_MASK;
        int rightGrn = (rightPixel >> GREEN_SHIFT) & BYTE_MASK;
        int rightRed = (rightPixel >> RED_SHIFT) & BYTE_MASK;
        // For example, a left blue of 100 and a right blue of 140 become (300+140+2)/4 = 110 and
        // (100+420+2)/4 = 130, which narrows the step from 40 to 20.
        int newLeftBlu = (3 * leftBlu + rightBlu + 2) / 4;
        int newLeftGrn = (3 * leftGrn + rightGrn + 2) / 4;
        int newLeftRed = (3 * leftRed + rightRed + 2) / 4;
        int newRightBlu = (leftBlu + 3 * rightBlu + 2) / 4;
        int newRightGrn = (leftGrn + 3 * rightGrn + 2) / 4;
        int newRightRed = (leftRed + 3 * rightRed + 2) / 4;
        // The channels are rebuilt without an alpha byte, so filtered edge pixels always have zero
        // alpha.
        pixels[leftPixelIdx] = newLeftBlu + (newLeftGrn << GREEN_SHIFT) +
                               (newLeftRed << RED_SHIFT);
        pixels[rightPixelIdx] = newRightBlu + (newRightGrn << GREEN_SHIFT) +
                                (newRightRed << RED_SHIFT);
      }
    }

    // The second pass covers horizontal edges and runs after the vertical pass, so pixels at block
    // corners are blended twice.
    for(int y = 8; y < height; y += 8) {
      for(int x = 0; x < width; x++) {
        int lowerPixelIdx = y * width + x;
        int lowerPixel = pixels[lowerPixelIdx];
        int lowerBlu = lowerPixel & BYTE_MASK;
        int lowerGrn = (lowerPixel >> GREEN_SHIFT) & BYTE_MASK;
        int lowerRed = (lowerPixel >> RED_SHIFT) & BYTE_MASK;
        int upperPixelIdx = lowerPixelIdx - width;
        int upperPixel = pixels[upperPixelIdx];
        int upperBlu = upperPixel & BYTE_MASK;
        int upperGrn = (upperPixel >> GREEN_SHIFT) & BYTE_MASK;
        int upperRed = (upperPixel >> RED_SHIFT) & BYTE_MASK;
        int newLowerBlu = (3 * lowerBlu + upperBlu + 2) / 4;
        int newLowerGrn = (3 * lowerGrn + upperGrn + 2) / 4;
        int newLowerRed = (3 * lowerRed + upperRed + 2) / 4;
        int newUpperBlu = (lowerBlu + 3 * upperBlu + 2) / 4;
        int newUpperGrn = (lowerGrn + 3 * upperGrn + 2) / 4;
        int newUpperRed = (lowerRed + 3 * upperRed + 2) / 4;
        pixels[lowerPixelIdx] = newLowerBlu + (newLowerGrn << GREEN_SHIFT) +
                                (newLowerRed << RED_SHIFT);
        pixels[upperPixelIdx] = newUpperBlu + (newUpperGrn << GREEN_SHIFT) +
                                (newUpperRed << RED_SHIFT);
      }
    }
  }

  /**
   * Releases video blocks in use by this object back to the video block
   * pool.
   */

  public synchronized void dispose()
  {
    // The whole store is scanned rather than just blockCnt entries, so every pooled block goes
    // back, including any that previewPixels allocated.
    for(int blockIdx = 0; blockIdx < this.blockStore.length; ++blockIdx) {
      if(this.blockStore[blockIdx] != null) {
        VideoBlock.freeVideoBlock(this.blockStore[blockIdx]);
        this.blockStore[blockIdx] = null;
      }
    }
    for(int i = 0; i < this.importBlocks.length; ++i) {
      this.importBlocks[i] = null;
    }
    this.blockCnt = 0;
    this.blockColCnt = 0;
    this.blockRowCnt = 0;
    // The fields return to their constructor values, so the frame can be reused and setTrueQuality
    // will refill the grid from the pool.
    this.desiredQuality = FINE_COLOR;
    this.lastFilterTime = 0L;
    this.trueQuality = INVALID_QUALITY;
  }

  /**
   * Gets the video encoding for this frame.  If encodingBuf is null, then the
   * return value is the length required to hold the encoding.  Otherwise,
   * the return value is the size of the encoding stored into the encoding
   * buffer.
   *
   * @param mustBePrecise if true, then no blocks will ignore small changes
   * @param encodingBuf   the encoding buffer pre-sized to the maximum possible
   *                      encoding length that will be needed (or null)
   */

  public synchronized int getEncoding(boolean mustBePrecise, byte[] encodingBuf)
  {
    // A frame that has no grid yet, or was cleared, is encoded at the desired quality.
    if(this.trueQuality == INVALID_QUALITY) {
      setTrueQuality(this.desiredQuality);
    }

    int encodingSize = 0;
    // With a null buffer nothing is written; the same bit arithmetic runs so the returned byte
    // count matches the count a real call would produce.
    if(encodingBuf != null) {
      VideoBlock.putBitField(encodingBuf,
                             encodingSize,
                             FRAME_QUALITY_SIZE,
                             this.trueQuality);
    }
    encodingSize += FRAME_QUALITY_SIZE;
    // This marks the end of the last changed block, so unchanged blocks at the end of the frame
    // add no bits.
    int encodingTrimmedSize = encodingSize;

    int blockEncodingOff;
    int blockEncodingSize;
    int blockIdx = -1;
    // The refresh slot is the same for a sizing call and the real call that follows it, because
    // only a real call increments sentEncodingCnt. For example, a count of 47 gives slot 17, so
    // blocks 17, 47, 77 and so on are encoded precisely.
    int encodingRefreshIdx = (int)(sentEncodingCnt % ENCODING_REFRESH_MODULUS);
    int ignoreThreshold;
    int unchangedBlkCnt;
    int unchangedBlockRun = 0;
    for(int row = 0; row < this.blockRowCnt; ++row) {
      for(int col = 0; col < this.blockColCnt; ++col) {
        ++blockIdx;
        ++sentBlkCnt;
        // Room is reserved before the block's bits for the run code that will come first if this
        // block has changed: 0 bits for no run, 6 for a run of 1 to 7, and 12 for a run of 8 to
        // 63.
        if(unchangedBlockRun < 1) {
          blockEncodingOff = UNCHANGED_PFX;
        } else if(unchangedBlockRun <= UNCHANGED_MAX_SMALL_CNT) {
          blockEncodingOff = UNCHANGED_SMALL_CODE_SIZE;
        } else {
          blockEncodingOff = UNCHANGED_LARGE_CODE_SIZE;
        }
        ignoreThreshold = (mustBePrecise ||
                           blockIdx % ENCODING_REFRESH_MODULUS == encodingRefreshIdx) ?
                          IGNORE_NO_CHANGES :
                          IGNORE_SMALL_CHANGES;
        // The block writes its bits after the reserved gap and returns how many it wrote. Zero
        // means it counts as unchanged under this threshold.
        blockEncodingSize =
          this.blockStore[blockIdx].getEncoding(ignoreThreshold,
                                                encodingBuf,
                                                encodingSize + blockEncodingOff);
        // A changed block ends any pending run. The run code is written into the reserved gap just
        // before the block's bits, so a frame of one changed block, three unchanged blocks and one
        // changed block emits the first block, then 000 011, then the fifth block.
        if(blockEncodingSize > 0) {
          // Runs of 8 to 63 need the long code, because a short count has only 3 bits.
          if(unchangedBlockRun > UNCHANGED_MAX_SMALL_CNT) {
            if(encodingBuf != null) {
              VideoBlock.putBitField(encodingBuf,
                                     encodingSize,
                                     UNCHANGED_LARGE_PFX_SIZE,
                                     UNCHANGED_PFX);
            }
            encodingSize += UNCHANGED_LARGE_PFX_SIZE;
            unchangedBlkCnt = unchangedBlockRun;
            if(encodingBuf != null) {
              VideoBlock.putBitField(encodingBuf,
                                     encodingSize,
                                     UNCHANGED_LARGE_CNT_SIZE,
                                     unchangedBlkCnt);
            }
            encodingSize += UNCHANGED_LARGE_CNT_SIZE;
            if(encodingBuf != null) {
              sentUnchangedBlkCnt += unchangedBlkCnt;
              ++sentUnchangedBlkRunCnt;
            }
            unchangedBlockRun = 0;
          } else if(unchangedBlockRun > 0) {
            if(encodingBuf != null) {
              VideoBlock.putBitField(encodingBuf,
                                     encodingSize,
                                     UNCHANGED_SMALL_PFX_SIZE,
                                     UNCHANGED_PFX);
            }
            encodingSize += UNCHANGED_SMALL_PFX_SIZE;
            unchangedBlkCnt = unchangedBlockRun;
            if(encodingBuf != null) {
              VideoBlock.putBitField(encodingBuf,
                                     encodingSize,
                                     UNCHANGED_SMALL_CNT_SIZE,
                                     unchangedBlkCnt);
            }
            encodingSize += UNCHANGED_SMALL_CNT_SIZE;
            if(encodingBuf != null) {
              sentUnchangedBlkCnt += unchangedBlkCnt;
              ++sentUnchangedBlkRunCnt;
            }
            unchangedBlockRun = 0;
          }
          // Moving the trimmed end forward only here is what leaves trailing run codes out of the
          // output.
          encodingSize += blockEncodingSize;
          encodingTrimmedSize = encodingSize;
        } else {
          // An unchanged block only lengthens the run. Its code is written later, when a changed
          // block follows or when the run overflows.
          ++unchangedBlockRun;
          // A run reaching 64 cannot fit a 6-bit count, so a long code for 63 is flushed and the
          // run restarts at 1. For example, 70 unchanged blocks followed by a changed one give a
          // long code of 63 and then a short code of 7.
          if(unchangedBlockRun > UNCHANGED_MAX_LARGE_CNT) {
            if(encodingBuf != null) {
              VideoBlock.putBitField(encodingBuf,
                                     encodingSize,
                                     UNCHANGED_LARGE_PFX_SIZE,
                                     UNCHANGED_PFX);
            }
            encodingSize += UNCHANGED_LARGE_PFX_SIZE;
            unchangedBlkCnt = UNCHANGED_MAX_LARGE_CNT;
            if(encodingBuf != null) {
              VideoBlock.putBitField(encodingBuf,
                                     encodingSize,
                                     UNCHANGED_LARGE_CNT_SIZE,
                                     unchangedBlkCnt);
            }
            encodingSize += UNCHANGED_LARGE_CNT_SIZE;
            if(encodingBuf != null) {
              sentUnchangedBlkCnt += unchangedBlkCnt;
              ++sentUnchangedBlkRunCnt;
            }
            unchangedBlockRun -= UNCHANGED_MAX_LARGE_CNT;
          }
        }
      }
    }

    // Trailing unchanged blocks are not encoded.
    encodingSize = encodingTrimmedSize;

    // Zero bits pad the encoding to a whole byte; for example, 83 bits rounds up to 88, a fill of
    // 5, giving 11 bytes. The decoder breaks out when fewer bits than a complete run code remain,
    // and a short run code with a count of 0 skips no blocks.
    int fillLen = ((encodingSize + 0x07) / 8) * 8 - encodingSize;
    if(fillLen > 0) {
      if(encodingBuf != null) {
        VideoBlock.putBitField(encodingBuf, encodingSize, fillLen, 0);
      }
      encodingSize += fillLen;
    }

    // The return value is in bytes, not bits.
    int encodingLen = encodingSize / 8;
    // Statistics are recorded only for real encodings, so a sizing call does not advance the
    // refresh rotation.
    if(encodingBuf != null) {
      ++sentEncodingCnt;
      sentEncodingCumLen += encodingLen;
      sentPixelCnt += this.blockRowCnt * this.blockColCnt * BLOCK_DIM * BLOCK_DIM;
    }
    return encodingLen;
  }

  /**
   * Returns the pixel height for a resolution code: 240, 120 or 60. Any other code throws.
   */
  public static int getHeight(int res)
  {
    int height;
    switch(res) {
      case FINE_RES:
        height = 240;
        break;
      case MEDIUM_RES:
        height = 120;
        break;
      case COARSE_RES:
        height = 60;
        break;
      default:
        throw new IllegalArgumentException("Invalid res: " + res);
    }
    return height;
  }

  /**
   * Gets the maximum encoding length of a frame with the finest quality.
   */

  public static int getMaxEncodingLength()
  {
    return getMaxEncodingLength(VideoFrame.FINE_COLOR);
  }

  /**
   * Gets the maximum encoding length of a frame with the specified quality.
   *
   * @param quality the quality to get the maximum frame size for
   */

  public static int getMaxEncodingLength(int quality)
  {
    // Each quality value has a fixed limit, and an unknown quality throws instead of returning a
    // default.
    int maxLength;
    switch(quality) {
      case COARSE_GRAYS:
        maxLength = 5360;
        break;
      case COARSE_COLOR:
        maxLength = 15760;
        break;
      case MEDIUM_GRAYS:
        maxLength = 20100;
        break;
      case MEDIUM_COLOR:
        maxLength = 59100;
        break;
      case FINE_GRAYS:
        maxLength = 80400;
        break;
      case FINE_COLOR:
        maxLength = 236400;
        break;
      default:
        throw new IllegalArgumentException("Invalid quality: " + quality);
    }
    return maxLength;
  }

  /**
   * Gets pixels that represent this frame.
   *
   * @param pixelBuf the pixel buffer to store pixels into (must already be
   *                 allocated to hold frame data)
   * @return the frame's true resolution
   */

  public synchronized int getPixels(int[] pixelBuf)
  {
    // As in getEncoding, a frame without a valid grid is first set up at the desired quality.
    if(this.trueQuality == INVALID_QUALITY) {
      setTrueQuality(this.desiredQuality);
    }

    int blockIdx = 0;
    // The image covers whole blocks, so pixelBuf must hold blockColCnt*8 by blockRowCnt*8 ints. At
    // coarse quality that is 80x64 = 5120, four rows more than the 60-row picture.
    int height = this.blockRowCnt * BLOCK_DIM;
    int width = this.blockColCnt * BLOCK_DIM;
    for(int yOff = 0; yOff < height; yOff += BLOCK_DIM) {
      for(int xOff = 0; xOff < width; xOff += BLOCK_DIM) {
        this.blockStore[blockIdx++].getPixels(pixelBuf, xOff, yOff, width);
      }
    }

    // The filter runs over the full block-aligned area unless the debug switch turns it off.
    if(!VideoDebug.NO_DEBLOCKING_FILTER.isEnabled()) {
      deblockingFilter(pixelBuf, width, height);
    }

    // Dropping the fidelity bit leaves the resolution code, so the caller can tell which size was
    // written.
    return this.trueQuality >> RES_SHIFT;
  }

  /**
   * Returns the requested quality, not trueQuality, which is the quality the blocks actually hold.
   */
  public synchronized int getQuality()
  {
    return this.desiredQuality;
  }

  /**
   * Unknown values produce a descriptive string instead of throwing, which keeps the method usable
   * in log messages.
   */
  public static String getQualityName(int quality)
  {
    String qualityName;

    switch(quality) {
      case COARSE_GRAYS:
        qualityName = "CG";
        break;
      case COARSE_COLOR:
        qualityName = "CC";
        break;
      case MEDIUM_GRAYS:
        qualityName = "MG";
        break;
      case MEDIUM_COLOR:
        qualityName = "MC";
        break;
      case FINE_GRAYS:
        qualityName = "FG";
        break;
      case FINE_COLOR:
        qualityName = "FC";
        break;
      default:
        qualityName = "Invalid Quality: " + quality;
        break;
    }

    return qualityName;
  }

  public synchronized int getTrueQuality()
  {
    return this.trueQuality;
  }

  /**
   * Returns the pixel width for a resolution code: 320, 160 or 80. Any other code throws.
   */
  public static int getWidth(int res)
  {
    int width;
    switch(res) {
      case FINE_RES:
        width = 320;
        break;
      case MEDIUM_RES:
        width = 160;
        break;
      case COARSE_RES:
        width = 80;
        break;
      default:
        throw new IllegalArgumentException("Invalid res: " + res);
    }
    return width;
  }

  /**
   * Fills this frame from another frame's blocks, never raising resolution. A source at or below
   * the desired quality is copied block for block at its own quality. A source at the same
   * resolution but with more fidelity is copied at the desired quality. A fine source with a
   * coarse target is reduced 16 blocks to 1, and any other higher-resolution source is reduced 4
   * to 1. The source must already have a grid.
   */
  public synchronized void importPixels(VideoFrame source, boolean replace)
  {
    int blockIdx;
    VideoBlock[] sourceBlockStore = source.blockStore;
    int sourceBlockOff;
    int sourceColBlockOff;
    int sourceRowBlockOff;
    // Quality values are ordered by resolution first, so this covers every source with a lower
    // resolution as well as an equal one. The grids then have the same shape, and blocks pair up
    // by index.
    if(source.trueQuality <= this.desiredQuality) {
      setTrueQuality(source.trueQuality);
      for(blockIdx = 0; blockIdx < this.blockCnt; ++blockIdx) {
        this.blockStore[blockIdx].importPixels(sourceBlockStore[blockIdx],
                                               replace);
      }
    } else if(source.trueQuality >> RES_SHIFT == this.desiredQuality >> RES_SHIFT) {
      // Only the fidelity differs here, so the grid keeps its shape and each block is imported at
      // the desired quality.
      setTrueQuality(this.desiredQuality);
      for(blockIdx = 0; blockIdx < this.blockCnt; ++blockIdx) {
        this.blockStore[blockIdx].importPixels(sourceBlockStore[blockIdx],
                                               replace);
      }
    } else if(source.trueQuality >> RES_SHIFT == FINE_RES &&
              this.desiredQuality >> RES_SHIFT == COARSE_RES) {
      // The resulting fidelity is the lower of the source and desired fidelities, applied at the
      // desired resolution. For example, a FINE_GRAYS source with a COARSE_COLOR target gives
      // COARSE_GRAYS.
      if((source.trueQuality & FIDELITY_MASK) > (this.desiredQuality &
                                                 FIDELITY_MASK)) {
        setTrueQuality(this.desiredQuality);
      } else {
        setTrueQuality(((this.desiredQuality >> RES_SHIFT) << RES_SHIFT) |
                       (source.trueQuality & FIDELITY_MASK));
      }
      // setTrueQuality has already set blockColCnt to the target's 10 columns, so blockColCnt<<2
      // equals the source's 40 columns and blockColCnt<<4 is four source block rows.
      blockIdx = 0;
      sourceRowBlockOff = 0;
      for(int rowIdx = 0; rowIdx < this.blockRowCnt; ++rowIdx) {
        sourceColBlockOff = sourceRowBlockOff;
        for(int colIdx = 0; colIdx < this.blockColCnt; ++colIdx) {
          sourceBlockOff = sourceColBlockOff;
          this.importBlocks[0] = sourceBlockStore[sourceBlockOff];
          this.importBlocks[1] = sourceBlockStore[sourceBlockOff + 1];
          this.importBlocks[2] = sourceBlockStore[sourceBlockOff + 2];
          this.importBlocks[3] = sourceBlockStore[sourceBlockOff + 3];
          // The coarse grid needs 32 source rows, but the fine grid has only 30. For destination
          // row 7, column 2, the offsets are 1128 and 1168 (source rows 28 and 29), then 1208 and
          // 1248, which reach or pass the store length of 1200 and are passed as nulls.
          if((sourceBlockOff += (this.blockColCnt << 2)) < sourceBlockStore.length) {
            this.importBlocks[4] = sourceBlockStore[sourceBlockOff];
            this.importBlocks[5] = sourceBlockStore[sourceBlockOff + 1];
            this.importBlocks[6] = sourceBlockStore[sourceBlockOff + 2];
            this.importBlocks[7] = sourceBlockStore[sourceBlockOff + 3];
          } else {
            this.importBlocks[4] = null;
            this.importBlocks[5] = null;
            this.importBlocks[6] = null;
            this.importBlocks[7] = null;
          }
          if((sourceBlockOff += (this.blockColCnt << 2)) < sourceBlockStore.length) {
            this.importBlocks[8] = sourceBlockStore[sourceBlockOff];
            this.importBlocks[9] = sourceBlockStore[sourceBlockOff + 1];
            this.importBlocks[10] = sourceBlockStore[sourceBlockOff + 2];
            this.importBlocks[11] = sourceBlockStore[sourceBlockOff + 3];
          } else {
            this.importBlocks[8] = null;
            this.importBlocks[9] = null;
            this.importBlocks[10] = null;
            this.importBlocks[11] = null;
          }
          if((sourceBlockOff += (this.blockColCnt << 2)) < sourceBlockStore.length) {
            this.importBlocks[12] = sourceBlockStore[sourceBlockOff];
            this.importBlocks[13] = sourceBlockStore[sourceBlockOff + 1];
            this.importBlocks[14] = sourceBlockStore[sourceBlockOff + 2];
            this.importBlocks[15] = sourceBlockStore[sourceBlockOff + 3];
          } else {
            this.importBlocks[12] = null;
            this.importBlocks[13] = null;
            this.importBlocks[14] = null;
            this.importBlocks[15] = null;
          }
          // The 16 slots are ordered row by row, four source blocks per row.
          this.blockStore[blockIdx++].importPixelsReducing16To1(this.importBlocks,
                                                                replace);
          sourceColBlockOff += 4;
        }
        sourceRowBlockOff += (this.blockColCnt << 4);
      }
      // The scratch slots are cleared so this frame does not keep references to the source's
      // blocks.
      for(int i = 0; i < 16; ++i) {
        this.importBlocks[i] = null;
      }
    } else {
      // This branch handles the remaining single-step reductions, fine to medium and medium to
      // coarse. Fidelity is chosen the same way as in the 16:1 case.
      if((source.trueQuality & FIDELITY_MASK) > (this.desiredQuality &
                                                 FIDELITY_MASK)) {
        setTrueQuality(this.desiredQuality);
      } else {
        setTrueQuality(((this.desiredQuality >> RES_SHIFT) << RES_SHIFT) |
                       (source.trueQuality & FIDELITY_MASK));
      }
      blockIdx = 0;
      sourceRowBlockOff = 0;
      for(int rowIdx = 0; rowIdx < this.blockRowCnt; ++rowIdx) {
        sourceColBlockOff = sourceRowBlockOff;
        for(int colIdx = 0; colIdx < this.blockColCnt; ++colIdx) {
          sourceBlockOff = sourceColBlockOff;
          this.importBlocks[0] = sourceBlockStore[sourceBlockOff];
          this.importBlocks[1] = sourceBlockStore[sourceBlockOff + 1];
          // The source has 2*blockColCnt columns, so this moves down one source block row. Rows at
          // or past the store length are passed as nulls.
          if((sourceBlockOff += 2 * this.blockColCnt) < sourceBlockStore.length) {
            this.importBlocks[2] = sourceBlockStore[sourceBlockOff];
            this.importBlocks[3] = sourceBlockStore[sourceBlockOff + 1];
          } else {
            this.importBlocks[2] = null;
            this.importBlocks[3] = null;
          }
          this.blockStore[blockIdx++].importPixelsReducing4To1(this.importBlocks,
                                                               replace);
          sourceColBlockOff += 2;
        }
        // blockColCnt<<2 advances two source block rows, one destination row.
        sourceRowBlockOff += (this.blockColCnt << 2);
      }
      for(int i = 0; i < 4; ++i) {
        this.importBlocks[i] = null;
      }
    }
    // Every import is counted, whichever branch ran.
    ++importedFrameCnt;
  }

  /**
   * Prints the averages gathered since the last call and then resets each group of counters, so
   * every call reports one interval. Nothing is logged if there was no activity.
   */
  public static void logStatistics()
  {
    if(importedFrameCnt > 0 ||
       receivedEncodingCnt > 0 ||
       sentEncodingCnt > 0) {
      LogSupport.log("---------- Video Stats ----------");
      if(importedFrameCnt > 0) {
        LogSupport.log("VideoFrame.importedFrameCnt = " + importedFrameCnt);
        importedFrameCnt = 0;
      }
      if(receivedEncodingCnt > 0) {
        // Bytes times 8 gives bits, which are divided by the pixel count and rounded to two
        // decimals; for example, 1000 bytes over 76800 pixels prints 0.1.
        LogSupport.log("VideoFrame.receivedAvgBitsPerPixel = " +
                       (((int)((100.0 * receivedEncodingCumLen * 8.0) /
                               receivedPixelCnt + 0.5)) / 100.0));
        LogSupport.log("VideoFrame.receivedAvgEncodingLen = " +
                       (((int)((10.0 * receivedEncodingCumLen) /
                               receivedEncodingCnt + 0.5)) / 10.0) + " bytes");
        LogSupport.log("VideoFrame.receivedEncodingCnt = " + receivedEncodingCnt);
        if(receivedUnchangedBlkCnt > 0) {
          // Scaling by 1000 and dividing by 10 after rounding gives a percentage with one decimal
          // place.
          double unchangedBlkPct = ((int)((1000.0 * receivedUnchangedBlkCnt) /
                                          receivedBlkCnt + 0.5)) / 10.0;
          LogSupport.log("VideoFrame.receivedUnchangedBlkCnt = " +
                         receivedUnchangedBlkCnt + " (" + unchangedBlkPct + "%)");
        }
        if(receivedUnchangedBlkRunCnt > 0) {
          LogSupport.log("VideoFrame.receivedUnchangedBlkAvgRun = " +
                         (((int)((10.0 * receivedUnchangedBlkCnt) /
                                 receivedUnchangedBlkRunCnt + 0.5)) / 10.0));
        }
        receivedBlkCnt = 0;
        receivedEncodingCnt = 0L;
        receivedEncodingCumLen = 0L;
        receivedPixelCnt = 0;
        receivedUnchangedBlkCnt = 0L;
        receivedUnchangedBlkRunCnt = 0L;
      }
      if(sentEncodingCnt > 0) {
        LogSupport.log("VideoFrame.sentAvgBitsPerPixel = " +
                       (((int)((100.0 * sentEncodingCumLen * 8.0) /
                               sentPixelCnt + 0.5)) / 100.0));
        LogSupport.log("VideoFrame.sentAvgEncodingLen = " +
                       (((int)((10.0 * sentEncodingCumLen) /
                               sentEncodingCnt + 0.5)) / 10.0) + " bytes");
        LogSupport.log("VideoFrame.sentEncodingCnt = " + sentEncodingCnt);
        if(sentAverageFilterCnt > 0) {
          double pct = ((int)((1000.0 * sentAverageFilterCnt) /
                              sentEncodingCnt + 0.5)) / 10.0;
          LogSupport.log("VideoFrame.sentAverageFilterCnt = " +
                         sentAverageFilterCnt + " (" + pct + "%)");
        }
        if(sentDeltaFilterCnt > 0) {
          double pct = ((int)((1000.0 * sentDeltaFilterCnt) /
                              sentEncodingCnt + 0.5)) / 10.0;
          LogSupport.log("VideoFrame.sentDeltaFilterCnt = " +
                         sentDeltaFilterCnt + " (" + pct + "%)");
        }
        if(sentUnchangedBlkCnt > 0) {
          double pct = ((int)((1000.0 * sentUnchangedBlkCnt) /
                              sentBlkCnt + 0.5)) / 10.0;
          LogSupport.log("VideoFrame.sentUnchangedBlkCnt = " +
                         sentUnchangedBlkCnt + " (" + pct + "%)");
        }
        if(sentUnchangedBlkRunCnt > 0) {
          LogSupport.log("VideoFrame.sentUnchangedBlkAvgRun = " +
                         (((int)((10.0 * sentUnchangedBlkCnt) /
                                 sentUnchangedBlkRunCnt + 0.5)) / 10.0));
        }
        sentAverageFilterCnt = 0L;
        sentBlkCnt = 0;
        sentDeltaFilterCnt = 0L;
        sentEncodingCnt = 0L;
        sentEncodingCumLen = 0L;
        sentPixelCnt = 0;
        sentUnchangedBlkCnt = 0L;
        sentUnchangedBlkRunCnt = 0L;
      }
      // VideoBlock statistics are logged only when frame activity was logged, and in that case
      // they follow the frame statistics.
      VideoBlock.logStatistics();
    }
  }

  /**
   * Gets a preview image for this frame.  The pixels are scaled down to the
   * desired resolution when needed and, unless raw preview is enabled, run
   * through the blocks and the deblocking filter.
   *
   * @param sourceRes  the resolution of the data in <code>pixelBuf</code>
   * @param pixelBuf   the pixel buffer holding the source image, which
   *                   receives the preview image
   * @return the actual resolution of the preview image
   */

  public synchronized int previewPixels(int sourceRes, int[] pixelBuf)
  {
    // Downscales the image like putPixels but does not change trueQuality or the sent counters.
    // Blocks are allocated lazily in the layout of the resulting resolution.
    if(sourceRes != COARSE_RES && sourceRes != MEDIUM_RES && sourceRes != FINE_RES) {
      throw new IllegalArgumentException("Invalid sourceRes: " + sourceRes);
    }

    // Only the resolution part of the desired quality decides the downscale. The fidelity is
    // passed to each block further down.
    int desiredRes = this.desiredQuality >> RES_SHIFT;
    if(sourceRes == FINE_RES && desiredRes == COARSE_RES) {
      convertImageToQuarterScale(FINE_WIDTH, FINE_HEIGHT, pixelBuf);
      sourceRes = COARSE_RES;
    } else if(sourceRes == FINE_RES && desiredRes == MEDIUM_RES) {
      convertImageToHalfScale(FINE_WIDTH, FINE_HEIGHT, pixelBuf);
      sourceRes = MEDIUM_RES;
    } else if(sourceRes == MEDIUM_RES && desiredRes == COARSE_RES) {
      convertImageToHalfScale((FINE_WIDTH >> 1), (FINE_HEIGHT >> 1), pixelBuf);
      sourceRes = COARSE_RES;
    }
    // A raw preview returns the scaled image without block processing or deblocking.
    if(VideoDebug.RAW_PREVIEW.isEnabled()) {
      return sourceRes;
    }

    int height = getHeight(sourceRes);
    // Coarse height 60 rounds up to 64, so 80*4 = 320 pixels from index 4800 are zeroed. pixelBuf
    // must be large enough for the padded area.
    int extendedHeight = ((height + BLOCK_DIM - 1) / BLOCK_DIM) * BLOCK_DIM;
    int width = getWidth(sourceRes);
    if(height < extendedHeight) {
      int extendedArea = width * extendedHeight;
      int imageArea = width * height;
      for(int i = imageArea; i < extendedArea; ++i) {
        pixelBuf[i] = 0x00000000;
      }
    }

    int filterType = 0;  // no filter
    // Adding timeDelta makes lastFilterTime equal the current time. The first call compares
    // against 0, so the delta is large and the average filter is not chosen.
    long timeDelta = Platform.currentTimeMillis() - this.lastFilterTime;
    this.lastFilterTime += timeDelta;
    if(timeDelta <= MAX_AVERAGE_MILLIS &&
       VideoDebug.USE_AVERAGE_FILTER.isEnabled()) {
      filterType = 2;  // average filter
    } else if(VideoDebug.USE_DELTA_FILTER.isEnabled()) {
      filterType = 1;  // delta filter
    }

    int blockIdx = 0;
    for(int yOff = 0; yOff < height; yOff += BLOCK_DIM) {
      for(int xOff = 0; xOff < width; xOff += BLOCK_DIM) {
        // Preview can run before setTrueQuality has built the grid, so missing blocks are taken
        // from the pool here.
        if(this.blockStore[blockIdx] == null) {
          this.blockStore[blockIdx] = VideoBlock.getVideoBlock();
        }
        this.blockStore[blockIdx++].previewPixels(pixelBuf,
                                                  xOff,
                                                  yOff,
                                                  width,
                                                  this.desiredQuality & FIDELITY_MASK,
                                                  filterType);
      }
    }

    // Unlike getPixels, this filter is not controlled by the debug switch. It also uses the
    // picture's real height rather than the padded one.
    deblockingFilter(pixelBuf, width, height);

    return sourceRes;
  }

  /**
   * Stores pixel data into blocks based on an encoding.
   *
   * @param encodingBuf    the encoding buffer
   * @param encodingLength the length of the `cooked' data in
   *                       <code>encodingBuf</code>
   */

  public synchronized void putEncoding(byte[] encodingBuf, int encodingLength)
  {
    // Decodes an encoding written by getEncoding: a 3-bit quality, then block encodings and
    // zero-prefixed run codes in row-major block order. Blocks covered by a run, and blocks past
    // the last coded one, are left as they were.
    if(encodingLength < 1 || encodingLength > encodingBuf.length) {
      throw new IllegalArgumentException("Invalid encodingLength: " + encodingLength);
    }

    int blockIdx = 0;
    int encodingOff = 0;
    // encodingLim is one less than the total bit count, and the loop stops once fewer bits than
    // the run code being checked remain.
    int encodingLim = 8 * encodingLength - 1;
    // The header quality reshapes the grid before any block is decoded, so later block indices
    // refer to the sender's layout.
    setTrueQuality(VideoBlock.getBitField(encodingBuf, encodingOff, FRAME_QUALITY_SIZE));
    encodingOff += FRAME_QUALITY_SIZE;
    if(encodingLength < encodingBuf.length) {
      // Drill a zero value at end to guarantee we never misinterpret end.
      encodingBuf[encodingLength] = 0;
    }

    int unchangedBlkCnt;
    int unchangedBlockRun = 0;
    try {
      // Decode failures, such as a block index past the grid, are caught and logged, and blocks
      // already decoded keep their new contents.
      while(encodingOff < encodingLim) {
        // The long prefix is checked first because its leading 3 bits match the short prefix.
        // getEncoding never writes a short count of 0, so 000 followed by a count never reads as
        // six zero bits.
        if(VideoBlock.getBitField(encodingBuf, encodingOff, UNCHANGED_LARGE_PFX_SIZE) == UNCHANGED_PFX) {
          // When too few bits remain for a complete code, the rest is treated as padding.
          if(encodingOff + UNCHANGED_LARGE_CODE_SIZE <= encodingLim) {
            encodingOff += UNCHANGED_LARGE_PFX_SIZE;
            unchangedBlkCnt = VideoBlock.getBitField(encodingBuf,
                                                     encodingOff,
                                                     UNCHANGED_LARGE_CNT_SIZE);
            encodingOff += UNCHANGED_LARGE_CNT_SIZE;
            unchangedBlockRun += unchangedBlkCnt;
            receivedUnchangedBlkCnt += unchangedBlkCnt;
            blockIdx += unchangedBlkCnt;
          } else {
            break;
          }
        } else if(VideoBlock.getBitField(encodingBuf, encodingOff, UNCHANGED_SMALL_PFX_SIZE) == UNCHANGED_PFX) {
          // For example, the bits 000 011 skip three blocks, which keep their previous contents.
          if(encodingOff + UNCHANGED_SMALL_CODE_SIZE <= encodingLim) {
            encodingOff += UNCHANGED_SMALL_PFX_SIZE;
            unchangedBlkCnt = VideoBlock.getBitField(encodingBuf,
                                                     encodingOff,
                                                     UNCHANGED_SMALL_CNT_SIZE);
            encodingOff += UNCHANGED_SMALL_CNT_SIZE;
            unchangedBlockRun += unchangedBlkCnt;
            receivedUnchangedBlkCnt += unchangedBlkCnt;
            blockIdx += unchangedBlkCnt;
          } else {
            break;
          }
        } else {
          // A coded block ends the pending run, which is then counted for the average-run
          // statistic.
          if(unchangedBlockRun > 0) {
            receivedBlkCnt += unchangedBlockRun;
            ++receivedUnchangedBlkRunCnt;
            unchangedBlockRun = 0;
          }
          // The block reads its own bits and returns how many it consumed, and decoding continues
          // right after them.
          encodingOff += this.blockStore[blockIdx].putEncoding(encodingBuf,
                                                               encodingOff);
          ++blockIdx;
          ++receivedBlkCnt;
        }
      }
      // A run still open when the loop ends is counted here.
      if(unchangedBlockRun > 0) {
        receivedBlkCnt += unchangedBlockRun;
        ++receivedUnchangedBlkRunCnt;
      }
    } catch(Throwable t) {
      // The exception is logged rather than rethrown, so the statistics below are still updated.
      LogSupport.exception(this, "putEncoding", t, true);
    }
    // The received length counts bits actually decoded, rounded up to bytes, rather than
    // encodingLength.
    ++receivedEncodingCnt;
    receivedEncodingCumLen += (encodingOff + 7) / 8;
    receivedPixelCnt += this.blockRowCnt * this.blockColCnt * BLOCK_DIM * BLOCK_DIM;
  }

  /**
   * Assigns the pixel data specified in the pixel buffer into blocks.  If
   * the source resolution is higher than the desired resolution, the input
   * data is scaled down to the desired resolution first.  If the source
   * resolution matches the desired one, the frame takes the desired quality;
   * otherwise it takes the source resolution in color.
   *
   * @param sourceRes the resolution of the data in <code>pixelBuf</code>
   * @param pixelBuf  the buffer with the pixel data to import
   */

  public synchronized void putPixels(int sourceRes, int[] pixelBuf)
  {
    // Loads a captured image into the blocks for encoding. pixelBuf must be sized for the source
    // resolution plus any block padding, because it is scaled in place and then padded.
    if(sourceRes != COARSE_RES && sourceRes != MEDIUM_RES && sourceRes != FINE_RES) {
      throw new IllegalArgumentException("Invalid sourceRes: " + sourceRes);
    }

    int desiredRes = this.desiredQuality >> RES_SHIFT;
    if(sourceRes == FINE_RES && desiredRes == COARSE_RES) {
      convertImageToQuarterScale(FINE_WIDTH, FINE_HEIGHT, pixelBuf);
      sourceRes = COARSE_RES;
    } else if(sourceRes == FINE_RES && desiredRes == MEDIUM_RES) {
      convertImageToHalfScale(FINE_WIDTH, FINE_HEIGHT, pixelBuf);
      sourceRes = MEDIUM_RES;
    } else if(sourceRes == MEDIUM_RES && desiredRes == COARSE_RES) {
      convertImageToHalfScale((FINE_WIDTH >> 1), (FINE_HEIGHT >> 1), pixelBuf);
      sourceRes = COARSE_RES;
    }

    int height = getHeight(sourceRes);
    int width = getWidth(sourceRes);
    // Only the coarse height of 60 is not a multiple of 8. The four padding rows are zeroed so the
    // bottom row of blocks reads defined pixels.
    if(height % BLOCK_DIM != 0) {
      int extendedHeight = ((height + BLOCK_DIM - 1) / BLOCK_DIM) * BLOCK_DIM;
      int extendedArea = width * extendedHeight;
      int imageArea = width * height;
      for(int i = imageArea; i < extendedArea; ++i) {
        pixelBuf[i] = 0x00000000;
      }
    }

    // A source below the desired resolution cannot be upscaled, so the frame takes the source
    // resolution in color; for example, a MEDIUM source with FINE_GRAYS desired gives MEDIUM_COLOR
    // (3).
    if(sourceRes == desiredRes) {
      setTrueQuality(this.desiredQuality);
    } else {
      setTrueQuality((sourceRes << RES_SHIFT) | COLOR);
    }

    // The filter is chosen the same way as in previewPixels, and here the choice is also counted
    // in the sent statistics.
    int filterType = 0;  // no filter
    long timeDelta = Platform.currentTimeMillis() - this.lastFilterTime;
    this.lastFilterTime += timeDelta;
    if(timeDelta <= MAX_AVERAGE_MILLIS &&
       VideoDebug.USE_AVERAGE_FILTER.isEnabled()) {
      filterType = 2;  // average filter
      ++sentAverageFilterCnt;
    } else if(VideoDebug.USE_DELTA_FILTER.isEnabled()) {
      filterType = 1;  // delta filter
      ++sentDeltaFilterCnt;
    }

    // setTrueQuality has just made sure every block in the grid exists, and the loop visits
    // exactly blockCnt blocks, for example 8 rows of 10 at coarse resolution.
    int blockIdx = 0;
    for(int yOff = 0; yOff < height; yOff += BLOCK_DIM) {
      for(int xOff = 0; xOff < width; xOff += BLOCK_DIM) {
        this.blockStore[blockIdx++].putPixels(pixelBuf,
                                              xOff,
                                              yOff,
                                              width,
                                              filterType);
      }
    }
  }

  /**
   * Sets the desired frame quality.
   *
   * @param newQuality the desired frame quality
   */

  public synchronized void setQuality(int newQuality)
  {
    // Only the requested quality changes. The blocks are reshaped when a later call runs
    // setTrueQuality.
    switch(newQuality) {
      case COARSE_GRAYS:
      case COARSE_COLOR:
      case MEDIUM_GRAYS:
      case MEDIUM_COLOR:
      case FINE_GRAYS:
      case FINE_COLOR:
        this.desiredQuality = newQuality;
        break;
      default:
        throw new IllegalArgumentException("Invalid quality: " + newQuality);
    }
  }

  private void setTrueQuality(int newQuality)
  {
    // Setting the current quality again does nothing. An invalid value throws before any state
    // changes.
    if(newQuality != this.trueQuality) {
      switch(newQuality) {
        case COARSE_GRAYS:
        case COARSE_COLOR:
          this.blockColCnt = 10;
          this.blockRowCnt = 8;
          break;
        case MEDIUM_GRAYS:
        case MEDIUM_COLOR:
          this.blockColCnt = 20;
          this.blockRowCnt = 15;
          break;
        case FINE_GRAYS:
        case FINE_COLOR:
          this.blockColCnt = 40;
          this.blockRowCnt = 30;
          break;
        default:
          throw new IllegalArgumentException("Invalid quality: " + newQuality);
      }

      // blockCnt is always columns times rows; for example, 20x15 gives 300 at medium resolution.
      this.trueQuality = newQuality;
      this.blockCnt = this.blockColCnt * this.blockRowCnt;

      // When the grid shrinks, the surplus blocks go back to the pool, for example indices 80 to
      // 1199 when moving from fine to coarse. The scan stops at the first null, so it depends on
      // allocated blocks forming a contiguous prefix.
      for(int blockIdx = this.blockCnt; blockIdx < this.blockStore.length && this.blockStore[blockIdx] != null; ++blockIdx) {
        VideoBlock.freeVideoBlock(this.blockStore[blockIdx]);
        this.blockStore[blockIdx] = null;
      }
      // When the grid grows, missing blocks come from the pool. Every block, new or reused, is
      // told the new quality.
      for(int blockIdx = 0; blockIdx < this.blockCnt; ++blockIdx) {
        if(this.blockStore[blockIdx] == null) {
          this.blockStore[blockIdx] = VideoBlock.getVideoBlock();
        }
        this.blockStore[blockIdx].setQuality(newQuality);
      }
    }
  }
}
