/**
 * Moves a point toward an end over a given tick count, in fixed point with 4 fractional bits that
 * getX and getY drop. Each step adds a per-tick increment (0 to 10 over 4 ticks adds 40), then
 * snaps to the end and finishes once it overshoots or both increments are zero.
 */
public class Tween
{
	public int x;
	public int y;
	public short width;
	public short height;
	public int endX, endY;
	private int stepX, stepY;

	public byte type;
	public boolean finished = false;

	public Tween(byte type, short ax, short ay, short bx, short by, short width, short height, int ticks)
	{
		this.type = type;
		this.x = ax << 4;
		this.y = ay << 4;
		this.width = width;
		this.height = height;
		this.endX = bx << 4;
		this.endY = by << 4;
		stepX = (endX - x) / ticks;
		stepY = (endY - y) / ticks;
	}

	public void step()
	{
		x += stepX;
		if (stepX < 0 && x < endX || stepX > 0 && x > endX){ finished = true; x = endX; }

		y += stepY;
		if (stepY < 0 && y < endY || stepY > 0 && y > endY){ finished = true; y = endY; }
		if (finished || stepX == 0 && stepY == 0){ finished = true; x = endX; y = endY; }
	}
	
	public int getX()
	{
		return x >> 4;
	}

	public int getY()
	{
		return y >> 4;
	}
}
