/*
 * Stand-in for a participant's camera and the capture that films it (not part of this project).
 * It joins the session as a client, asks the video responder which quality to send, grants itself
 * the floor as the moderator's video control (not here either) would, again a second after each
 * client that joins (the responder then names it main filmer to that client too), and sends frames
 * of a plain moving picture encoded with the project's VideoFrame on the video channel, to
 * everybody, in packets of at most VideoConstants.MAX_MSG_LEN bytes, at the frame rate that the
 * responder gives.
 */
package com.dormelio.stubs.video;

import com.dormelio.groupware.video.VideoConstants;
import com.dormelio.groupware.video.VideoFrame;
import com.dormelio.groupware.video.VideoProtocol;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientListener;
import com.dormelio.jinx.JinxWire;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The camera stand-in. Start it with {@code main(server host, port[, name])} after the server.
 */
public class Camera
{
	private static final int KEY_FRAME_INTERVAL = 30;

	private final Channel channel;
	private final short me;
	private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r ->
	{
		Thread t = new Thread(r, "camera floor");
		t.setDaemon(true);
		return t;
	});
	private volatile int quality = VideoFrame.COARSE_COLOR;
	private volatile int frameRate = 5;

	/**
	 * Joins the session, acquires the video channel, asks for the quality to send and grants itself
	 * the floor (FLOOR_GRANT for its own address, to the video responder at 0), and again a second
	 * after each client joins, which gives that client time to open its video channel.
	 *
	 * @param client the client, connected
	 */
	public Camera(Client client) throws Exception
	{
		channel = client.acquireChannel(VideoProtocol.CHANNEL, VideoProtocol.PRIORITY, null, this::heard);
		while (!channel.isUp())
		{
			Thread.sleep(10);
		}
		channel.onChannelData(ChannelDataEvent.getInstance(this, (short) 0, VideoProtocol.QUERY_STATE), (byte) 1);
		me = client.getClientList().getMyAddress();
		grantFloor();
		client.getClientList().addClientListener(new ClientListener()
		{
			@Override
			public void onAddClient(ClientEvent e)
			{
				later.schedule(Camera.this::grantFloor, 1, TimeUnit.SECONDS);
			}

			@Override
			public void onRemoveClient(ClientEvent e)
			{
				// the floor stays
			}
		});
	}

	/** Grants this camera the floor. */
	private void grantFloor()
	{
		channel.onChannelData(ChannelDataEvent.getInstance(this, (short) 0, VideoProtocol.FLOOR_GRANT,
				new byte[] {(byte) (me >> 8), (byte) me}), (byte) 1);
	}

	/** Takes the quality and frame rate that the responder gives. */
	private void heard(ChannelDataEvent e)
	{
		switch (e.getCommand())
		{
			case VideoProtocol.QUALITY_CG: quality = VideoFrame.COARSE_GRAYS; break;
			case VideoProtocol.QUALITY_CC: quality = VideoFrame.COARSE_COLOR; break;
			case VideoProtocol.QUALITY_MG: quality = VideoFrame.MEDIUM_GRAYS; break;
			case VideoProtocol.QUALITY_MC: quality = VideoFrame.MEDIUM_COLOR; break;
			case VideoProtocol.QUALITY_FG: quality = VideoFrame.FINE_GRAYS; break;
			case VideoProtocol.QUALITY_FC: quality = VideoFrame.FINE_COLOR; break;
			case VideoProtocol.FRAME_RATE:
				try
				{
					frameRate = Math.max(1, e.read().readUnsignedByte());
				}
				catch (java.io.IOException ex)
				{
					// keep the rate
				}
				break;
			default: break;
		}
	}

	/**
	 * Films until killed.
	 */
	public static void main(String[] args) throws Exception
	{
		Client client = new Client();
		client.connect(args.length > 0 ? args[0] : "localhost", args.length > 1 ? Integer.parseInt(args[1]) : 7070,
				args.length > 2 ? args[2] : "Camera");
		Camera camera = new Camera(client);
		VideoFrame frame = new VideoFrame();
		byte[] buf = new byte[VideoFrame.getMaxEncodingLength()];
		for (int t = 0; ; t++)
		{
			frame.setQuality(camera.quality);
			frame.putPixels(VideoFrame.FINE_RES, picture(t));
			boolean key = t % KEY_FRAME_INTERVAL == 0;
			if (key)
			{
				frame.discardHistory();
			}
			camera.send(buf, frame.getEncoding(key, buf), key);
			Thread.sleep(1000 / camera.frameRate);
		}
	}

	/** A colour gradient with a white square that moves across it (0x00RRGGBB, 320x240). */
	private static int[] picture(int t)
	{
		int[] px = new int[VideoFrame.FINE_WIDTH * VideoFrame.FINE_HEIGHT];
		int left = t * 4 % (VideoFrame.FINE_WIDTH - 32);
		for (int y = 0; y < VideoFrame.FINE_HEIGHT; y++)
		{
			for (int x = 0; x < VideoFrame.FINE_WIDTH; x++)
			{
				boolean square = x >= left && x < left + 32 && y >= 104 && y < 136;
				px[y * VideoFrame.FINE_WIDTH + x] = square ? 0xFFFFFF : (x * 255 / 319) << 16 | (y * 255 / 239) << 8 | 0x60;
			}
		}
		return px;
	}

	/** Sends one frame's encoding in packets; the last asks for an acknowledgement. */
	private void send(byte[] buf, int len, boolean key)
	{
		for (int off = 0; off < len; off += VideoConstants.MAX_MSG_LEN)
		{
			int n = Math.min(VideoConstants.MAX_MSG_LEN, len - off);
			int cmd = VideoProtocol.MODE_CLASSIC << VideoProtocol.VIDEO_FLAGS_CNT | (key ? VideoProtocol.IS_KEYFRAME_FLAG : 0)
					| (off == 0 ? VideoProtocol.FRAME_START_FLAG : 0)
					| (off + n == len ? VideoProtocol.FRAME_END_FLAG | VideoProtocol.NEED_ACK_FLAG : 0);
			byte[] packet = Arrays.copyOfRange(buf, off, off + n);
			channel.onChannelData(ChannelDataEvent.getInstance(this, JinxWire.TO_OTHERS, (byte) cmd, packet), (byte) 1);
		}
	}
}
