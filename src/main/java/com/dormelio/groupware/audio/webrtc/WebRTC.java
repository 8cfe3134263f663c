package com.dormelio.groupware.audio.webrtc;

import com.dormelio.groupware.audio.module.SampleData;
import com.dormelio.util.log.LogSupport;

import java.util.Date;
import java.util.LinkedList;

/*
 * Wrapper class for the WebRTC audio processing module (APM) and its components.
 */
public class WebRTC
{
    // static members & methods ----------------------------------------------------------------------

    private static final int WebrtcCode_badDataLengthError = -8;
    /**
     * Native return codes. processStream treats -13 as a warning rather than a failure.
     */
    private static final int WebrtcCode_badStreamParameterWarning = -13;

    /**
     * Set only by the static initializer. While false, defaultInit never creates a module and apm
     * stays 0.
     */
    private static boolean nativeLibLoaded = false;

    private static native String nativeGetVersion();

    // instance members & methods ----------------------------------------------------------------------
    private boolean recording = false;

    /**
     * Native module handle. 0 means the module has not been created or has been destroyed.
     */
    private long apm = 0;
    /**
     * Held around the native analyze and process calls, so the reverse and forward streams never
     * use the module at the same time.
     */
    private Object apmLock = new Object();

    /**
     * The setters only store these values and raise the matching Changed flag.
     * checkProcessParameters applies them under apmLock before the next chunk is processed.
     */
    private volatile int echoCancellationLevel = 2;
    private volatile boolean echoCancellationLevelChanged = false;
    private volatile int noiseSuppressionLevel = 0;
    private volatile boolean noiseSuppressionLevelChanged = false;
    private volatile int agcCompressionGain = 5;
    private volatile boolean agcCompressionGainChanged = false;
    private volatile int agcTargetLevel = 6;
    private volatile boolean agcTargetLevelChanged = false;

    private volatile boolean noiseSuppressionEnabled = true;
    private volatile boolean noiseSuppressionChanged = false;

    private volatile boolean useAGC = false;
    private volatile boolean useAEC = false;
    private volatile boolean useMetrics = false;
    private volatile boolean metricsSettingChanged = false;

    private int sampleRate;
    /**
     * AGC analog level (0-255) after the last processStream, and the caller's mic level (0-100)
     * seen then.
     */
    private int oldLevel = 0;
    private int oldMicLevel = 0;

    private native long apm_Create();
    private native void apm_Destroy(long apm);
    private native void apm_setDebug(int enable);
    private native int apm_startDebugRecording(long apm, String filename);
    private native void apm_stopDebugRecording(long apm);
    private native int apm_SetSampleRateHz(long apm, int sample_rate_hz);
    private native int apm_SetNumChannels(long apm, int numInputChannels, int numOutputChannels);
    private native int apm_SetNumReverseChannels(long apm, int numReverseChannels);
    private native int apm_SetStreamDelayMS(long apm, int latencyMS);

    private native int apmHPF_enable(long apm, int enable);
    private native int apmNS_enable(long apm, int enable);
    private native int apmAGC_enable(long apm, int enable);
    private native int apmLE_enable(long apm, int enable);
    private native int apmVAD_enable(long apm, int enable);
    private native int apmEC_enable(long apm, int enable);

    private native int apmHPF_enabled(long apm);
    private native int apmNS_enabled(long apm);
    private native int apmAGC_enabled(long apm);
    private native int apmLE_enabled(long apm);
    private native int apmVAD_enabled(long apm);
    private native int apmEC_enabled(long apm);

    private native int apmVAD_setFrameSize_ms(long apm, int frameSize);
    private native int apmVAD_getFrameSize_ms(long apm);
    private native int apmVAD_setLikelihood(long apm, int likelihood);
    private native int apmVAD_getLikelihood(long apm);
    private native int apmVAD_hasVoice(long apm);

    private native int apmNS_setLevel(long apm, int level);
    private native int apmNS_getLevel(long apm);

