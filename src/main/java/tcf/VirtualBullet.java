/*
 * Holds one simulated shot: its origin, per-tick velocity and fire time, and extrapolates its
 * straight-line position.
 */
package tcf;

class VirtualBullet {
	public Opponent m_victim;
	public Vec2d m_position;
	public Vec2d m_velocity;
	public int m_distIdx;
	public int m_id;
	public double m_fireTime;
	public double m_wallTime;

	public Vec2d positionAtTime(double time) {
		double deltaTime = time - m_fireTime;
		return m_position.plus(m_velocity.mult(deltaTime));
	}
}
