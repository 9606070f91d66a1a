package tcf;

import robocode.Rules;
import robocode.ScannedRobotEvent;

/**
 * Aims along a circle fitted to the last two scans, assuming constant speed.
 */
class CircularTarget implements Targetting {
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
    		// The enemy moves until our bullet arrives, which is the ticks until we can fire plus
    		// the flight time.
    		double oppTime = timeToFire + timeForBullet;
    		
    		opp.predictFuturePositionCircular(oppTime, target);

    		double newFireTime = target.dist(myFirePos) / bulletSpeed;
    		
    		// compare with the bits we know for sure
    		double errTime = newFireTime - timeForBullet;
    		// Stops once the flight time changes by under 0.01 ticks; otherwise target holds the
    		// tenth prediction.
    		if(Math.abs(errTime) < 0.01) {
    			break;
    		}
    		
    		// not close enough yet, iterate again
    		timeForBullet = newFireTime;			
		}
		return true;
	}
}
