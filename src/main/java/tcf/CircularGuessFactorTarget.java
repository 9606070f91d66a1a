package tcf;

import robocode.Rules;
import robocode.ScannedRobotEvent;

/**
 * Circular aim where the distance moved is picked between the least and most reachable by the
 * guess factor.
 */
class CircularGuessFactorTarget implements Targetting {
	// Guess factor for the distance moved: 0 picks the minimum reachable distance,
	// 1 the maximum, values in between interpolate
	private double m_proportion;

	CircularGuessFactorTarget(double proportion) {
		m_proportion = proportion;
	}
	
	public boolean predict(Reach r, Vec2d myFirePos, Opponent opp, double power, Vec2d target) 
	{
		final ScannedRobotEvent e = opp.m_curScan;
		
		final double bulletSpeed = Rules.getBulletSpeed(power);
		
		// Work out how long before we can fire again, and how long it takes to get there.
		// We need to do these calcs relative to the data we have in hand (i.e. the last scan
		// time) so late runtime events don't goof us up.
		double timeToFire = r.getGunHeat() / r.getGunCoolingRate();
		// First guess uses the scan distance: 400 away at power 3 (speed 11) is about 36.4 ticks.
		double timeForBullet = e.getDistance() / bulletSpeed ;
		
        // add the time gap between when we last saw them and now ... this can happen
    	// because of late run time events or the bot being inactive.
    	// this also catches us up in case we don't get scan events from them for 
    	// consecutive frames
    	timeToFire += r.getTime() - e.getTime();

    	// Iterate to get an accurate time estimate..
    	for(int loopCount=0; loopCount < 10; loopCount++) {
    		double oppTime = timeToFire + timeForBullet;
    		
    		opp.predictFuturePositionCircularGF(oppTime, m_proportion, target);

    		double newFireTime = target.dist(myFirePos) / bulletSpeed;
    		
    		// compare with the bits we know for sure
    		double errTime = newFireTime - timeForBullet;
    		// Stops when the flight time moves by under 0.01 ticks; after 10 passes the last
    		// prediction stays in target.
    		if(Math.abs(errTime) < 0.01) {
    			break;
    		}
    		
    		// not close enough yet, iterate again
    		timeForBullet = newFireTime;			
		}
		return true;
	}
}
