/*
 * Picks one Windows audio backend when constructed and forwards every AudioSupport call to it
 * unchanged, so device lists, mixer levels and sample transfer all come from that single delegate.
 * The choice is CoreAudio when the USE_WAVE_AUDIO debug option is off and Platform.getVersion() is
 * at least VISTA; otherwise it is WaveAudio. The class holds no state of its own besides the
 * delegate.
 */
package com.dormelio.groupware.audio.module.windows;

import com.dormelio.groupware.audio.AudioDebug;
import com.dormelio.groupware.audio.module.AudioSupport;
import com.dormelio.groupware.audio.module.DeviceSelectionPanel;
import com.dormelio.platform.Platform;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Windows-specific implementation of the audio device control access methods,
 * used for recording data from and writing data to the user's sound card
 * devices.  Using the WaveAudio or CoreAudio delegate based on the detected
 * Windows version.
 **/

public class WinAudioSupport implements AudioSupport
{
	
	/**
	 * Lowest Platform.getVersion() value for which CoreAudio is chosen.
	 */
	private final static int VISTA = 6;
	/**
	 * Assigned only in the constructor, so the backend is fixed for the object's lifetime and is
	 * never null once construction finishes.
	 */
	private AudioSupport audioSupport;
	/**
	 * Create a new instance, choosing the audio implementation to delegate to.
	 */

	public WinAudioSupport()
	{
		// Use wave audio if the debug option requests it, otherwise
		// only use core audio for Vista and later
		if (!AudioDebug.USE_WAVE_AUDIO.isEnabled() && 
			Platform.getVersion() >= VISTA)
		{
			// For example, version 10 with the debug option disabled passes both tests and ends up
			// here.
			audioSupport = new CoreAudio();
		}
		else
		{
			// Reached for version 5, or for any version when USE_WAVE_AUDIO is enabled, since that
			// option overrides the version test.
			audioSupport = new WaveAudio();
		}
	}
	
	/**
	 * Latency counts depend entirely on the chosen backend, so callers see different values on the
	 * two paths.
	 */
	@Override
	public int getLatentInputSamplesCount()
	{
		return audioSupport.getLatentInputSamplesCount();
	}
	@Override
	public int getLatentOutputSamplesCount()
	{
		return audioSupport.getLatentOutputSamplesCount();
	}

	@Override
	public void closeMike()
	{
		audioSupport.closeMike();
	}

	@Override
	public void closeSpkr()
	{
		audioSupport.closeSpkr();
	}

	@Override
	public void flushMike()
	{
		audioSupport.flushMike();
	}

	@Override
	public void flushSpkr()
	{
		audioSupport.flushSpkr();
	}

	@Override
	public String getInputDevice()
	{
		return audioSupport.getInputDevice();
	}

	@Override
	public String[] getInputDeviceList()
	{
		return audioSupport.getInputDeviceList();
	}

	@Override
	public String getInputDeviceDisplayName(String deviceHnd)
	{
		return audioSupport.getInputDeviceDisplayName(deviceHnd);
	}

	@Override
	public DeviceSelectionPanel getInputDeviceSelectionPanel(JButton okBtn, 
			ActionListener selectionAL)
	{
		return audioSupport.getInputDeviceSelectionPanel(okBtn, selectionAL);
	}

	@Override
	public int getMikeBoost()
	{
		return audioSupport.getMikeBoost();
	}

	@Override
	public int getMikeGain()
	{
		return audioSupport.getMikeGain();
	}

	@Override
	public String getOutputDevice()
	{
		return audioSupport.getOutputDevice();
	}

	@Override
	public String[] getOutputDeviceList()
	{
		return audioSupport.getOutputDeviceList();
	}

	@Override
	public String getOutputDeviceDisplayName(String deviceHnd)
	{
		return audioSupport.getOutputDeviceDisplayName(deviceHnd);
	}

	@Override
	public DeviceSelectionPanel getOutputDeviceSelectionPanel(JButton okBtn, 
			ActionListener selectionAL)
	{
		return audioSupport.getOutputDeviceSelectionPanel(okBtn, selectionAL);
	}

	@Override
	public int getSpkrVolume()
	{
		return audioSupport.getSpkrVolume();
	}

	@Override
	public void initialize()
	{
		audioSupport.initialize();
	}

	@Override
	public boolean isInputDeviceSelectionSupported()
	{
		return audioSupport.isInputDeviceSelectionSupported();
	}

	@Override
	public boolean isOutputDeviceSelectionSupported()
	{
		return audioSupport.isOutputDeviceSelectionSupported();
	}

	/**
	 * The delegate's return value is passed back as is, with no check against desiredRate.
	 */
	@Override
	public int openMike(int desiredRate)
	{
		return audioSupport.openMike(desiredRate);
	}

	@Override
	public int openSpkr(int desiredRate)
	{
		return audioSupport.openSpkr(desiredRate);
	}

	/**
	 * The buffer, offset and count go straight through; any range checking is left to the
	 * delegate.
	 */
	@Override
	public void readMike(short[] samples, int samplesOff, int samplesCnt)
	{
		audioSupport.readMike(samples, samplesOff, samplesCnt);
	}

	@Override
	public void setInputDevice(String device)
	{
		audioSupport.setInputDevice(device);
	}

	@Override
	public void setMikeBoost(int percent)
	{
		audioSupport.setMikeBoost(percent);
	}

	@Override
	public void setMikeGain(int percent)
	{
		audioSupport.setMikeGain(percent);
	}

	@Override
	public void setOutputDevice(String device)
	{
		audioSupport.setOutputDevice(device);
	}

	@Override
	public void setOwner(Component owner)
	{
		audioSupport.setOwner(owner);
	}

	@Override
	public void setSpkrVolume(int percent)
	{
		audioSupport.setSpkrVolume(percent);
	}

	@Override
	public boolean supportsFullDuplex()
	{
		return audioSupport.supportsFullDuplex();
	}

	/**
	 * The field is not cleared here, so any call made after terminate still reaches the same
	 * backend object.
	 */
	@Override
	public void terminate()
	{
		audioSupport.terminate();
	}

	/**
	 * As with readMike, samples are handed to the delegate without copying or validation in this
	 * class.
	 */
	@Override
	public void writeSpkr(short[] samples, int samplesOff, int samplesCnt)
	{
		audioSupport.writeSpkr(samples, samplesOff, samplesCnt);
	}
}
