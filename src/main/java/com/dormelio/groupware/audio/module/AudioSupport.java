package com.dormelio.groupware.audio.module;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Access to the machine's microphone and speaker, implemented by each audio back end. Samples are
 * 16-bit signed mono; levels are percentages 0..100.
 */
public interface AudioSupport
{
	/** Prepares the back end for use. */
	void initialize();

	/** Releases the back end; it is not used afterwards. */
	void terminate();

	/**
	 * Sets the component that dialogs of the back end are centred on.
	 *
	 * @param owner the owner component
	 */
	void setOwner(Component owner);

	/** @return whether the microphone and the speaker may be open at the same time */
	boolean supportsFullDuplex();

	/**
	 * Opens the microphone.
	 *
	 * @param desiredRate the wanted sample rate in Hz
	 * @return the sample rate actually opened
	 */
	int openMike(int desiredRate);

	/** Closes the microphone. */
	void closeMike();

	/** Discards captured samples not yet read. */
	void flushMike();

	/**
	 * Reads captured samples.
	 *
	 * @param samples the array to fill
	 * @param offset index of the first sample to fill
	 * @param length number of samples
	 */
	void readMike(short[] samples, int offset, int length);

	/**
	 * Opens the speaker.
	 *
	 * @param desiredRate the wanted sample rate in Hz
	 * @return the sample rate actually opened
	 */
	int openSpkr(int desiredRate);

	/** Closes the speaker. */
	void closeSpkr();

	/** Discards samples not yet played. */
	void flushSpkr();

	/**
	 * Plays samples.
	 *
	 * @param samples the array holding them
	 * @param offset index of the first sample
	 * @param length number of samples
	 */
	void writeSpkr(short[] samples, int offset, int length);

	/** @return the microphone gain 0..100, or -1 if unknown */
	int getMikeGain();

	/** @param percent the microphone gain 0..100 */
	void setMikeGain(int percent);

	/** @return the microphone boost 0..100, or -1 if unsupported */
	int getMikeBoost();

	/** @param percent the microphone boost 0..100 */
	void setMikeBoost(int percent);

	/** @return the speaker volume 0..100, or -1 if unknown */
	int getSpkrVolume();

	/** @param percent the speaker volume 0..100 */
	void setSpkrVolume(int percent);

	/** @return the descriptor of the input device in use, or null for the default */
	String getInputDevice();

	/** @param device a descriptor from {@link #getInputDeviceList()}, or null for the default */
	void setInputDevice(String device);

	/** @return descriptors of the input devices */
	String[] getInputDeviceList();

	/**
	 * @param deviceHnd an input device descriptor
	 * @return its name for display
	 */
	String getInputDeviceDisplayName(String deviceHnd);

	/**
	 * Creates a panel for choosing the input device.
	 *
	 * @param okBtn the OK button of the dialog holding the panel
	 * @param selectionAL told when the user changes the selection
	 * @return the panel; {@link DeviceSelectionPanel#apply()} applies the choice
	 */
	DeviceSelectionPanel getInputDeviceSelectionPanel(JButton okBtn, ActionListener selectionAL);

	/** @return whether the input device can be chosen */
	boolean isInputDeviceSelectionSupported();

	/** @return the descriptor of the output device in use, or null for the default */
	String getOutputDevice();

	/** @param device a descriptor from {@link #getOutputDeviceList()}, or null for the default */
	void setOutputDevice(String device);

	/** @return descriptors of the output devices */
	String[] getOutputDeviceList();

	/**
	 * @param deviceHnd an output device descriptor
	 * @return its name for display
	 */
	String getOutputDeviceDisplayName(String deviceHnd);

	/**
	 * Creates a panel for choosing the output device.
	 *
	 * @param okBtn the OK button of the dialog holding the panel
	 * @param selectionAL told when the user changes the selection
	 * @return the panel; {@link DeviceSelectionPanel#apply()} applies the choice
	 */
	DeviceSelectionPanel getOutputDeviceSelectionPanel(JButton okBtn, ActionListener selectionAL);

	/** @return whether the output device can be chosen */
	boolean isOutputDeviceSelectionSupported();

	/** @return samples captured but not yet read, or -1 if unknown */
	int getLatentInputSamplesCount();

	/** @return samples written but not yet played, or -1 if unknown */
	int getLatentOutputSamplesCount();
}
