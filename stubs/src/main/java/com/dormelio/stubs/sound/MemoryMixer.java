/*
 * Stand-in for a sound card under Java Sound (javax.sound.sampled): an in-memory mixer with a
 * speaker line and a microphone line joined as a loopback, so what is played is what is recorded.
 */
package com.dormelio.stubs.sound;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * An in-memory sound card. Its lines take 16-bit signed little-endian stereo at 16000, 44100 or
 * 48000 Hz only. Each frame written to an open speaker line is heard by every open microphone
 * line, which keeps as many frames as its buffer holds (older frames are lost); a read returns
 * what has been heard without waiting. Rates are not converted. The speaker line has a
 * MASTER_GAIN control whose value is kept but not applied (the loopback taps the stream before
 * it); the microphone line has no control.
 */
public class MemoryMixer implements Mixer
{
	/** The rates the lines take. */
	private static final float[] RATES = {16000.0f, 44100.0f, 48000.0f};

	/** The mixer's description. */
	private static final Mixer.Info INFO = new Mixer.Info("In-memory sound card", "stubs",
		"loopback", "1.0")
	{
	};

	/** The speaker line's description. */
	private final DataLine.Info speakerInfo = new DataLine.Info(SourceDataLine.class, formats(),
		AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

	/** The microphone line's description. */
	private final DataLine.Info microphoneInfo = new DataLine.Info(TargetDataLine.class, formats(),
		AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

	/** The lines now open. */
	private final List<MemoryLine> openLines = new ArrayList<MemoryLine>();

	/** Whether the mixer itself is open. */
	private boolean open;

	private static AudioFormat[] formats()
	{
		AudioFormat[] formats = new AudioFormat[RATES.length];
		for (int i = 0; i < RATES.length; i++)
			formats[i] = new AudioFormat(RATES[i], 16, 2, true, false);
		return formats;
	}

	@Override
	public Mixer.Info getMixerInfo()
	{
		return INFO;
	}

	@Override
	public Line.Info[] getSourceLineInfo()
	{
		return new Line.Info[] {speakerInfo};
	}

	@Override
	public Line.Info[] getTargetLineInfo()
	{
		return new Line.Info[] {microphoneInfo};
	}

	@Override
	public Line.Info[] getSourceLineInfo(Line.Info info)
	{
		return info.matches(speakerInfo) ? getSourceLineInfo() : new Line.Info[0];
	}

	@Override
	public Line.Info[] getTargetLineInfo(Line.Info info)
	{
		return info.matches(microphoneInfo) ? getTargetLineInfo() : new Line.Info[0];
	}

	@Override
	public boolean isLineSupported(Line.Info info)
	{
		return info.matches(speakerInfo) || info.matches(microphoneInfo);
	}

	@Override
	public Line getLine(Line.Info info)
	{
		if (info.matches(speakerInfo))
			return new Speaker();
		if (info.matches(microphoneInfo))
			return new Microphone();
		throw new IllegalArgumentException("Line not supported: " + info);
	}

	@Override
	public int getMaxLines(Line.Info info)
	{
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	@Override
	public synchronized Line[] getSourceLines()
	{
		return lines(true);
	}

	@Override
	public synchronized Line[] getTargetLines()
	{
		return lines(false);
	}

	private Line[] lines(boolean speakers)
	{
		List<Line> lines = new ArrayList<Line>();
		for (MemoryLine l : openLines)
		{
			if ((l instanceof Speaker) == speakers)
				lines.add(l);
		}
		return lines.toArray(new Line[0]);
	}

	/** Hands samples played on a speaker line to the open microphone lines. */
	private synchronized void play(short[] samples, int count)
	{
		for (MemoryLine l : openLines)
		{
			if (l instanceof Microphone)
				((Microphone) l).hear(samples, count);
		}
	}

	@Override
	public void synchronize(Line[] lines, boolean maintainSync)
	{
		throw new IllegalArgumentException("Synchronization not supported");
	}

	@Override
	public void unsynchronize(Line[] lines)
	{
		throw new IllegalArgumentException("Synchronization not supported");
	}

	@Override
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
	{
		return false;
	}

	@Override
	public Line.Info getLineInfo()
	{
		return new Line.Info(Mixer.class);
	}

	@Override
	public void open()
	{
		open = true;
	}

	@Override
	public void close()
	{
		open = false;
	}

	@Override
	public boolean isOpen()
	{
		return open;
	}

	@Override
	public Control[] getControls()
	{
		return new Control[0];
	}

	@Override
	public boolean isControlSupported(Control.Type control)
	{
		return false;
	}

	@Override
	public Control getControl(Control.Type control)
	{
		throw new IllegalArgumentException("Unsupported control type: " + control);
	}

	@Override
	public void addLineListener(LineListener listener)
	{
	}

	@Override
	public void removeLineListener(LineListener listener)
	{
	}

	/**
	 * What the speaker and microphone lines share: format, buffer, state, position, controls.
	 */
	private abstract class MemoryLine implements DataLine
	{
		/** The line's description. */
		private final DataLine.Info info;

		/** The line's controls. */
		private final Control[] controls;

		/** Format and buffer size while open. */
		AudioFormat format;
		int bufferSize;

		/** State. */
		private boolean lineOpen;
		private boolean running;

		/** Frames played or recorded since opened. */
		long frames;

		MemoryLine(DataLine.Info info, Control... controls)
		{
			this.info = info;
			this.controls = controls;
		}

		/**
		 * Opens the line.
		 *
		 * @throws IllegalArgumentException if the format is not one the card takes
		 */
		public void open(AudioFormat fmt, int size)
		{
			if (!info.isFormatSupported(fmt))
				throw new IllegalArgumentException("Format not supported: " + fmt);
			synchronized (MemoryMixer.this)
			{
				format = fmt;
				bufferSize = size - size % fmt.getFrameSize();
				frames = 0;
				lineOpen = true;
				openLines.add(this);
			}
		}

		/** Opens the line with a buffer of half a second. */
		public void open(AudioFormat fmt)
		{
			open(fmt, (int) (fmt.getFrameRate() / 2) * fmt.getFrameSize());
		}

		@Override
		public void open()
		{
			open(info.getFormats()[0]);
		}

		@Override
		public void close()
		{
			synchronized (MemoryMixer.this)
			{
				openLines.remove(this);
				lineOpen = false;
				running = false;
			}
		}

		@Override
		public boolean isOpen()
		{
			return lineOpen;
		}

		@Override
		public void start()
		{
			running = true;
		}

		@Override
		public void stop()
		{
			running = false;
		}

		@Override
		public boolean isRunning()
		{
			return running;
		}

		@Override
		public boolean isActive()
		{
			return running;
		}

		@Override
		public AudioFormat getFormat()
		{
			return (format == null) ? info.getFormats()[0] : format;
		}

		@Override
		public int getBufferSize()
		{
			return bufferSize;
		}

		@Override
		public int getFramePosition()
		{
			return (int) frames;
		}

		@Override
		public long getLongFramePosition()
		{
			return frames;
		}

		@Override
		public long getMicrosecondPosition()
		{
			return (long) (frames * 1000000L / getFormat().getFrameRate());
		}

		@Override
		public float getLevel()
		{
			return AudioSystem.NOT_SPECIFIED;
		}

		@Override
		public Line.Info getLineInfo()
		{
			return info;
		}

		@Override
		public Control[] getControls()
		{
			return controls.clone();
		}

		@Override
		public boolean isControlSupported(Control.Type type)
		{
			for (Control c : controls)
			{
				if (c.getType() == type)
					return true;
			}
			return false;
		}

		@Override
		public Control getControl(Control.Type type)
		{
			for (Control c : controls)
			{
				if (c.getType() == type)
					return c;
			}
			throw new IllegalArgumentException("Unsupported control type: " + type);
		}

		@Override
		public void addLineListener(LineListener listener)
		{
		}

		@Override
		public void removeLineListener(LineListener listener)
		{
		}
	}

	/**
	 * The speaker: each frame written goes to the microphones at once, so nothing waits to play.
	 */
	private class Speaker extends MemoryLine implements SourceDataLine
	{
		Speaker()
		{
			super(speakerInfo, new FloatControl(FloatControl.Type.MASTER_GAIN, -80.0f, 6.0206f,
				0.0001f, AudioSystem.NOT_SPECIFIED, 0.0f, "dB")
			{
			});
		}

		@Override
		public int write(byte[] b, int off, int len)
		{
			if (!isOpen())
				return 0;
			int frameSize = format.getFrameSize();
			if (len % frameSize != 0)
				throw new IllegalArgumentException("Not a whole number of frames: " + len);
			short[] samples = new short[len / frameSize];
			for (int i = 0; i < samples.length; i++)
			{
				int p = off + i * frameSize;
				samples[i] = (short) ((b[p] & 0xff) | (b[p + 1] << 8));
			}
			frames += samples.length;
			play(samples, samples.length);
			return len;
		}

		@Override
		public int available()
		{
			return bufferSize;
		}

		@Override
		public void drain()
		{
		}

		@Override
		public void flush()
		{
		}
	}

	/**
	 * The microphone: keeps the frames heard from the speakers, up to its buffer size.
	 */
	private class Microphone extends MemoryLine implements TargetDataLine
	{
		/** Frames heard and not yet read (the first channel's sample). */
		private final ArrayDeque<Short> heard = new ArrayDeque<Short>();

		Microphone()
		{
			super(microphoneInfo);
		}

		/** Keeps samples heard, dropping the oldest beyond the buffer. */
		synchronized void hear(short[] samples, int count)
		{
			int capacity = bufferSize / format.getFrameSize();
			for (int i = 0; i < count; i++)
				heard.addLast(samples[i]);
			while (heard.size() > capacity)
				heard.removeFirst();
		}

		@Override
		public synchronized int read(byte[] b, int off, int len)
		{
			int frameSize = getFormat().getFrameSize();
			if (len % frameSize != 0)
				throw new IllegalArgumentException("Not a whole number of frames: " + len);
			int n = Math.min(len / frameSize, heard.size());
			for (int i = 0; i < n; i++)
			{
				short s = heard.removeFirst();
				for (int p = off + i * frameSize; p < off + (i + 1) * frameSize; p += 2)
				{
					b[p] = (byte) s;
					b[p + 1] = (byte) (s >> 8);
				}
			}
			frames += n;
			return n * frameSize;
		}

		@Override
		public synchronized int available()
		{
			return heard.size() * getFormat().getFrameSize();
		}

		@Override
		public void drain()
		{
		}

		@Override
		public synchronized void flush()
		{
			heard.clear();
		}
	}
}
