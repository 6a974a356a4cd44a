package com.syrafen.mp3converter.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import unnamed.SoundFile;

/**
 * Decodes an AAC or M4A file to 16-bit PCM and keeps one peak value per 1024-sample frame, so
 * callers see frames of fixed length in time.
 */
public class CheapAAC extends SoundFile
{

	public static SoundFile.Factory getFactory()
	{
		return new SoundFile.Factory()
		{
			@Override
			public SoundFile create()
			{
				return new CheapAAC();
			}

			@Override
			public String[] getSupportedExtensions()
			{
				return new String[]{"aac", "m4a"};
			}
		};
	}


	private CheapAAC()
	{
	}

	private int sampleRate;
	private int frameCount;
	private int[] peaks;

	@Override
	public int getNumFrames()
	{
		return frameCount;
	}

	@Override
	public int[] getFrameGains()
	{
		return peaks;
	}

	@Override
	public int getSampleRate()
	{
		return sampleRate;
	}


	@Override
	public void readFile(File inputFile) throws IOException
	{
		MediaExtractor extractor = new MediaExtractor();
		file = inputFile;
		// The file size is used only for the progress fraction, the buffer-growth estimate and the
		// bit-rate estimate, never to read bytes.
		int fileSize = (int) file.length();

		MediaFormat format = null;
		int expectedChannels;
		int expectedSamples;
		MediaCodec codec = null;
		try
		{
			extractor.setDataSource(file.getPath());
			int numTracks = extractor.getTrackCount();
			// select the first audio track in the source file
			int t;
			// Picks the first track whose MIME type starts with "audio/"; t == numTracks afterwards
			// means no track matched.
			for (t = 0; t < numTracks; t++)
			{
				format = extractor.getTrackFormat(t);
				if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/"))
				{
					extractor.selectTrack(t);
					break;
				}
			}
			if (t == numTracks)
			{
				try
				{
					throw new InvalidInputException("No audio track found in " + file);
				}
				catch (InvalidInputException e)
				{
					// Decoding cannot go on without an audio track, so the caller gets the error.
					throw new IOException(e.getMessage(), e);
				}
			}

			// expected number of channels
			expectedChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

			// sample rate of the source track
			sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

			// expected number of samples after decoding
			expectedSamples = (int) (format.getLong(MediaFormat.KEY_DURATION) / 1000000.f * sampleRate + 0.5f);

			codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			codec.configure(format, null, null, 0);
			codec.start();
		}
		catch (IOException | RuntimeException e)
		{
			// The extractor and a created decoder hold native resources, so a failure before
			// decoding releases them.
			extractor.release();
			if (codec != null) codec.release();
			throw e;
		}

		ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
		ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// Starts with 1 MiB of decoded PCM; the buffer is replaced by a larger one below whenever
		// the next chunk would not fit.
		ByteBuffer decodedSamples = ByteBuffer.allocate(1 << 20);

		boolean sawInputEOS = false;
		boolean firstAACPacket = true;
		byte[] chunk = null;
		int chunkSize = 0;
		// number of bytes consumed so far
		int consumedBytes = 0;

		do
		{
			// read data from file and feed it to the decoder input buffers
			int inputBufIndex = codec.dequeueInputBuffer(100);
			// Once end of stream has been queued, no more input is fed; the loop only drains
			// output until the EOS flag comes back.
			if (!sawInputEOS && inputBufIndex >= 0)
			{
				ByteBuffer inputBuffer = codecInputBuffers[inputBufIndex];
				int sampleSize = extractor.readSampleData(inputBuffer, 0);
				if (firstAACPacket && format.getString(MediaFormat.KEY_MIME).equals("audio/mp4a-latm") && sampleSize == 2)
				{
					// skip a 2-byte first AAC sample instead of queuing it to the decoder
					extractor.advance();
					consumedBytes += sampleSize;
					firstAACPacket = false;
				}
				else if (sampleSize < 0)
				{
					// pass the EOS flag to the decoder, it comes back from dequeueOutputBuffer
					codec.queueInputBuffer(inputBufIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					sawInputEOS = true;
				}
				else
				{
					codec.queueInputBuffer(inputBufIndex, 0, sampleSize, extractor.getSampleTime(), 0);
					extractor.advance();
					consumedBytes += sampleSize;
					firstAACPacket = false;
					// Progress is compressed bytes consumed over total file size, so container
					// overhead keeps it below 1.0. A false return cancels, and frameCount and
					// peaks are left unchanged.
					if (progressListener != null && !progressListener.reportProgress(consumedBytes / (float) fileSize))
					{
						extractor.release();
						codec.stop();
						codec.release();
						return;
					}
				}
			}

			// collect the decoded PCM data
			int res = codec.dequeueOutputBuffer(info, 100);

			// Output with size 0, such as a bare EOS buffer, copies nothing, but its flags still
			// end the loop.
			if (res >= 0 && info.size > 0)
			{
				int outputBufIndex = res;
				ByteBuffer buf = codecOutputBuffers[outputBufIndex];

				// The chunk array only ever grows, so it is reused for all later outputs of equal
				// or smaller size.
				if (chunkSize < info.size)
				{
					chunkSize = info.size;
					chunk = new byte[chunkSize];
				}
				buf.get(chunk, 0, info.size);
				buf.clear();
				if (decodedSamples.remaining() < info.size)
				{
					// Determine how big the buffer has to be. Take the current
					// consumedBytes and extrapolate using file size. Pad it a bit
					// in case we were wrong.
					int decodeLength;
					// the more data we have already received, the more accurate our estimate should be.
					decodeLength = (int) ((decodedSamples.position() * (1.0 * fileSize / consumedBytes) * 1.2));
					// Example: 2 MiB decoded after consuming 0.5 MiB of a 5 MiB file projects 2 *
					// 10 * 1.2 = 24 MiB. The floor below guarantees room for this chunk plus 5
					// MiB.
					if (decodeLength - decodedSamples.position() < info.size + (5 << 20))
					{
						// make room for at least this chunk plus 5 MB
						decodeLength = decodedSamples.position() + info.size + (5 << 20);
					}
					ByteBuffer newDecodedSamples = null;
					// retry the allocation up to 10 times
					for (int allocAttempts = 10; allocAttempts > 0; allocAttempts--)
					{
						try
						{
							newDecodedSamples = ByteBuffer.allocate(decodeLength);
							break;
						}
						catch (OutOfMemoryError oome)
						{
							// try again
						}
					}
					if (newDecodedSamples == null)
					{
						// no buffer could be allocated, stop decoding
						break;
					}
					// rewind() keeps the limit at capacity, so the whole old buffer is copied.
					// Restoring oldPosition makes appending continue after the real data.
					int oldPosition = decodedSamples.position();
					decodedSamples.rewind();
					newDecodedSamples.put(decodedSamples);
					newDecodedSamples.position(oldPosition);
					decodedSamples = newDecodedSamples;
				}
				decodedSamples.put(chunk, 0, info.size);
				codec.releaseOutputBuffer(outputBufIndex, false);
			}
			else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
			{
				codecOutputBuffers = codec.getOutputBuffers();
			}
		}
		// stop at end of stream or once the expected number of samples is decoded
		while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
				&& decodedSamples.position() / (2 * expectedChannels) < expectedSamples);
		// Counts samples per channel: 2 bytes per 16-bit value times the channel count, so stereo
		// uses 4 bytes per sample.
		int numSamples = decodedSamples.position() / (expectedChannels * 2);
		decodedSamples.rewind();
		// The byte order must be set before asShortBuffer(), because the view takes the order in
		// effect when it is created.
		decodedSamples.order(ByteOrder.LITTLE_ENDIAN);
		ShortBuffer samples = decodedSamples.asShortBuffer();

		// Average bit rate in kbit/s. Example: a 1,000,000-byte file with 441,000 samples at
		// 44,100 Hz lasts 10 s, which gives 8,000,000 / 10 / 1000 = 800.
		int bitRate = (int) (8 * fileSize * (sampleRate / (float) numSamples) / 1000);

		extractor.release();
		codec.stop();
		codec.release();
		// Rounds up so a trailing partial frame still gets a peak. Example: 441,000 / 1024 =
		// 430.7, which gives 431 frames.
		frameCount = numSamples / samplesPerFrame();
		if (numSamples % samplesPerFrame() != 0) frameCount++;
		peaks = new int[frameCount];
		int[] frameLens = new int[frameCount];
		int[] frameOffsets = new int[frameCount];
		// Example: at 800 kbit/s and 44,100 Hz, 100,000 bytes/s * 1024 / 44100 gives about 2321
		// bytes per frame.
		int bytesPerFrame = (int) ((bitRate * 1000 / 8) * (samplesPerFrame() / (float) sampleRate));
		for (int i = 0; i < frameCount; i++)
		{
			int maxGain = -1;
			for (int j = 0; j < samplesPerFrame(); j++)
			{
				int gain = 0;
				for (int k = 0; k < expectedChannels; k++)
				{
					// The last frame may run past the decoded data; missing samples count as 0
					// instead of reading past the end.
					if (samples.remaining() > 0)
					{
						gain += Math.abs(samples.get());
					}
				}
				// gain is now the sum of the absolute values over all channels;
				// take their average
				gain /= expectedChannels;
				if (maxGain < gain)
				{
					maxGain = gain;
				}
			}
			// maxGain is now the largest average gain within the frame
			peaks[i] = (int) Math.sqrt(maxGain);
			frameLens[i] = bytesPerFrame;
			frameOffsets[i] = (int) (i * (bitRate * 1000 / 8) * (samplesPerFrame() / (float) sampleRate));
		}
		samples.rewind();

	}

	public class InvalidInputException extends Exception
	{
		InvalidInputException(String msg)
		{
			super(msg);
		}
	}


	@Override
	public int samplesPerFrame()
	{
		// AAC frames carry 1024 samples per channel.
		return 1024;
	}
}
