package tcf;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;

class Opponent {
	public Reach m_r = null;
	public String m_name = null;
	public boolean m_isAlive = true;

	public Vec2d m_curPos = null;
	public Vec2d m_prevPos = null;
	public double m_energy ;
	
	public double m_lastFireTime ;
	public double m_lastBulletPower ;
	public double m_nextTimeCanFire ;
	
	public ScannedRobotEvent m_curScan = null;
	public ScannedRobotEvent m_prevScan = null;
	public int m_velIdx = 0;
	public int m_velSize = 0;
	public byte[] m_velHist = new byte[1000];

	public List<VirtualBullet> m_bullets = new LinkedList<VirtualBullet>();
	public double[][] m_bulletStats = {
		// the first index is the distance bucket, 0 = [0 to 149], 1 = [150 to 299] etc, we group everything
		// over 1050 into bucket 7
		//
		// the second index is the virtual bullet's id
		{ .2, .2, .2, .21, .2, .2, .2, .2, .2, .2, .2, },
		{ .2, .2, .2, .21, .2, .2, .2, .2, .2, .2, .2, },
		{ .2, .2, .2, .21, .2, .2, .2, .2, .2, .2, .2, },
		{ .2, .2, .2, .21, .2, .2, .2, .2, .2, .2, .2, },
		{ .2, .2, .2, .21, .2, .2, .2, .2, .2, .2, .2, },
		{ .2, .2, .2, .21, .2, .2, .2, .2, .2, .2, .2, },
		{ .2, .2, .2, .21, .2, .2, .2, .2, .2, .2, .2, },
		{ .2, .2, .2, .21, .2, .2, .2, .2, .2, .2, .2, },
	};

	public Opponent(Reach r) {
		m_r = r;
	}
	
	// Save the latest info about the enemy (typically from a robot scanned event).
	public void update(final ScannedRobotEvent e) {
		// Save off the old event info
		m_prevScan = m_curScan ;
		
		// Hang on to the entire event, not just the name, bearing, etc.        
		// We use this info later for firing processing
		m_curScan = e;        	
		
		// Save off "last known" info about the enemy to suppt our constant-velocity 
		// prediction model
		final double heading = m_r.getHeading() + e.getBearing() ;
				
		m_prevPos = m_curPos ;
		m_curPos = m_r.location().plus(Vec2d.polar(heading, e.getDistance())) ;
        
        // check our virtual bullets against the enemy's movement since the last
        // scan and update the hit statistics
        updateVirtualBullets() ;
        
        // Fill the velocity history for missed scans by interpolating.
		if (m_prevScan != null)
		{
			long startTime = m_prevScan.getTime() ;
			long rangeTime = e.getTime() - startTime ;
			double startVel = m_prevScan.getVelocity() ;
			double rangeVel = e.getVelocity() - startVel ;
			for (long deltaTime = 1; deltaTime < rangeTime; deltaTime++)
			{
				// Linear fill for skipped ticks: velocity 8 at tick 10 and 0 at tick 14 add 6, 4
				// and 2; the current value follows.
				double vel = startVel + (rangeVel * deltaTime)/rangeTime;
				addToOppVelHist(vel);
			}
		}
		addToOppVelHist(e.getVelocity());
		
		// an energy drop may mean the enemy has fired
		if (m_energy > e.getEnergy()) {
			processEnergyDrain(m_energy - e.getEnergy());
		}
		
		m_energy = e.getEnergy();
	}
	
	public void updateBulletHit(final BulletHitEvent e) {
		// account for the damage our bullet did, so it isn't mistaken for the
		// enemy firing
		final Bullet b = e.getBullet() ;
		final double bulletDamage = Rules.getBulletDamage(b.getPower()) ;
		
		m_energy = m_energy - bulletDamage ;
		
		if (m_energy > e.getEnergy()) {
			processEnergyDrain(m_energy - e.getEnergy());
		}
		
		m_energy = e.getEnergy();
	}
	
	private void processEnergyDrain(final double drain) {
		// Only drops matching a legal bullet power count, and only once the enemy's gun should be
		// cool again.
		if (drain >= 0.1 && drain <= 3.0) {
			if (m_nextTimeCanFire <= m_r.getTime()) {
				// A drain of 3.0 gives gun heat 1.6; at a cooling rate of 0.1 that is 16 ticks
				// before another shot is expected.
				final double gunCoolingTime = Rules.getGunHeat(drain) / m_r.getGunCoolingRate() ;
				m_lastFireTime = m_r.getTime() - 1 ;
				m_nextTimeCanFire = m_lastFireTime + gunCoolingTime ;
				m_lastBulletPower = drain ;
			}
		}
	}
	
	// returns the recorded hit rate for the given distance and bullet index
	public double getBulletHitProbability(final double distance, int idx) 
	{
		// all ranges above 1049 get lumped into one bucket
		final int distIdx = Math.min((int) (distance/150.0), 7) ;
		// Distance 400 gives bucket 2; anything from 1050 up goes to 7; idx must be below 11.
		return m_bulletStats[distIdx][idx] ;
	}
	
