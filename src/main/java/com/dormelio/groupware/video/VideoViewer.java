package com.dormelio.groupware.video;

import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.JinxChannelException;
import com.google.inject.Inject;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComponent;

/**
 * Shows the session's video: it holds the video channel of the program's client, follows the
 * main filmer that the video responder announces (MAIN_FILMER) and paints the last picture that
 * the main filmer sent in the classic mode, decoded with a {@link VideoFrame} from its first key
 * frame on.
 */
public class VideoViewer extends JComponent implements ChannelDataListener
{
	private final VideoFrame frame = new VideoFrame();
	private final ByteArrayOutputStream encoding = new ByteArrayOutputStream();
	private final int[] pixels = new int[VideoFrame.FINE_WIDTH * VideoFrame.FINE_HEIGHT];
	private short mainFilmer;
	private boolean keyed;
	private volatile BufferedImage picture;

	/**
	 * Acquires the video channel of the program's client.
	 *
	 * @param client the program's client
	 */
	@Inject
	public VideoViewer(Client client) throws JinxChannelException
	{
		client.acquireChannel(VideoProtocol.CHANNEL, VideoProtocol.PRIORITY, null, this);
		setPreferredSize(new Dimension(VideoFrame.FINE_WIDTH, VideoFrame.FINE_HEIGHT));
	}

	/**
	 * Takes the main filmer's address and decodes the frames it sends.
	 */
	@Override
	public void onChannelData(ChannelDataEvent e)
	{
		int cmd = e.getCommand() & 0xFF;
		try
		{
			if (cmd == VideoProtocol.MAIN_FILMER)
			{
				mainFilmer = e.read().readShort();
				keyed = false;
			}
			else if (cmd >> VideoProtocol.VIDEO_FLAGS_CNT == VideoProtocol.MODE_CLASSIC
					&& e.getSourceAddress() == mainFilmer)
			{
				if ((cmd & VideoProtocol.FRAME_START_FLAG) != 0)
				{
					encoding.reset();
					keyed |= (cmd & VideoProtocol.IS_KEYFRAME_FLAG) != 0;
				}
				e.read().transferTo(encoding);
				if ((cmd & VideoProtocol.FRAME_END_FLAG) != 0 && keyed)
				{
					decode();
				}
			}
		}
		catch (IOException ex)
		{
			// a message without its address is left out
		}
	}

	/** Decodes the frame received and paints it. */
	private void decode()
	{
		// One byte more: the decoder marks the end of the encoding with a zero there.
		frame.putEncoding(Arrays.copyOf(encoding.toByteArray(), encoding.size() + 1), encoding.size());
		int res = frame.getPixels(pixels);
		int w = VideoFrame.getWidth(res);
		int h = VideoFrame.getHeight(res);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		picture = image;
		repaint();
	}

	/**
	 * Paints the last picture as large as fits, centred.
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		BufferedImage p = picture;
		if (p != null)
		{
			double scale = Math.min((double) getWidth() / p.getWidth(), (double) getHeight() / p.getHeight());
			int w = (int) (p.getWidth() * scale);
			int h = (int) (p.getHeight() * scale);
			g.drawImage(p, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
		}
	}
}