    private native int apmEC_enableDriftCompensation(long apm, int enable);
    private native int apmEC_enableMetrics(long apm, int enable);
    private native int apmEC_setDeviceSampleRateHz(long apm, int rate);
    private native int apmEC_setStreamDriftSamples(long apm, int driftSamples);
    private native int apmEC_setSuppressionLevel(long apm, int level);
    private native int apmEC_printMetrics(long apm);
    private native int apmEC_hasEcho(long apm);

    private native int apmAGC_setAnalogLevelLimits(long apm, int min, int max);
    private native int apmAGC_setMode(long apm, int mode /*webrtc::GainControl::Mode*/);
    private native int apmAGC_setAnalogLevel(long apm, int level);
    private native int apmAGC_getAnalogLevel(long apm);
    private native int apmAGC_streamIsSaturated(long apm);
    private native int apmAGC_getTargetLevel(long apm);
    private native int apmAGC_setTargetLevel(long apm, int level);
    private native int apmAGC_getCompressionGain(long apm);
    private native int apmAGC_setCompressionGain(long apm, int gain);
    private native int apmAGC_getLimiterEnabled(long apm);
    private native int apmAGC_setLimiterEnabled(long apm, int enable);

    private native int apm_processStream(long apm, short[] data, short channelElements, int sampleRateHz);
    private native int apm_analyzeReverseStream(long apm, short[] data, short channelElements, int sampleRate);

    /**
     * A load failure is printed, not thrown, so the class still loads. Instances then never get a
     * module and leave audio unchanged.
     */
    static
    {
        try
        {
            System.loadLibrary("WebRTC");
            System.out.println("Loaded native library WebRTC, version: " + nativeGetVersion());
            nativeLibLoaded = true;
        }
        catch (Throwable t)
        {
            System.out.println("[ FAILED to load WebRTC library ] " + t);
        }
    }

    // Reference (playback) audio queued as SampleData chunks for the echo canceller's
    // reverse stream analysis, and the total number of samples queued.
    private LinkedList aecQueue = new LinkedList();
    /**
     * Samples still unread across aecQueue. For a partly consumed head chunk, only its remaining
     * part counts.
     */
    private volatile int aecQueueAmt = 0;

    /**
     * No module is created here. defaultInit must succeed before audio is processed.
     */
    public WebRTC()
    {
        apm = 0;
    }

    /**
     * sampleRate is updated only when the native call returns 0, so chunk sizes keep matching the
     * module.
     */
    public int setSampleRate(int _sampleRate)
    {
        int ret = apm_SetSampleRateHz(apm, _sampleRate);

        if (ret == 0)
        {
            sampleRate = _sampleRate;
            LogSupport.message(this, "setSampleRate", "set sample rate " + _sampleRate);
        }
        else
            LogSupport.error(this, "setSampleRate", "FAILED setting sample rate " + _sampleRate + "  ret=" + ret);

        return ret;
    }

    /**
     * Returns false when there is no module. Only a native result of exactly 1 counts as echo.
     */
    public boolean hasEcho()
    {
        boolean ret = false;
        if (apm != 0)
        {
            int h = apmEC_hasEcho(apm);

            ret = (1 == h);
        }

        return ret;
    }

    /**
     * These setters take effect at the next processed chunk, not immediately.
     */
    public void setNoiseSuppression(boolean enable)
    {
        noiseSuppressionEnabled = enable;
        noiseSuppressionChanged = true; // set enable/disable in process thread
    }

    public void setNoiseSuppressionLevel(int level)
    {
        noiseSuppressionLevel = level;
        noiseSuppressionLevelChanged = true;
    }

    public void setEchoCancellationLevel(int level)
    {
        echoCancellationLevel = level;
        echoCancellationLevelChanged = true;
    }

    public void enableMetrics(boolean enable)
    {
        useMetrics = enable;
        metricsSettingChanged = true;
    }

