package tcf;

import robocode.ScannedRobotEvent;

/**
 * Reach whose getters answer from fields, since Robocode's own throw outside a battle.
 */
class TestReach extends Reach {
	double m_x = 400;
	double m_y = 300;
	double m_heading = 0;
	double m_gunHeat = 0;
	long m_time = 0;

	TestReach() {
		m_opponents.clear();
	}

	public double getX() {
		return m_x;
	}

	public double getY() {
		return m_y;
	}

	public double getHeading() {
		return m_heading;
	}

	public long getTime() {
		return m_time;
	}

	public double getGunHeat() {
		return m_gunHeat;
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
