/*
 * Draws one cell of a tile sheet by clipping the whole image to the cell's rectangle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileImage
{
	public Image image;
	private boolean tiled;
	private short offsetX, offsetY;
	public short tileWidth, tileHeight;

	public TileImage(Image image, int x, int y, int width, int height)
	{
		this.image = image;
		tileWidth = (short)width;
		tileHeight = (short)height;

		// Cell coordinates become pixel offsets, for example cell (2, 1) of 16 by 16 tiles starts
		// at (32, 16).
		offsetX = (short)(x * width);
		offsetY = (short)(y * height);
		tiled = true;
	}
	
	/**
	 * Copies every field from tile; mirror is not read.
	 */
	public TileImage(TileImage tile, int mirror)
	{
		image = tile.image;
		tiled = tile.tiled;
		offsetX = tile.offsetX;
		offsetY = tile.offsetY;
		tileWidth = tile.tileWidth;
		tileHeight = tile.tileHeight;
	}

	
	/**
	 * The image is shifted so the chosen cell lands at (x, y), and the clip hides the rest; the
	 * caller's clip is restored afterwards.
	 */
	public void drawTile(Graphics g, int x, int y)
	{
		if ( tiled )
		{
			int oldClip_x = g.getClipX();
			int oldClip_y = g.getClipY();
			int oldClip_width = g.getClipWidth();
			int oldClip_height = g.getClipHeight();

			//terminate drawing following the boundaries of the old clip
			g.clipRect(x, y, tileWidth, tileHeight);

			g.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);

			//restore old clip
			g.setClip(oldClip_x, oldClip_y, oldClip_width, oldClip_height);
		}
		else
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
}
