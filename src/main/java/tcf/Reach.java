/*
 * A Robocode robot that tracks every scanned opponent in a static name-keyed table, targets the
 * nearest one, and each turn aims, fires, steers its radar and moves. The run loop calls execute
 * and then, in order, doTargetting, doFire, doRadarCheck and doMovement. doTargetting must fill
 * m_targetPos before doFire reads it: one aim point per entry of m_targetting, with the index
 * shared between the two arrays. onScannedRobot updates the Opponent records, switches target and
 * reruns the velocity pattern match that VelocityPatternTarget reads through getTargetPatternIndex
 * and calcPatternDist. Each real shot also records a virtual bullet for every method that produced
 * an aim point.
 */
package tcf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Enumeration;
import java.util.Hashtable;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;

public class Reach extends AdvancedRobot {

	final boolean TC_DODGE = false;
	final boolean TC_SHOOT = false;

	public Opponent getTarget() {
		return m_target;
	}

	public Vec2d location() {
		return new Vec2d(getX(), getY());
	}

	public void run() {
		setColors(Color.yellow, Color.magenta,
				  Color.blue);

		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setAdjustRadarForRobotTurn(true);

		setTurnRadarRight(Double.POSITIVE_INFINITY);
		// Sized to the method list so that index i holds the aim point of m_targetting[i].
		m_targetPos = new Vec2d[m_targetting.length];

		while (true) {
			this.execute();

			doTargetting();
			doFire();

			doRadarCheck();
			doMovement();
		}
	}

	private void doTargetting() {
		if (m_target == null)
			return;
		ScannedRobotEvent e = m_target.m_curScan;

		double hitWeight = 1.0;

		double dist = e.getDistance();
		m_firePower = 1.0 * hitWeight;
		if (dist < 105)
			m_firePower = 3.0 * hitWeight;
		else if (dist < 120)
			m_firePower = 2.0 * hitWeight;
		else if (dist > 750)
			m_firePower = 0.5 * hitWeight;

		if (m_target.m_prevScan != null &&
			Math.abs(e.getVelocity()) < 0.1 &&
			Math.abs(m_target.m_prevScan.getVelocity()) < 0.1) {
			m_firePower = 3.0;
		}

		if (getEnergy() < 20)
			m_firePower *= 0.5;
		if (getEnergy() < 5)
			m_firePower = 0.1;

		// scale power with own energy when not at close range
		if (dist > 100) {
			// Beyond 100 units this ladder replaces the power chosen above. For example, distance
			// 300 with energy 40 gives 2.0, and energy 8 gives 0.5.
			if (getEnergy() > 55)
				m_firePower = 3.0;
			else if (getEnergy() > 25)
				m_firePower = 2.0;
			else if (getEnergy() > 10)
				m_firePower = 1.0;
			else if (getEnergy() > 2.5)
				m_firePower = 0.5;
			else
				m_firePower = 0.1;
		}
		else {
			// go in for kill at close range
			m_firePower = 3.0;
		}

		// Past 750 units power is capped at 0.5, even when energy would allow 3.0.
		if (dist > 750)
			m_firePower = Math.min(0.5, m_firePower);


		// clamp to the valid power range
		m_firePower = Math.max(0.1, Math.min(m_firePower, 3.0));

		// Ticks until the gun is cool. Aiming from the predicted position at that moment matches
		// where the shot will actually leave from.
		double timeToFire = getGunHeat() / getGunCoolingRate();

		Vec2d myFirePos = new Vec2d();
		predictMyFuturePosition(timeToFire, myFirePos);

		for (int i = 0; i < m_targetting.length; ++i) {
			Vec2d target = new Vec2d();

			if (m_targetting[i].predict(this, myFirePos, m_target, m_firePower, target)) {
				// Keeps each aim point at least 19 units inside every wall.
				if (target.x < +19)
					target.x = +19;
				if (target.x > getBattleFieldWidth() - 19)
					target.x = getBattleFieldWidth() - 19;
				if (target.y < +19)
					target.y = +19;
				if (target.y > getBattleFieldHeight() - 19)
					target.y = getBattleFieldHeight() - 19;

				m_targetPos[i] = target;
			} else {
				// A null entry marks a method that gave no prediction, and doFire skips it.
				m_targetPos[i] = null;
			}
		}
	}

