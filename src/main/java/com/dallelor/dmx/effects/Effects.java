/*
 * Runs a daemon thread that roughly every millisecond updates each stored effect and clears its
 * slot once complete; adding and updating lock the same array.
 */
package com.dallelor.dmx.effects;

public class Effects implements Runnable
{
	private final Effect[] _effects = new Effect[12];
	private int maxIndexUsed = -1;

	public void start()
	{
		Thread thd = new Thread(this);
		thd.setName("Effects");
		thd.setDaemon(true);
		thd.start();
	}

	public void addEffect(Effect effect)
	{
		synchronized(_effects)
		{
			// Uses the lowest free slot; with all twelve occupied, the effect is not stored.
			for (int i = 0; i < _effects.length; i++)
			{
				if (null == _effects[i])
				{
					_effects[i] = effect;

					if (maxIndexUsed < i)
						maxIndexUsed = i;

					break;
				}
			}
		}
	}

	@Override
	public void run()
	{
		while(true)
		{
			try
			{
				synchronized (_effects)
				{
					for(int i = 0; i <= maxIndexUsed; i++)
					{
						Effect effect = _effects[i];

						if (null != effect)
						{
							effect.update();

							if (effect.isComplete())
							{
								_effects[i] = null;

								// Only emptying the top slot lowers the bound, so emptied slots
								// below it stay in the scan.
								if (maxIndexUsed == i)
									maxIndexUsed--;
							}
						}
					}
				}

				Thread.sleep(1);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
