/*
 * Static helpers for angle conversion and normalization, random integers, distance under
 * acceleration and line geometry.
 */
package tcf;

import robocode.Rules;

class Utils {

	public static double deg2rad(double deg) {
		return deg * Math.PI / 180;
	}

	public static double rad2deg(double rad) {
		return rad * 180 / Math.PI;
	}

	/**
	 * The range is [-180, 180]. For example, 270 becomes -90.
	 */
	public static double normAngle180(double deg) {
		while (deg < -180)
			deg += 360;
		while (deg > 180)
			deg -= 360;
		return deg;
	}

	/**
	 * The range is [0, 360). For example, -90 becomes 270.
	 */
	public static double normAngle360(double deg) {
		while (deg < 0)
			deg += 360;
		while (deg >= 360)
			deg -= 360;
		return deg;
	}

	public static double normAnglePi(double rad) {
		while (rad < -Math.PI)
			rad += Math.PI * 2;
		while (rad > Math.PI)
			rad -= Math.PI * 2;
		return rad;
	}

	public static double normAngle2Pi(double rad) {
		while (rad < 0)
			rad += Math.PI * 2;
		while (rad >= Math.PI * 2)
			rad -= Math.PI * 2;
		return rad;
	}

	/**
	 * Returns 0 to limit-1. For example, 401 gives 0 to 400.
	 */
	public static int rand(int limit) {
		return (int) Math.floor(Math.random() * limit);
	}

	/**
	 * Speed rises to 8, then stays constant; a negative acc mirrors the result. Example: speed 0,
	 * acc 1, time 10 gives 32 + 16 = 48; time 4 gives 8.
	 */
	public static double calcDistAccel(double spd, double acc, double time) {
		boolean negate = false;
		// Flipping both signs lets one positive-acceleration path handle braking. The sign is
		// restored at the end.
		if (acc < 0) {
			spd = -spd;
			acc = -acc;
			negate = true;
		}

		double dist = 0;
		if (spd < Rules.MAX_VELOCITY) {
			double top = Math.min(Rules.MAX_VELOCITY, spd + acc * time);
			dist += (top*top - spd*spd) / (2*acc);
			time -= (top - spd) / acc;
			spd = top;
		}
		dist += spd * time;
		return negate ? -dist : dist;
	}

	/**
	 * Signed perpendicular distance from p to the line through l along v, positive to v's
	 * clockwise side. For example, l=(0,0), v=(0,1), p=(1,0) gives 1.
	 */
	public static double distFromLine(Vec2d l, Vec2d v, Vec2d p) {
		Vec2d n = new Vec2d(v.y, -v.x).unit();
		return p.minus(l).dot(n);
	}

	// parameter of the point on line l + t*v closest to p
	public static double closestPtOnLine(Vec2d l, Vec2d v, Vec2d p) {
		double den = v.dot(v);
		// A zero-length direction has no defined closest point, so 0 is returned.
		if (den == 0)
			return 0;

		Vec2d u = p.minus(l);
		double num = u.dot(v);
		double t = num / den;
		return t;
	}
}
