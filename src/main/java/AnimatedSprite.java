/*
 * Cuts a PNG sheet into equal tiles and builds frames from tile picks read from a binary
 * descriptor of the same name. A sequence of frame indices drives playback: setSequence replaces
 * it and rewinds, nextFrame advances and wraps, and paint draws the current frame shifted by the
 * offset.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite
{
	private TileImage[] frames;
	private byte[] sequence;
	private short sequenceIndex = 0;

	public short offsetX = 0;
	public short offsetY = 0;

	private boolean visible = true;

	public short tick = 0;

	public AnimatedSprite(String name) throws Exception
	{
		Image img = Image.createImage("/images/" + name + ".png");

		InputStream is = getClass().getResourceAsStream("/images/" + name + ".sprite");

		// The descriptor header is three bytes: frame count, tile width and tile height. Two bytes
		// follow for each frame.
		byte nb_frames = (byte)is.read();
		byte frame_width = (byte)is.read();
		byte frame_height = (byte)is.read();

		// Tiles are numbered row by row; a 64x32 sheet of 16x16 tiles gives 4 columns and 2 rows,
		// so tile 5 is column 1, row 1.
		int horizontal_frame_count = img.getWidth() / frame_width;
		int vertical_frame_count = img.getHeight() / frame_height;
		short total_frame_count = (short)(horizontal_frame_count * vertical_frame_count);

		TileImage[] source_frames = new TileImage[total_frame_count];

		//source frames
		int i = 0;
		for (int y = 0; y < vertical_frame_count; y++)
		{
			for (int x = 0; x < horizontal_frame_count; x++)
			{
				source_frames[i] = new TileImage(img, x, y, frame_width, frame_height);
				i++;
			}
		}

		//sprite frames
		frames = new TileImage[nb_frames];
		for (int f = 0; f < nb_frames; f++)
		{
			int frame_num = is.read();
			int mirror = is.read();

			// A mirror byte of 0 shares the source tile; any other value builds a new TileImage
			// from it.
			if (mirror == 0)
			{
				frames[f] = source_frames[frame_num];
			}
			else
			{
				frames[f] = new TileImage(source_frames[frame_num], mirror);
			}
		}

		is.close();

		//default sequence
		sequence = new byte[nb_frames];
		for (byte o = 0; o < nb_frames; o++)
		{
			sequence[o] = o;
		}
	}

	public void setFrame(int frame)
	{
		this.sequenceIndex = (short)((byte)frame);
	}

	public void setOffset(int x, int y)
	{
		this.offsetX = (short)x;
		this.offsetY = (short)y;
	}

	public void nextFrame()
	{
		this.sequenceIndex++;
		if (sequenceIndex >= sequence.length)
		{
			sequenceIndex = 0;
		}
	}

	public void setSequence(byte[] seq)
	{
		this.sequence = seq;
		this.sequenceIndex = 0;
	}

	public void paint(Graphics g, int x, int y)
	{
		if (visible)
		{
			frames[sequence[sequenceIndex]].drawTile(g, offsetX + x, offsetY + y);
		}
	}

}
