package tcf;

/**
 * 2D vector on Robocode's field: +y is up and headings run clockwise from north, so heading 0 is
 * (0, 1) and heading 90 is (1, 0). Arithmetic returns new vectors and leaves this one unchanged.
 */
class Vec2d {
	public double x;
	public double y;

	public Vec2d() {
	}

	public Vec2d(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public static Vec2d polar(double heading, double length) {
		return polarRadians(Utils.deg2rad(heading), length);
	}

	public static Vec2d polarRadians(double heading, double length) {
		return new Vec2d(Math.sin(heading) * length, Math.cos(heading) * length);
	}

	public static Vec2d fromHeading(double heading) {
		return polar(heading, 1);
	}

	public double getHeading() {
		return Utils.rad2deg(Math.atan2(x, y));
	}

	public Vec2d plus(Vec2d v) {
		return new Vec2d(x + v.x, y + v.y);
	}

	public Vec2d minus(Vec2d v) {
		return new Vec2d(x - v.x, y - v.y);
	}

	public Vec2d mult(double s) {
		return new Vec2d(x * s, y * s);
	}

	public Vec2d negate() {
		return new Vec2d(-x, -y);
	}

	public Vec2d unit() {
		return mult(1 / Math.hypot(x, y));
	}

	public void set(Vec2d v) {
		x = v.x;
		y = v.y;
	}

	public double dot(Vec2d v) {
		return x * v.x + y * v.y;
	}

	public double dist(Vec2d v) {
		return Math.hypot(x - v.x, y - v.y);
	}
}
