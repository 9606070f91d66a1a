/*
 * Checks how Opponent, fed by TestReach scans and bullet hits, places the enemy, fills its
 * velocity history, reads energy drops as shots and looks up hit probability by distance.
 */
package tcf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;

public class OpponentTest {
	TestReach m_r = new TestReach();

	@Test
	public void placesTheEnemyFromBearingAndDistance() {
		// Heading 30 plus bearing 60 gives absolute heading 90, so 100 units from (400, 300) lands
		// at (500, 300).
		m_r.m_heading = 30;
		Opponent opp = m_r.scan("a", 1, 100, 60, 100, 0, 0);
		assertEquals(500, opp.m_curPos.x, 1e-9);
		assertEquals(300, opp.m_curPos.y, 1e-9);
	}

	@Test
	public void fillsVelocityHistoryForSkippedTicks() {
		m_r.scan("a", 10, 100, 0, 100, 0, 8);
		// Ticks 11 to 13 are filled with evenly spaced values between the two readings, read
		// newest first; speed 8 is stored as 64.
		Opponent opp = m_r.scan("a", 14, 100, 0, 100, 0, 0);
		assertEquals(5, opp.m_velSize);
		byte[] newestFirst = {opp.getVelHist(0), opp.getVelHist(1), opp.getVelHist(2), opp.getVelHist(3), opp.getVelHist(4)};
		assertArrayEquals(new byte[] {0, 16, 32, 48, 64}, newestFirst);
	}

	@Test
	public void energyDropOfALegalPowerIsAShotButOurHitIsNot() {
		m_r.scan("a", 1, 100, 0, 100, 0, 0);
		Opponent opp = m_r.scan("a", 5, 97, 0, 100, 0, 0);
		assertEquals(3, opp.m_lastBulletPower, 1e-9);
		// The shot is dated tick 4, one before it was seen; power 3 heats the gun by 1 + 3 / 5 =
		// 1.6, which cools at 0.1 a tick in 16 ticks.
		assertEquals(4 + 16, opp.m_nextTimeCanFire, 1e-9);

		// our 0.5 bullet takes 2 energy, which would pass for a 2.0 shot
		m_r.m_time = 30;
		BulletHitEvent hit = new BulletHitEvent("a", 95, new Bullet(0, 0, 0, 0.5, "tcf.Reach", "a", false, 1));
		m_r.onBulletHit(hit);
		assertEquals(3, opp.m_lastBulletPower, 1e-9);
		assertEquals(95, opp.m_energy, 1e-9);

		// our 3.0 bullet takes 16 (we gain the bonus); the 1 more is the enemy's shot in the same tick
		m_r.m_time = 40;
		m_r.onBulletHit(new BulletHitEvent("a", 78, new Bullet(0, 0, 0, 3, "tcf.Reach", "a", false, 2)));
		assertEquals(1, opp.m_lastBulletPower, 1e-9);
	}

	@Test
	public void hitProbabilityUses150UnitBucketsUpTo7() {
		Opponent opp = new Opponent(m_r);
		opp.m_bulletStats[2][1] = 0.5;
		opp.m_bulletStats[7][1] = 0.7;
		// 400 / 150 gives bucket 2; 1050 and 5000 both land in bucket 7.
		assertEquals(0.5, opp.getBulletHitProbability(400, 1), 0);
		assertEquals(0.7, opp.getBulletHitProbability(1050, 1), 0);
		assertEquals(0.7, opp.getBulletHitProbability(5000, 1), 0);
	}
}
