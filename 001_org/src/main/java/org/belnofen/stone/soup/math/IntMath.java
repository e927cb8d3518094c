/*
 * Fixed-point trigonometry on whole-degree angles. The static block fills 360-entry sine, cosine
 * and tangent tables, each scaled by 1024 (shift 10) and truncated. sin, cos and tan multiply a
 * value by a table entry and shift right by 10. The tables hold 1023 at 90 degrees, so sin(90,
 * 100) gives (100 * 1023) >> 10 = 99.
 */
package org.belnofen.stone.soup.math;

import java.util.Random;

/**
* Class IntMath
* includes fixed point trigonometry,
* get distance, random etc...
*/
public final class IntMath
{
	public final static double FACTOR = 1024.0;
	public final static int SHIFT = 10;
	public final static double A_TO_R = 0.017453277; // angle to radian
	public final static double R_TO_A = 57.29583046209603; // radian to angle

	static
	{
		int loop;

		intCos = new int[360];
		intSin = new int[360];
		intTan = new int[360];

		for (loop = 0; loop < 360; loop++)
		{
			IntMath.intSin[loop] = (int) (Math.sin(loop * A_TO_R) * FACTOR);
			IntMath.intCos[loop] = (int) (Math.cos(loop * A_TO_R) * FACTOR);
			IntMath.intTan[loop] = (int) (Math.tan(loop * A_TO_R) * FACTOR);
		}
	}

	public static int acos(int a, int b)
	{
		return (int) (Math.acos((a) / ((double) b)) / A_TO_R);
	}

	/**
	 * acos returns 0 to 180, and a negative y mirrors it, so (0, -5) gives 360 - 90 = 270. (0, 0)
	 * gives 0 because 0/0 is NaN and NaN casts to 0.
	 */
	public static int angle(int x, int y)
	{
		int l = distance(x, y);
		int d = acos(x, l);
		if (y < 0)
		{
			d = 360 - d;
		}
		return d;
	}

	public static int asin(int a, int b)
	{
		return (int) (Math.asin((a) / ((double) b)) / A_TO_R);
	}

	public static int atan(int a, int b)
	{
		return (int) (Math.atan((a) / ((double) b)) / A_TO_R);
	}

	/**
	 * Wraps any angle into 0 to 359, so -30 becomes 330 and 725 becomes 5.
	 */
	private static int boundAngle(int angle)
	{
		while (angle < 0)
		{
			angle += 360;
		}
		while (angle > 359)
		{
			angle -= 360;
		}
		return angle;
	}

	public static int cos(int angle, int value)
	{
		angle = boundAngle(angle);
		return ((value * intCos[angle]) >> SHIFT);
	}

	public static double dcos(int angle)
	{
		return Math.cos(angle * A_TO_R);
	}

	/**
	 * The result is truncated, so (3, 4) gives 5 and (1, 1) gives 1.
	 */
	public static int distance(int x, int y)
	{
		double v = ((y * (double) y) + (x * (double) x));
		return (int) Math.pow(v, 0.5);
	}

	public static int distance(int x, int y, int z)
	{
		double xy = (y * (double) y) + (x * (double) x);
		xy = Math.pow(xy, 0.5);
		double v = ((z * (double) z) + (xy * xy));
		return (int) Math.pow(v, 0.5);
	}

	public static double dsin(int angle)
	{
		return Math.sin(angle * A_TO_R);
	}

	private static int[] intCos;
	private static int[] intSin;
	private static int[] intTan;
	private static Random random = new Random();

	/**
	* IntMath.random
	* @return int
	* @param max int
	*/
	public static int random(int max)
	{
		if (max == 0)
		{
			return 0;
		}
		// The remainder has the sign of nextInt(), so flipping it gives 0 to |max| - 1.
		int value = random.nextInt() % max;
		if (value < 0)
		{
			value *= -1;
		}
		return value;
	}

	public static int sin(int angle, int value)
	{
		angle = boundAngle(angle);
		return ((value * intSin[angle]) >> SHIFT);
	}

	public static int tan(int angle, int value)
	{
		angle = boundAngle(angle);
		return ((value * intTan[angle]) >> SHIFT);
	}

}