    public static enum PlatformType
    {
        PLATFORM_WINDOWS,
        PLATFORM_OSX
    }

    /**
     * Applied at the next processed chunk whether or not AGC is enabled.
     */
    public void setCompressionGain(int gain)
    {
        agcCompressionGain = gain;
        agcCompressionGainChanged = true;
        LogSupport.message(this, "setCompressionGain", "reset AGC to set compression gain: " + agcCompressionGain);
    }

    public void setTargetLevel(int level)
    {
        agcTargetLevel = level;
        agcTargetLevelChanged = true;
        LogSupport.message(this, "setTargetLevel", "reset AGC to set target level: " + agcTargetLevel);
    }

    /*
     * Enables or disables AGC.  When enabling, the analog level limits, mode, target level,
     * compression gain and limiter are set first, then the AGC is turned on with apmAGC_enable(..).
     * Returns 0 on success, otherwise a non-zero error code.
     */
    public int initAGC(boolean enable)
    {
        int retValue=0;

        if (0 != apm)
        {
            // Acts only on a change of state. Enabling when already on, or disabling when off,
            // returns 0 with no native calls.
            if (enable && !useAGC)
            {
                LogSupport.message(this, "initAGC", "initializing AGC...");

                LogSupport.message(this, "initAGC", "AGC target level: " + agcTargetLevel);
                LogSupport.message(this, "initAGC", "AGC compression gain: " + agcCompressionGain);

                // The 0-255 range matches the scale processStream maps the caller's 0-100 mic
                // level onto.
                int ret1 = apmAGC_setAnalogLevelLimits(apm, 0, 255);
                int ret2 = apmAGC_setMode(apm, 0);  // AdaptiveAnalog
                int ret3 = apmAGC_setTargetLevel(apm, agcTargetLevel); // 0 = highest volume, 31 = lowest
                int ret4 = apmAGC_setCompressionGain(apm, agcCompressionGain);
                // The limiter is turned off.
                int ret5 = apmAGC_setLimiterEnabled(apm, 0);
                // AGC is switched on only if every setting was accepted. Otherwise it stays off
                // and -1 is returned.
                if (0 == ret1 && 0 == ret2 && 0 == ret3 && 0 == ret4 && 0 == ret5)
                {
                    retValue = apmAGC_enable(apm, 1);
                    if (0 != retValue)
                    {
                        LogSupport.message(this, "initAGC", "FAILED enabling AGC");
                        useAGC = false;
                    }
                    else
                        useAGC = true;
                }
                else
                {
                    LogSupport.error(this, "initAGC", "AGC FAILED initialization");
                    retValue = -1;
                    useAGC = false;
                }
            }
            else if (!enable && useAGC)
            {
                LogSupport.message(this, "initAGC", "disabling AGC...");
                // useAGC is cleared before the native call, so it reads false even if disabling
                // fails.
                useAGC = false;
                retValue = apmAGC_enable(apm, 0);
            }
        }
        else
        {
            // Without a module, both enable and disable report -1.
            LogSupport.message(this, "initAGC", "disabling AGC since webrtc not initialized");
            retValue = -1;
            useAGC = false;
        }

        return retValue;
    }

