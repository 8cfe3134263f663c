/*
 * Feeds one item each through the receive and the transmit queue, and waits up to five seconds for
 * the listener, run on the queue's thread, to hand it back. The finally blocks abort each queue.
 */
package com.dormelio.groupware.audio.telephony;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.TooManyListenersException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dormelio.jinx.ChannelDataEvent;

/**
 * The telephony bridge queues hand their items to their one listener on the queue thread.
 */
class BridgeQueuesTest
{
	@Test
	@Timeout(10)
	void receiveQueueDeliversACopyOfTheEvent() throws Exception
	{
		ReceiveQueue queue = new ReceiveQueue();
		BlockingQueue<Object[]> got = new ArrayBlockingQueue<Object[]>(1);
		// A receive queue takes one listener; a second one is refused below.
		queue.addReceiveListener(cde ->
		{
			try
			{
				// The payload 0, 0, 0, 42 reads as the int 42.
				got.add(new Object[] {cde, cde.getCommand(), cde.read().readInt(),
					Thread.currentThread().getPriority()});
			}
			catch (IOException x)
			{
				throw new UncheckedIOException(x);
			}
		});
		assertThrows(TooManyListenersException.class, () -> queue.addReceiveListener(cde -> { }));
		ChannelDataEvent event = ChannelDataEvent.getInstance(this, (short) 0, (byte) 7, new byte[] {0, 0, 0, 42});
		try
		{
			queue.queueEvent(event);
			Object[] delivered = got.poll(5, TimeUnit.SECONDS);
			// The listener gets a copy, while the queued event keeps its command and is disposed
			// by the test.
			assertNotSame(event, delivered[0]);
			assertEquals((byte) 7, delivered[1]);
			assertEquals(42, delivered[2]);
			// Delivery runs at the highest thread priority.
			assertEquals(Thread.MAX_PRIORITY, delivered[3]);
			assertEquals(7, event.getCommand());
		}
		finally
		{
			queue.abort(false);
			event.dispose();
		}
	}

	@Test
	@Timeout(10)
	void transmitQueueDeliversTheSamplesToTheNextListener() throws Exception
	{
		TransmitQueue queue = new TransmitQueue();
		BlockingQueue<short[]> got = new ArrayBlockingQueue<short[]>(1);
		TransmitListener first = got::add;
		queue.addTransmitListener(first);
		// A removed listener gets nothing; only the one added next receives.
		queue.removeTransmitListener(first);
		queue.addTransmitListener(got::add);
		short[] samples = {1, 2, 3};
		try
		{
			queue.queueSamples(samples);
			// The same array arrives, not a copy.
			assertSame(samples, got.poll(5, TimeUnit.SECONDS));
		}
		finally
		{
			queue.abort(false);
		}
	}
}
