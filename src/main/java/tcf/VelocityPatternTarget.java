package tcf;

import robocode.Rules;
import robocode.ScannedRobotEvent;

class VelocityPatternTarget implements Targetting {

	/**
	 * Circular prediction, replaced by the matched velocity pattern when the pattern index covers
	 * the flight time. Flight time is refined up to 10 times until it changes by less than 0.01
	 * tick.
	 */
	public boolean predict(Reach r, Vec2d myFirePos, Opponent opp, double power, Vec2d target) {
		// Pattern data exists only for the current target.
		if (r.getTarget() != opp)
			return false;

		ScannedRobotEvent e = opp.m_curScan;
		double timeToFire = r.getGunHeat() / r.getGunCoolingRate();
		double timeForBullet = e.getDistance() / Rules.getBulletSpeed(power);

		// add the time elapsed since the scan
		timeToFire += (r.getTime() - e.getTime());
		Vec2d oppPos = new Vec2d();

		// iterate until the bullet flight time converges
		for (int loopCount = 0; loopCount < 10; ++loopCount) {
			// total time until we reach the predicted point
			double oppTime = timeToFire + timeForBullet;

			// get target's position after this time
			opp.predictFuturePositionCircular(oppTime, oppPos);

			// use the matched velocity pattern when it covers the flight time
			if (r.getTargetPatternIndex() >= oppTime) {
				double patDist = r.calcPatternDist(oppTime);
				opp.predictFuturePositionCircFromDist(patDist, oppPos);
			}

			target.x = oppPos.x;
			target.y = oppPos.y;

			double newFireDX = target.x - myFirePos.x;
			double newFireDY = target.y - myFirePos.y;
			double newFireTime = Math.hypot(newFireDX, newFireDY) / Rules.getBulletSpeed(power);
			double errTime = newFireTime - timeForBullet;

			if (Math.abs(errTime) < 0.01)
				break;
			timeForBullet = newFireTime;
		}

		return true;
	}
}
