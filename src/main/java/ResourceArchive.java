/*
 * Reads a packed resource archive and serves its entries by name. The file starts with three
 * big-endian ints (total length, index length, entry count), then the index, then one data blob
 * holding every entry back to back. parseIndex turns the index into parallel names, sizes and
 * offsets arrays, which indexOf searches. getImage decodes entry bytes directly as an image.
 * getDecompressed and openStream check a four-byte header and run an LZSS-style sliding-window
 * decoder when it matches signature.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceArchive
{
	public final static byte[] signature =
		{10, 11, 12, 0x21};

	public final static byte[] altSignature =
		{10, 11, 12, 0x2E};

	private byte[][] names;

	private int[] sizes;

	public int[] offsets;

	public byte[] data;

	private int headerLength;

	private int entryCount;

	private int totalLength;

	public boolean loaded;

	public boolean valid;

	public ResourceArchive(String filename)
	{
		try
		{
			InputStream is = "o".getClass().getResourceAsStream(filename);
			// A null resource makes is.close() throw, leaving valid false; an IOException inside
			// readFrom is caught there, so valid can be true while loaded is false.
			readFrom(is);
			is.close();
			is = null;
			valid = true;
		}
		catch (Exception ex)
		{
			valid = false;
		}
	}

	public void readFrom(InputStream is)
	{
		if (is != null)
		{
			try
			{
				byte[] buf = new byte[4];
				// readFully fills each buffer over as many reads as the stream needs; a stream that
				// ends early fails the load.
				DataInputStream in = new DataInputStream(is);
				in.readFully(buf);
				totalLength = bytesToInt(buf);
				in.readFully(buf);
				headerLength = bytesToInt(buf);
				in.readFully(buf);
				entryCount = bytesToInt(buf);
				byte[] idxbuf = new byte[headerLength];
				in.readFully(idxbuf);
				parseIndex(idxbuf);
				// The 12 covers the three header ints, so totalLength counts the whole file.
				data = new byte[totalLength - headerLength - 12];
				in.readFully(data);
				loaded = true;
			}
			catch (IOException ex)
			{
				loaded = false;
			}
		}
	}

	public Image getImage(String filename)
	{
		Image img = null;
		int idx = indexOf(filename);
		if (idx == -1)
			return null;
		try
		{
			img = Image.createImage(data, offsets[idx], sizes[idx]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return img;
	}

	public InputStream openStream(String filename)
	{
		InputStream is = null;
		try
		{
			is = new ByteArrayInputStream(getDecompressed(filename));
		}
		catch (Exception ex)
		{
			is = null;
		}
		return is;
	}

	public byte[] getDecompressed(String filename)
	{
		int idx = indexOf(filename);
		// The name must exist: an index of -1 throws here, and openStream turns that into a null
		// stream.
		byte[] rawBuf = new byte[sizes[idx]];
		System.arraycopy(data, offsets[idx], rawBuf, 0, rawBuf.length);
		// 0 = compressed, 1 = stored raw, 2 = alternate signature (left as is)
		int compressMode = 0;
		ByteArrayInputStream inDataStream = new ByteArrayInputStream(rawBuf);
		ByteArrayOutputStream outDataStream = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[4];
			inDataStream.read(buf); //first four bytes
			// Any mismatch in the first three bytes returns the entry as stored. When they match,
			// the fourth byte selects decompression for signature and raw for altSignature or
			// anything else; raw results keep those four bytes.
			for (int i = 2; i >= 0; i--)
				if (buf[i] != signature[i])
					compressMode = 1;
			if (compressMode == 0 && buf[3] != signature[3])
				if (buf[3] == altSignature[3])
					compressMode = 2;
				else
					compressMode = 1;
			// Only the bytes after the header are decoded, and any exception leaves the raw copy
			// as the result.
			if (compressMode == 0)
			{
				decompress(inDataStream, outDataStream, 0, 1);
				rawBuf = outDataStream.toByteArray();

			}
			inDataStream.close();
			outDataStream.close();
		}
		catch (Exception e)
		{}
		return rawBuf;
	}

	public final static int decompress(ByteArrayInputStream srcStream,
									   ByteArrayOutputStream dstStream, int dstStartIndex, int sizeLimit)
	{
		int N = 4096;
		int F = 18;
		int THRESHOLD = 2;
		int state = 0;
		int rPos = 0;
		int i = 0;
		int c = 0;
		int len = 0;
		int rLength = 0;
		int k = 0;
		int totalReadChars = 0;

		// Positions are masked with N-1, so the ring uses 4096 bytes; it starts zeroed and writing
		// begins at N-F = 4078.
		byte window[] = new byte[N + F - 1];

		if (state == 0)
		{
			rPos = N - F;
			c = 0;
		}
		while (true)
		{
			if (state == 2 &&
				i <= rLength)
			{ //copy from history
				// Each copied byte goes back into the window before the next is read, so a
				// reference that overlaps the write position repeats bytes it just produced.
				byte copied = window[((i + k) & (N - 1))];
				window[rPos++] = copied;

				dstStream.write(copied);
				dstStartIndex++;
				rPos = rPos & (N - 1);
				i++;
				totalReadChars++;
			}
			else
			{
				// The flag byte is OR-ed with 0xFF00, so after eight right shifts bit 8 clears and
				// the next flag byte is read; a 1 bit means one literal byte, a 0 bit a
				// back-reference.
				c >>>= 1;
				if ((c & 256) == 0)
				{
					if ( (c = srcStream.read()) == -1)
						break;
					// high byte tracks how many of the eight flag bits are left
					c |= (255 << 8);
				}
				if ( (c & 1) == 1)
				{
					int literal;
					if ( (literal = srcStream.read()) == -1)
					{
						break;
					}
					window[rPos++] = (byte) literal;
					rPos = rPos & (N - 1);
					dstStream.write( (byte) literal);
					dstStartIndex++;
					state = 1;
					totalReadChars++;
				}
				else
				{
					//最前面的8bit
					if ( (i = srcStream.read()) == -1)
						break;
					else if ( (len = srcStream.read()) == -1)
						break;
					//后面的8bit
					k = i | (len & 240) << 4;
					// For reference bytes 0x10, 0x21 the offset k is 0x10 | 0x200 = 0x210 and
					// rLength is 1 + 2 = 3; the copy loop runs while i <= rLength, so it copies 4
					// bytes.
					rLength = (len & 15) + THRESHOLD;
					i = 0;      state = 2;
				}
			}
		}
		// Returns the number of bytes written, or -1 if none were written.
		if (totalReadChars == 0)
			return -1;
		return totalReadChars;
	}

	public int indexOf(String fn)
	{
		// The name is trimmed and encoded with the platform default charset; the linear scan
		// returns the first match.
		byte nameBytes[] = fn.trim().getBytes();
		for (int i = 0; i < offsets.length; i++)
			if (matches(i, nameBytes))
				return i;
		return -1;
	}

	private boolean matches(int index, byte nameBytes[])
	{
		// The requested name must be exactly one byte longer than the stored one and its first
		// byte is ignored, so "/a.png" matches a stored "a.png".
		if (nameBytes.length - 1 != names[index].length)
			return false;
		for (int i = 1; i < nameBytes.length; i++)
			if (nameBytes[i] != names[index][i - 1])
				return false;
		return true;
	}

	private void parseIndex(byte[] idxData)
	{
		names = new byte[entryCount][];
		offsets = new int[entryCount];
		sizes = new int[entryCount];
		new String(idxData);
		int contentLength = 0;
		int currentFilenameIndex = 0;
		int currentOffset = 0;
		int lastCRIndex = 0;
		// Each record is a 4-byte big-endian size followed by name bytes, ended by CR except
		// possibly the last. Bytes 0,0,1,0,'a','.','p','n','g',13 give name "a.png" of size 256,
		// and the next entry's offset is 256. Records without name bytes are skipped, and
		// entryCount must cover every named record.
		for (int i = 0; i < idxData.length; i++)
		{
			// The last line needs no trailing CR; then its final byte belongs to the name.
			if (idxData[i] == 13 || //CR: carriage return \r
				i == idxData.length - 1)
			{
				contentLength = (idxData[i] == 13 ? i : i + 1) - lastCRIndex - 4;
				if (contentLength <= 0)
					continue;
				sizes[currentFilenameIndex] = ( (idxData[lastCRIndex] & 255) << 24) |
					( (idxData[lastCRIndex + 1] & 255) << 16) |
					( (idxData[lastCRIndex + 2] & 255) << 8) |
				( (idxData[lastCRIndex + 3] & 255));
				offsets[currentFilenameIndex] = currentOffset;
				currentOffset += sizes[currentFilenameIndex];
				contentLength = (idxData[i] == 13 ? i : i + 1) - lastCRIndex - 4;
				names[currentFilenameIndex] = new byte[contentLength];
				for (int j = 0; j < contentLength; j++)
				{
					names[currentFilenameIndex][j] = idxData[lastCRIndex + 4 + j];
				}
				lastCRIndex = i + 1;
				currentFilenameIndex++;
			}
		}
	}

	public static int bytesToInt(byte[] num)
	{
		// Big-endian, so {0,0,1,2} gives 258.
		int mask = 0xff;
		int res = 0;
		for (int i = 0; i < 4; i++)
		{
			res <<= 8;
			res |= num[i] & mask;
		}
		return res;
	}
}
