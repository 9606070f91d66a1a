package tcf;

import robocode.ScannedRobotEvent;

/**
 * Reach at (400, 300) with a cool gun whose getters answer without a battle, since Robocode's own
 * throw outside one; heading and time are set by the tests.
 */
class TestReach extends Reach {
	double m_heading = 0;
	long m_time = 0;

	TestReach() {
		m_opponents.clear();
	}

	public double getX() {
		return 400;
	}

	public double getY() {
		return 300;
	}

	public double getHeading() {
		return m_heading;
	}

	public long getTime() {
		return m_time;
	}

	public double getGunHeat() {
		return 0;
	}

	public double getGunCoolingRate() {
		return 0.1;
	}

	public double getBattleFieldWidth() {
		return 800;
	}

	public double getBattleFieldHeight() {
		return 600;
	}

	/**
	 * Scans name at tick time, as the engine hands it to onScannedRobot; angles in degrees.
	 */
	Opponent scan(String name, long time, double energy, double bearing, double distance,
				  double heading, double velocity) {
		ScannedRobotEvent e = new ScannedRobotEvent(name, energy, Math.toRadians(bearing), distance,
													Math.toRadians(heading), velocity);
		e.setTime(time);
		m_time = time;
		onScannedRobot(e);
		return m_opponents.get(name);
	}
}