	public void updateVirtualBullets() {
		final ScannedRobotEvent s1 = m_curScan ;
		final ScannedRobotEvent s0 = (m_prevScan == null) ? m_curScan : m_prevScan;
		final Vec2d p1 = m_curPos ;
		final Vec2d p0 = (m_prevPos == null) ? m_curPos : m_prevPos;

		final double deltaT = s1.getTime() - s0.getTime() ;
		Vec2d deltaP = p1.minus(p0) ;
		deltaP.mult(1.0 / deltaT) ;
		
		final int BOT_RADIUS = 20 ;
		final double BETA = 0.05;
		
		final Iterator<VirtualBullet> i = m_bullets.listIterator() ;
		while (i.hasNext()) {
			final VirtualBullet b = i.next() ;

			final Vec2d b0 = b.positionAtTime(s0.getTime()) ;
			// The end point is shifted by the enemy's motion since the last scan and the segment is tested
			// against p0 with a 20 unit radius.
			final Vec2d b1 = b.positionAtTime(s1.getTime()).minus(deltaP) ;
			final Vec2d deltaB = b1.minus(b0) ;
			
			boolean hit = false ;
			if (b0.dist(p0) < BOT_RADIUS || b1.dist(p0) < BOT_RADIUS) {
				hit = true ;
				System.out.printf("%d hit end\n", b.m_id) ;
			} else if (Math.abs(Utils.distFromLine(b0, deltaB, p0)) < BOT_RADIUS) {
				// the path passes close enough; check the closest approach lies within this step
				final double t = Utils.closestPtOnLine(b0, deltaB, p0) ;
				hit = (t  >= 0.0 && t <= 1.0) ;
				if (hit) {
					final double hitT = s0.getTime() + ((s1.getTime() - s0.getTime()) * t) ;
					final Vec2d hitB = b.positionAtTime(hitT) ;
					final Vec2d hitP = p0.plus(deltaP.mult(t)) ;
					final double dist = hitB.dist(hitP) ;
					final double dist2 = Utils.distFromLine(b0, deltaB, p0) ;
					System.out.printf("%d hit mid line (%.3f) dist %g, %g\n", b.m_id, t, dist, dist2) ;
				}
			}
				
			if (hit) {
				// Moving average: a hit moves the rate 5% toward 1 and a miss 5% toward 0, so 0.2
				// becomes 0.24 or 0.19.
				m_bulletStats[b.m_distIdx][b.m_id] = ((m_bulletStats[b.m_distIdx][b.m_id]  * (1.0 - BETA)) + BETA) ;
				i.remove() ;
			} else if (b.m_wallTime < s0.getTime()) {
				m_bulletStats[b.m_distIdx][b.m_id] = (m_bulletStats[b.m_distIdx][b.m_id]  * (1.0 - BETA)) ;
				i.remove() ;
			}
		}
	}
	
	// returns the velocity sample idx steps back in the history (0 = newest)
	public byte getVelHist(int idx) {
		return m_velHist[(m_velIdx + idx) % m_velHist.length];
	}
	
	
	public void addToOppVelHist(double vel) {
		// Adding the length before subtracting keeps the index non-negative, since Java's % of -1
		// is -1; the newest sample sits at m_velIdx.
		m_velIdx = (m_velIdx + m_velHist.length - 1) % m_velHist.length;
		// Stored in eighths: 7.5 becomes 60, so plus or minus 8 fits a byte as plus or minus 64.
		m_velHist[m_velIdx] = (byte) Math.round(vel * 8.0);
		if (m_velSize < m_velHist.length) {
			m_velSize++;
		}
	}
	
	public void predictFuturePositionLinear(double futureTime, Vec2d pos) 
	{ 
        final ScannedRobotEvent e = m_curScan;

		final double futureDist = e.getVelocity() * futureTime ;
		pos.set(m_curPos.plus(Vec2d.polar(e.getHeading(), futureDist))) ;
	}
	
	public void predictFuturePositionCircular(double futureTime, Vec2d pos) 
	{
		// Convert the future time into a distance we need to move, based on the current
		// velocity. Changes in velocity are ignored.
		double distMoved = m_curScan.getVelocity() * futureTime ;
		
		predictFuturePositionCircFromDist(distMoved, pos) ;
	}
	
	public void predictFuturePositionCircFromDist(double distMoved, Vec2d pos) {
		final ScannedRobotEvent e = m_curScan;
		final ScannedRobotEvent p = m_prevScan;

		double curvature = 0.00001;
		// A turn rate is only fitted with a previous scan and speed above 1, so curvature isn't
		// divided from a near-zero velocity.
		if ((p != null) && (Math.abs(e.getVelocity()) > 1.0)) 
		{
			double deltaT = e.getTime() - p.getTime() ;
			double deltaAng = e.getHeadingRadians() - p.getHeadingRadians() ;
			double turnRate = Utils.normAnglePi(deltaAng) / deltaT;

			curvature = turnRate / e.getVelocity() ;
			
			// keep the curvature away from zero so the radius stays finite
			if (Math.abs(curvature) < 0.00001) {
				curvature = 0.00001 ;
			}
		}
		
		// If we turn too slowly we get floating point errors
		final double radius = 1.0 / curvature ;
		
		final double heading1 = e.getHeadingRadians() - (Math.PI / 2.0) ;
		final double heading2 = heading1 + (curvature * distMoved) ;
		
		// Rotating the radius vector by curvature times distance and differencing gives the arc's
		// chord, so the centre is never computed: curvature 0.01 over 50 units turns 0.5 radians.
		final Vec2d arcMove = (Vec2d.polarRadians(heading2, radius)).minus(Vec2d.polarRadians(heading1, radius)) ;
		pos.set(m_curPos.plus(arcMove)) ;
	}
	
	public void predictFuturePositionCircularGF(double futureTime, double gf, Vec2d pos) 
	{
		double maxDist = Utils.calcDistAccel(m_curScan.getVelocity(), 1.0, futureTime) ;
		double minDist = Utils.calcDistAccel(m_curScan.getVelocity(), -1.0, futureTime) ;
		double distMoved = minDist + (maxDist - minDist) * gf ;
		predictFuturePositionCircFromDist(distMoved, pos) ;
	}
}