	private void doFire() {
		if (m_target == null)
			return;

		// The first non-null entry always wins. After that only a strictly higher probability
		// replaces it, so ties keep the lower index.
		int bestIdx = -1;
		double bestProb = 0.0;
		for (int i = 0; i < m_targetPos.length; i++) {
			if (m_targetPos[i] != null) {
				double prob = m_target.getBulletHitProbability(m_target.m_curScan.getDistance(), i);
				System.out.printf("%2.0f ", (prob*100));
				if (bestIdx < 0 || bestProb < prob) {
					bestIdx = i;
					bestProb = prob;
				}
			}
		}
		System.out.println(" best " + bestIdx + " " + m_target.m_name);


		// turn gun towards the best predicted position
		if (bestIdx >= 0) {
			Vec2d target = m_targetPos[bestIdx];
			if (target != null) {
				double fireHeading = target.minus(location()).getHeading();
				// Normalizing to [-180, 180] makes the gun take the shorter turn.
				double delta = Utils.normAngle180(fireHeading - getGunHeading());
				setTurnGunRight(delta);
			}
		}

		// The gun fires only when fully cool, and only if at least 0.01 energy stays after paying
		// the shot's power.
		if (getGunHeat() == 0 && getEnergy() - m_firePower >= 0.01) {
			setFire(m_firePower);
			VirtualBullet b;
			Vec2d me = location();

			// record a virtual bullet for every targetting method
			for (int i = 0; i < m_targetPos.length; i++) {
				if (m_targetPos[i] != null) {
					double bulletSpeed = Rules.getBulletSpeed(m_firePower);
					// Each virtual bullet flies from here toward its method's aim point at the
					// real bullet's speed, so every method is scored as if it had taken the shot.
					Vec2d vel = m_targetPos[i].minus(me).unit().mult(bulletSpeed);
					double wallDist = calcDistAhead(me, vel.getHeading());
					double wallTime = getTime() + wallDist / bulletSpeed;
					double targDist = m_target.m_curScan.getDistance();
					b = new VirtualBullet();
					b.m_victim = m_target;
					b.m_position = me;
					b.m_velocity = vel;
					// Distance buckets are 150 units wide and capped at 7. For example, 500 gives
					// 3 and 1200 gives 7.
					b.m_distIdx = Math.min(7, (int) (targDist / 150));
					b.m_id = i;
					b.m_fireTime = getTime();
					b.m_wallTime = wallTime;

					m_target.m_bullets.add(b);
				}
			}
		}

	}

	private void doRadarCheck() {
		// find the alive enemy that was scanned longest ago
		if (getTime() > 8) {
			Opponent oldest = null;
			for (Enumeration<Opponent> e = m_opponents.elements(); e.hasMoreElements(); ) {
				Opponent opp = e.nextElement();
				if (opp.m_isAlive &&
					(oldest == null || oldest.m_curScan.getTime() > opp.m_curScan.getTime()))
					oldest = opp;
			}

			// aim radar at the oldest one
			if (oldest != null) {
				double oppHeading = oldest.m_curPos.minus(location()).getHeading();
				double radarHeading = getRadarHeading();
				double angle = Utils.normAngle180(oppHeading - radarHeading);
				// Overshooting by 22.5 degrees past the opponent sweeps beyond it. For example, an
				// opponent 30 degrees to the right gives a turn of 52.5.
				angle += Math.signum(angle) * 22.5;		// overshoot
				// If the oldest scan is more than 8 ticks old, the radar spins a full circle to
				// find it again.
				if (oldest.m_curScan.getTime() + 8 < getTime())
					angle = 360;
				setTurnRadarRight(angle);
			} else {
				setTurnRadarRight(360);
			}
		}
	}

