package tcf;

import robocode.Rules;
import robocode.ScannedRobotEvent;

/**
 * Straight-line aim at constant heading and speed, with the travel time scaled.
 */
class LinearTarget implements Targetting {
	// Scale applied to the predicted time before the bullet arrives
	private double m_proportion;

	LinearTarget(double proportion) {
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
		double timeForBullet = e.getDistance() / bulletSpeed ;
		
        // add the time gap between when we last saw them and now ... this can happen
    	// because of late run time events or the bot being inactive.
    	// this also catches us up in case we don't get scan events from them for 
    	// consecutive frames
    	timeToFire += r.getTime() - e.getTime();

    	// Iterate to get an accurate time estimate..
    	for(int loopCount=0; loopCount < 10; loopCount++) {
    		double oppTime = timeToFire + timeForBullet;
    		
    		// Only the enemy's travel time is scaled, so 0.5 aims halfway along the linear path
    		// while flight time is still measured to that point.
    		opp.predictFuturePositionLinear(oppTime * m_proportion, target);

    		double newFireTime = target.dist(myFirePos) / bulletSpeed;
    		
    		// compare with the bits we know for sure
    		double errTime = newFireTime - timeForBullet;
    		// Converges below 0.01 ticks or gives up after 10 passes, keeping the last target.
    		if(Math.abs(errTime) < 0.01) {
    			break;
    		}
    		
    		// not close enough yet, iterate again
    		timeForBullet = newFireTime;			
		}
		return true;
	}
}