    /**
     * Enables or disables echo cancellation.  Drift compensation is always turned off.
     *
     * @param enable - true to enable AEC, false to disable it.
     * @return 0 on success, otherwise a non-zero error code.
     */
    public int initAEC(boolean enable)
    {
        int retValue=0;

        if (0 != apm)
        {
            // Acts only on a change of state, like initAGC.
            if (enable && !useAEC)
            {
                LogSupport.message(this, "initAEC", "initializing AEC...");

                int ret1 = apmEC_setSuppressionLevel(apm, echoCancellationLevel);
                int ret2 = apmEC_enableDriftCompensation(apm, 0);
                int ret3 = apmEC_enableMetrics(apm, (useMetrics ? 1 : 0));
                // The debug setting follows the metrics setting. checkProcessParameters keeps the
                // two in step as well.
                apm_setDebug(useMetrics ? 1 : 0);

                if (0 == ret1 && 0 == ret2 && 0 == ret3)
                {
                    retValue = apmEC_enable(apm, 1);
                    if (0 != retValue)
                    {
                        LogSupport.error(this, "initAEC", "FAILED enabling AEC");
                        useAEC = false;
                    }
                    else
                        useAEC = true;
                }
                else
                {
                    LogSupport.error(this, "initAEC", "AEC FAILED initialization");
                    retValue = -1;
                    useAEC = false;
                }
            }
            else if (!enable && useAEC)
            {
                LogSupport.message(this, "initAEC", "disabling AEC...");
                useAEC = false;
                retValue = apmEC_enable(apm, 0);
            }
        }
        else
        {
            LogSupport.message(this, "initAEC", "disabling AEC since webrtc not initialized");
            retValue = -1;
            useAEC = false;
        }

        return retValue;
    }

    public void startDebugRecording()
    {
        if (0 != apm)
        {
            Date date = new Date();
            // The name carries epoch milliseconds, e.g. _webrtc_debug_<ms>.pb.
            String fname = "_webrtc_debug_" + date.getTime() + ".pb";
            int ret = apm_startDebugRecording(apm, fname);
            if (0 != ret)
                LogSupport.error(this, "startDebugRecording", "problem starting webrtc debug recording: " + fname);
            else
            {
                recording = true;
                LogSupport.message(this, "startDebugRecording", "starting webrtc debug recording: " + fname);
            }
        }
    }

    public void stopDebugRecording()
    {
        // Does nothing unless a recording was started successfully.
        if (0 != apm && recording)
        {
            Date date = new Date();
            recording = false;
            LogSupport.message(this, "stopDebugRecording", "stopping webrtc debug recording: time stamp = " + date.getTime());
            apm_stopDebugRecording(apm);
        }
    }

    // Note: AEC and AGC are enabled separately from this init method.
    public int defaultInit(int _sampleRate)
    {
        int retValue=0;

        // create the Audio Processing Module instance
        if (0 == apm && nativeLibLoaded)
            apm = apm_Create();
        else
            LogSupport.message(this, "defaultInit", "nativeLibLoaded = " + nativeLibLoaded + "   Did NOT create apm <---");

        if (0 != apm)
        {
            apm_setDebug(0);

            int ret0 = apm_SetSampleRateHz(apm, _sampleRate);
            // Mono in, mono out and a mono reverse stream, matching the single-channel buffers
            // that processStream and analyzeReverseStream pass.
            int ret1 = apm_SetNumChannels(apm, 1, 1);
            int ret2 = apm_SetNumReverseChannels(apm, 1);

            int ret3 = apmHPF_enable(apm, 1);
            int ret4 = apmNS_setLevel(apm, noiseSuppressionLevel);
            int ret5 = apmNS_enable(apm, (noiseSuppressionEnabled ? 1 : 0));

            // Any rejected setting destroys the module. A failed init therefore leaves apm at 0
            // and sampleRate unchanged.
            if (0 != ret0 || 0 != ret1 || 0 != ret2 || 0 != ret3 || 0 != ret4 || 0 != ret5)
            {
                LogSupport.error(this, "defaultInit", "FAILED initializing webrtc: ret0 = " + ret0 + " ret1 = " + ret1 + " ret2 = " + ret2 +
                        " ret3 = " + ret3 + " ret4 = " + ret4 + " ret5 = " + ret5);

                apm_Destroy(apm);
                apm = 0;
                retValue = -1;
            }

            if (0 == retValue)
            {
                sampleRate = _sampleRate;
                LogSupport.message(this, "defaultInit", "initialized");
            }
        }
        else
            retValue = -1;

        return retValue;
    }