	private void doMovement() {
		// pick a new random move once the previous one is done
		if (getDistanceRemaining() == 0) {
			int range = 400;
			// rand(401) gives 0 to 400, so the move is between -200 and +200. A zero result leaves
			// the distance remaining at 0, and a new move is drawn next tick.
			double distToMove = Utils.rand(1 + range) - range/2;
			setAhead(distToMove);
		}

		// avoid walls by moving
		double heading = getHeading();
		// When backing up, the direction of travel is the opposite of the body heading, so the
		// wall check looks that way.
		if (getDistanceRemaining() < 0)
			heading += 180;
		double da = calcDistAhead(location(), heading);
		if (da < 50) {
			// If less than 50 units remain before the 75-unit wall margin, the rest of the move is
			// reversed.
			setAhead(-getDistanceRemaining());
		}

		// perpendicular angle of the target
		if (m_target != null) {
			Vec2d delta = m_target.m_curPos.minus(location());
			// Turning to 90 degrees off the line to the target makes the robot circle it.
			double perpHeading = delta.getHeading() + 90;
			double turn = Utils.normAngle180(perpHeading - getHeading());

			double dist = m_target.m_curScan.getDistance();
			if (dist < 100) {

				double bearing = m_target.m_curScan.getBearing();
				// A bearing under 90 degrees means the target is in front. The robot then backs 50
				// units and angles 45 degrees away, and if the target is behind it drives forward
				// instead.
				if (Math.abs(bearing) < 90) {
					setAhead(-50);
					turn = Utils.normAngle180(turn - 45);
				} else {
					setAhead(+50);
					turn = Utils.normAngle180(turn + 45);
				}
			} else {

				double da1 = calcDistAhead(location(), getHeading());
				double db = calcDistAhead(location(), getHeading() + 180);
				double dr = getDistanceRemaining();
				// avoid wall
				if (da1 + db < 250) {
					dr = -dr;
					if (dr < 0)
						turn = Utils.normAngle180(turn - 15);
					else
						turn = Utils.normAngle180(turn + 15);
				}
			}

			setTurnRight(turn);
		}
	}

	// best velocity pattern match for the current target
	long m_targetPatTime;
	/**
	 * Tick offset into the target's velocity history where the best earlier match starts, or -1
	 * when nothing matched.
	 */
	int m_targetPatIdx;
	/**
	 * Number of samples matched, and their summed squared velocity difference.
	 */
	int m_targetPatLen;
	double m_targetPatCorr;

	public int getTargetPatternIndex() {
		return m_targetPatIdx;
	}

	/**
	 * Trapezoid sum over the matched history, one tick per step, stepping from the matched index
	 * toward 0. Each step averages two consecutive velocities divided by MAX_VELOCITY, so the
	 * result is in multiples of 8 units. For example, velocities 8 and 4 add 0.75. The sum stops
	 * when index 0 is reached or when less than one tick remains, and it returns 0 when the index
	 * is 0 or -1.
	 */
	public double calcPatternDist(double patTime) {
		double totalDist = 0;

		// sum up distance along the matched pattern
		for (int idx = m_targetPatIdx;
			 idx > 0 && patTime >= 1;
			 --idx, --patTime) {
			double u = m_target.getVelHist(idx) / Rules.MAX_VELOCITY;
			double v = m_target.getVelHist(idx - 1) / Rules.MAX_VELOCITY;
			double dist = (u + v) * 0.5;
			totalDist += dist;
		}

		return totalDist;
	}

