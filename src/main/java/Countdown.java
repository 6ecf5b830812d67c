/**
 * Counts remaining down by one per tick while active, and deactivates once 15 ticks have passed
 * since the start, whatever the duration.
 */
public class Countdown
{
	public String name;
	public short x;
	public short remaining;
	public short duration;
	public boolean active = true;
	
	public Countdown(String name, int x, int duration)
	{
		this.name = name;
		this.x = (short)x;
		this.duration = (short)duration;
		this.remaining = this.duration;
	}
	
	public void tick()
	{
		if (active)
		{
			remaining--;
			if (duration - remaining >= 15) active = false;
		}
	}
}