    /**
     * Appends the first sampleCnt samples of the played remote audio to the reference queue
     * used for reverse stream analysis.
     * @param sampleCnt
     * @param data
     */
    private void enqueueReferenceAudio(int sampleCnt, short[] data)
    {
        // Only the first sampleCnt samples of data are added to the queue total.
        SampleData sampleData = new SampleData(data, 0, sampleCnt);
        aecQueue.addLast(sampleData);
        aecQueueAmt += sampleCnt;
    }

    /**
     * Reads queued playback samples for reverse stream processing.  If there are fewer than
     * countRequest samples queued, returns -1 indicating not ready.  Otherwise fills the
     * reference buffer from as many SampleData chunks as it takes.
     *
     * Returns the number of samples read and stored in the referenceBuf.
     */
    private int dequeueAECReferenceAudio(int countRequest, short[] referenceBuf)
    {
        int sampleCnt = 0;
        boolean queueExhausted = false;
        boolean balk = false;

        // We ensure that the total samples in the queue is enough to fill the reference buffer.
        if(aecQueueAmt < countRequest)
            balk = true;

        while (!balk && sampleCnt < countRequest && aecQueue.size() > 0)
        {
            int needed = countRequest - sampleCnt;

            SampleData sampleData = (SampleData)aecQueue.getFirst();
            // Example: needing 40 from a 160-sample chunk copies 40 and leaves that chunk with 120
            // samples at offset+40. When needed equals dataLen, the chunk is removed instead.
            if (needed < sampleData.dataLen)  // this chunk holds more than is needed
            {
                System.arraycopy(sampleData.dataBuf, sampleData.dataOff, referenceBuf, sampleCnt, needed);

                // we don't remove partial SampleData chunks, just update what remains.
                sampleData.dataOff += needed;
                sampleData.dataLen -= needed;

                sampleCnt += needed;
                aecQueueAmt -= needed;
            }
            else
            {
                System.arraycopy(sampleData.dataBuf, sampleData.dataOff, referenceBuf, sampleCnt, sampleData.dataLen);
                sampleCnt += sampleData.dataLen;

                aecQueue.removeFirst();
                aecQueueAmt -= sampleData.dataLen;
            }

            if (aecQueueAmt <= 0)
                queueExhausted = true;
        }

        if (balk)
            return -1;
        else
            return sampleCnt;
    }

    /**
     * Queues played remote audio and passes it to the APM's reverse stream analysis in
     * 10 ms frames.  Only does anything while AEC is enabled.  If not enough samples are
     * queued for a full frame, it returns and waits for the next call.
     * @param totalSampleCnt
     * @param data
     */
    public void analyzeReverseStream(int totalSampleCnt, short[] data)
    {
        // Nothing is queued while AEC is off, so reference audio does not pile up.
        if ((0 != apm) && useAEC)
        {
            enqueueReferenceAudio(totalSampleCnt, data);

            // calling for 10 ms processing...
            int samplesNeeded = (sampleRate * 10) / 1000;

            // We process 10 ms worth of audio until the queue holds less than 10 more ms
            int ret;
            // Whole frames are fed until the queue runs short. Leftover samples wait for the next
            // call. At 16000 Hz a frame is 160 samples.
            do
            {
                short[] refBuff = new short[samplesNeeded];
                int samplesDequeued = dequeueAECReferenceAudio(samplesNeeded, refBuff);
                // A -1 from dequeueAECReferenceAudio also lands here. In that case nothing was
                // consumed.
                if (samplesDequeued != samplesNeeded)
                {
                    return;  // not enough samples yet
                }
                else
                {
                    synchronized (apmLock)
                    {
                        ret = apm_analyzeReverseStream(apm, refBuff, (short)samplesDequeued, sampleRate);
                    }
                }
            } while (ret == 0);  // 0 means no error -- success

            // Reached only when the native call fails. The failed frame has already been dequeued
            // and is not retried.
            LogSupport.error(this, "analyzeReverseStream", "ERROR analyzing stream: " + ret + " samplesNeeded " + samplesNeeded);
        }
    }