	/**
	 * Predicts where this robot will be after futureTime ticks, moving straight along its current
	 * direction of travel. It accelerates at 1 and brakes at 2, and always plans to stop exactly
	 * at the end of the remaining distance. Turning is ignored. The result is written into pos.
	 */
	public void predictMyFuturePosition(double futureTime, Vec2d pos) {
		double remaining = Math.abs(getDistanceRemaining());

		Vec2d me = location();
		Vec2d dir = Vec2d.fromHeading(getHeading());
		double spd = getVelocity();
		if (spd < 0) {
			spd = -spd;
			dir = dir.negate();
		}

		final double ACCEL = 1;
		final double DECEL = 2;
		double totalDist = 0;

		// add distance needed to stop
		double stopTime = spd / DECEL;
		// With braking at 2 this equals spd squared over 4. For example, speed 8 needs 4 ticks and
		// 16 units.
		double stopDist = spd * stopTime - 1 * stopTime * stopTime;

		// calculate if it's possible to go max speed without
		// overshooting the end
		if (stopDist < remaining && spd < Rules.MAX_VELOCITY) {
			// Solves for the peak speed v whose acceleration distance (v² - spd²)/2 plus braking
			// distance v²/4 equals the remaining distance. For example, speed 0 and 24 remaining
			// give v = √32 ≈ 5.66.
			double num = -4*remaining + -2*spd*spd;
			double den = -3;

			double v = Math.sqrt(num / den);
			v = Math.min(v, Math.min(Rules.MAX_VELOCITY, spd + futureTime));
			double dist = (v*v - spd*spd) / 2;
			// Accelerating at 1 per tick takes v - spd ticks, kept within the time left by the cap on v.
			double accelTime = v - spd;
			totalDist += dist;
			remaining -= dist;
			futureTime -= accelTime;
			spd = v;

			// recalculate stopping distance for the new speed
			stopTime = spd / DECEL;
			stopDist = spd * stopTime - 1 * stopTime * stopTime;
		}

		// Cruising is modelled only at exactly MAX_VELOCITY. It continues until only the braking
		// distance remains, or until time runs out.
		if (spd == Rules.MAX_VELOCITY) {
			double cruiseDist = remaining - stopDist;
			double cruiseTime = Math.min(cruiseDist / spd, futureTime);
			double dist = spd * cruiseTime;
			totalDist += dist;
			remaining -= dist;
			futureTime -= cruiseTime;
		}

		// Once braking has to start, the robot slows at 2 per tick for the rest of the time. The
		// distance is never negative.
		if (stopDist >= remaining - 0.01) {
			futureTime = Math.min(futureTime, stopTime);
			double dist = spd*futureTime - 1*futureTime*futureTime;
			dist = Math.max(dist, 0);
			totalDist += dist;
		}

		pos.set(me.plus(dir.mult(totalDist)));
	}

	public void onScannedRobot(ScannedRobotEvent e) {

		Opponent opp = m_opponents.get(e.getName());
		if (opp == null) {
			opp = new Opponent(this);
			opp.m_name = e.getName();
			m_opponents.put(opp.m_name, opp);
			++m_aliveCount;
		} else if (!opp.m_isAlive) {
			opp.m_isAlive = true;
			opp.m_prevScan = null;
			opp.m_curScan = null;
			opp.m_prevPos = null;
			opp.m_curPos = null;
			++m_aliveCount;
		}

		opp.update(e);
		++m_scanCount;

		// keep the current target updated, or switch to a nearer opponent
		if (m_target == null ||
			m_target.m_name.equals(e.getName()) ||
			m_target.m_curScan.getDistance() > e.getDistance()) {
			m_target = opp;
			m_lastTargetTime = getTime();
			onTargetUpdated();
		}
	}

	private void onTargetUpdated() {
		if (m_target == null)
			return;

		m_targetPatTime = getTime();
		m_targetPatIdx = -1;
		m_targetPatLen = 0;
		m_targetPatCorr = 0;

		// Flight time at power 3, which is 11 units per tick. For example, 400 units gives
		// ceil(36.4) = 37. Older matches must lie at least this far back, so that the matched
		// history covers the whole flight.
		int minTime = (int)
			Math.ceil(m_target.m_curScan.getDistance() /
					  Rules.getBulletSpeed(Rules.MAX_BULLET_POWER));

		for (int i = minTime; i < m_target.m_velSize; ++i) {
			// Compares the newest maxLen velocities against those i ticks older. Once even a
			// full-length match would be shorter than the best so far, larger offsets cannot win.
			int maxLen = m_target.m_velSize - i;
			if (maxLen < m_targetPatLen)
				break;

			// compare recent velocity history against older history
			double corr = 0;
			for (int j = 0; j < maxLen; ++j) {
				int delta = m_target.getVelHist(j) - m_target.getVelHist(i + j);
				corr += delta*delta;
				// The comparison is abandoned once the squared error divided by maxLen reaches 96.
				// A candidate is recorded when its mean squared error over j+1 samples stays under
				// 96 and it is at least as long as the best, so later offsets win ties.
				if (corr / maxLen >= 96)
					break;

				if (m_targetPatLen <= j &&
					corr / (j + 1) < 96) {
					m_targetPatIdx = i;
					m_targetPatLen = j + 1;
					m_targetPatCorr = corr;
				}
			}
		}
	}

	public void onHitByBullet(HitByBulletEvent e) {
	}