    /**
     * Called from processStream under apmLock. Each changed setting is applied once, and native
     * return codes are ignored.
     */
    private void checkProcessParameters()
    {
        // check for parameter changes
        if (agcTargetLevelChanged)
        {
            apmAGC_setTargetLevel(apm, agcTargetLevel);
            agcTargetLevelChanged = false;
        }

        if (agcCompressionGainChanged)
        {
            apmAGC_setCompressionGain(apm, agcCompressionGain);
            agcCompressionGainChanged = false;
        }

        if (noiseSuppressionLevelChanged)
        {
            apmNS_setLevel(apm, noiseSuppressionLevel);
            noiseSuppressionLevelChanged = false;
        }

        if (echoCancellationLevelChanged)
        {
            apmEC_setSuppressionLevel(apm, echoCancellationLevel);
            echoCancellationLevelChanged = false;
        }

        if (noiseSuppressionChanged)
        {
            apmNS_enable(apm, (noiseSuppressionEnabled ? 1 : 0));
            noiseSuppressionChanged = false;
        }

        if (metricsSettingChanged)
        {
            apmEC_enableMetrics(apm, (useMetrics ? 1 : 0));
            apm_setDebug(useMetrics ? 1 : 0);
            metricsSettingChanged = false;
        }
    }

    /**
     * Processes captured audio in place, 10 ms at a time. currentMicLevel is 0-100 and latency is
     * in ms. Returns a suggested 0-100 mic level when the AGC moved the level, 0 otherwise, and -1
     * on error.
     */
    public int processStream(int totalSampleCount, short[] sampleBuff,
                             int currentMicLevel, int latency)
    {
        int prescribedMicLevel = 0;
        // sampleRate is at least 100 once a successful defaultInit has created the module; with
        // no module chunkSampleSize may be 0, so the size check below needs the module too.
        int chunkSampleSize = sampleRate / 100;  // (1 sec / 1000 ms) * 10 ms * sampleRate = (1/100) * sampleRate
        // Samples past the last whole chunk are not processed. For example, 500 samples at 16000
        // Hz gives 3 chunks and leaves 20 untouched.
        if (0 != apm && totalSampleCount % chunkSampleSize != 0)
            LogSupport.error(this, "processStream", "ERROR: handling " + totalSampleCount + " audio samples at a time");

        if (0 != apm)
        {
            // ProcessStream() takes at most 10 ms of audio per channel, so the input is processed in chunks.
            // just number of samples, not bytes
            int numChunks = totalSampleCount / chunkSampleSize;

            short[][] sampleBuffs = new short[numChunks][chunkSampleSize];
            int currLevel=0; int numPrescriptions=0; int delta=0; int newLevel=0;

            // Example: mic level 50 maps to (50*255+50)/100 = 128.
            if (useAGC)
            {
                // convert mic levels to 0 - 255 for AGC
                currLevel = (currentMicLevel * 255 + 50) / 100;

                // we've received this mic level before so use the webrtc APM's current level
                if (oldMicLevel == currentMicLevel)
                {
                    // Feeds back the module's own 0-255 level instead of the caller's value, which
                    // was rounded through the 0-100 scale.
                    currLevel = oldLevel;
                }
            }

            for (int i=0; i<numChunks; i++)
            {
                synchronized ( apmLock )
                {
                    if (useAGC)
                    {
                        // Every chunk starts from the same currLevel, so delta adds up each
                        // chunk's change separately.
                        int ret = apmAGC_setAnalogLevel(apm, currLevel);
                        if (0 != ret)
                        {
                            LogSupport.error(this, "processStream", "ERROR setting stream analog level: " + ret);
                            return -1;
                        }
                    }

                    if (useAEC)
                    {
                        // each remaining chunk after this one adds 10 ms to this chunk's delay.
                        int chunk_latency_ms = (numChunks-i-1) * 10;
                        // Example: 3 chunks with latency 40 set delays of 60, 50 and 40 ms.
                        int ret = apm_SetStreamDelayMS(apm, latency + chunk_latency_ms);
                        if (0 != ret)
                        {
                            LogSupport.error(this, "processStream", "ERROR setting stream delay (of " + latency + " + " + chunk_latency_ms +
                                    " ms)  returned: " + ret);
                            if (ret != WebrtcCode_badStreamParameterWarning)
                                return -1;  // don't fail for ret=-13, just warn.
                        }
                    }

                    // copy this chunk out of the caller's buffer for processing.
                    System.arraycopy(sampleBuff, i * chunkSampleSize, sampleBuffs[i], 0, chunkSampleSize);

                    // Pending setting changes are applied here, inside the lock and right before
                    // processing.
                    checkProcessParameters();

                    // process the chunk in sampleBuffs[i]
                    int ret = apm_processStream(apm, sampleBuffs[i], (short)chunkSampleSize, sampleRate);
                    if (0 != ret)
                    {
                        switch (ret)
                        {
                            case WebrtcCode_badDataLengthError:
                            {
                                LogSupport.error(this, "processStream", "Bad Data Length. chunkSampleSize = " + chunkSampleSize +
                                        "  sampleRate = " + sampleRate + " (ret=" + ret + ")");
                                break;
                            }

                            case WebrtcCode_badStreamParameterWarning: // we just continue with a warning.
                                LogSupport.message(this, "processStream", "Bad Stream Parameter Warning (ret=" + ret +
                                        ")  sampleRate = " + sampleRate + "  Will continue processing");
                                break;

                            default:
                            {
                                LogSupport.error(this, "processStream", "ERROR processing stream: " + ret);
                                break;
                            }
                        } // end switch

                        // On this return, earlier chunks in sampleBuff are processed and the rest
                        // are left untouched.
                        if (ret != WebrtcCode_badStreamParameterWarning)
                            return -1;
                    } // end if (0 != ret)

                    // When processing succeeded, track how the AGC changed the analog level.
                    if (0 == ret && useAGC)
                    {
                        newLevel = apmAGC_getAnalogLevel(apm);

                        // A negative value means the level could not be read. The previous level
                        // is kept and not counted as a change.
                        if(newLevel < 0)
                        {
                            LogSupport.error(this, "processStream", "AGC: ERROR getting stream analog level: " + ret);
                            newLevel = oldLevel;
                        }
                        else if(newLevel != currLevel)
                        {
                            delta += newLevel - currLevel;
                            numPrescriptions++;
                        }

                        if (1 == apmAGC_streamIsSaturated(apm))
                            LogSupport.message(this, "processStream", "AUDIO WARNING: stream is SATURATED");
                    }
                } // end synchronized ( apmLock )

                // copy the processed samples in sampleBuffs[i] back to the sample buff passed in here.
                System.arraycopy(sampleBuffs[i], 0, sampleBuff, i * chunkSampleSize, chunkSampleSize);
            } // end for numChunks

            // oldLevel holds the level after the last chunk only. Without AGC it stays 0.
            oldLevel = newLevel;
            oldMicLevel = currentMicLevel;
            if (numPrescriptions > 0 && useAGC)
            {
                // The average change per chunk (over all chunks) is added to the input level, then
                // scaled back to 0-100 with rounding. Example: currLevel 128 and delta +30 over 3
                // chunks gives (138*100+127)/255 = 54.
                prescribedMicLevel = (((currLevel + delta / numChunks) * 100) + 127) / 255;
            }
        }

        return prescribedMicLevel;
    }

    /**
     * Queued reference audio is dropped with the module. A later defaultInit creates a new module.
     */
    public void destroy()
    {
        if (0 != apm)
        {
            aecQueue.clear();
            aecQueueAmt = 0;

            apm_Destroy(apm);
            apm = 0;
            useAEC = false;
            useAGC = false;
        }
    }
}