	public void onBulletHit(BulletHitEvent e) {
		Opponent opp = m_opponents.get(e.getName());
		if (opp == null)
			return;

		opp.updateBulletHit(e);
	}

	public void onSkippedTurn(SkippedTurnEvent e) {
		System.out.printf("!!!!! SKIPPED TURN !!!!! time: %d\n", getTime());
	}

	public void onRobotDeath(RobotDeathEvent e) {
		Opponent opp = m_opponents.get(e.getName());
		if (opp != null) {
			opp.m_isAlive = false;
			--m_aliveCount;
		}
		if (m_target == opp)
			m_target = null;
	}

	public void onPaint(Graphics2D g) {
		for (Enumeration<Opponent> e = m_opponents.elements(); e.hasMoreElements(); ) {
			Opponent opp = e.nextElement();
			if (!opp.m_isAlive)
				continue;

			double scanTime = opp.m_curScan.getTime();

			if (opp.m_prevPos != null) {
				int x = (int) Math.round(opp.m_prevPos.x);
				int y = (int) Math.round(opp.m_prevPos.y);
				g.setColor(Color.lightGray);
				g.drawOval(x - 20, y - 20, 40, 40);
			}

			if (opp.m_curPos != null) {
				int x = (int) Math.round(opp.m_curPos.x);
				int y = (int) Math.round(opp.m_curPos.y);
				g.setColor(Color.white);
				g.drawOval(x - 20, y - 20, 40, 40);
			}

			Vec2d pos = new Vec2d();
			opp.predictFuturePositionCircular(getTime() - scanTime, pos);
			int x = (int) Math.round(pos.x);
			int y = (int) Math.round(pos.y);
			g.setColor(Color.yellow);
			g.drawOval(x - 20, y - 20, 40, 40);
		}
	}

	private double distToEdge(double x, double y) {
		return Math.min( Math.min(x, getBattleFieldWidth() - x),
						 Math.min(y, getBattleFieldHeight() - y));
	}

	/**
	 * Uses a 75-unit margin from every wall.
	 */
	private double calcDistAhead(Vec2d v, double heading) {
		return calcDistAhead(v, heading, 75);
	}

	/**
	 * Robocode headings start at north and run clockwise, so sin drives x and cos drives y. For
	 * example, at (400, 300) on an 800x600 field, heading 0 gives 600 - 75 - 300 = 225. The result
	 * is negative when the point is already inside the margin in that direction.
	 */
	private double calcDistAhead(Vec2d v, double heading, double buffer) {
		heading = Utils.normAngle360(heading);

		double s = Math.sin(Utils.deg2rad(heading));
		double c = Math.cos(Utils.deg2rad(heading));
		double dist = Double.MAX_VALUE;

		if (c > 0) {
			double dy = getBattleFieldHeight() - buffer - v.y;
			dist = Math.min(dist, dy / c);
		} else if (c < 0) {
			double dy = buffer - v.y;
			dist = Math.min(dist, dy / c);
		}

		if (s > 0) {
			double dx = getBattleFieldWidth() - buffer - v.x;
			dist = Math.min(dist, dx / s);
		} else if (s < 0) {
			double dx = buffer - v.x;
			dist = Math.min(dist, dx / s);
		}

		return dist;
	}

	volatile int m_scanCount = 0;
	volatile int m_aliveCount = 0;
	volatile long m_lastTargetTime = 0;
	Opponent m_target;
	double m_firePower;

	// predicted aim point per targetting method
	Vec2d[] m_targetPos;
	/**
	 * The order is significant. Each index is a method's id in m_targetPos, in VirtualBullet.m_id
	 * and in the per-method hit probabilities.
	 */
	Targetting[] m_targetting = new Targetting[] {
		new HeadOnTarget(),
		new LinearTarget(1),
		new LinearTarget(0.5),
		new CircularTarget(),
		new VelocityPatternTarget(),
		new CircularGuessFactorTarget(1),
		new CircularGuessFactorTarget(0.75),
		new CircularGuessFactorTarget(0.50),
		new CircularGuessFactorTarget(0.25),
	};

	/**
	 * Static, so it is shared by every instance of this class.
	 */
	static Hashtable<String, Opponent> m_opponents = new Hashtable<String, Opponent>();
}
