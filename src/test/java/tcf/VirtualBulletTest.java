/*
 * Places a virtual bullet on an opponent's list by hand and lets the next scan score it, checking
 * that a bullet crossing the enemy between scans counts as a hit, one past its wall time as a
 * miss, and that both are removed.
 */
package tcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VirtualBulletTest {
	TestReach m_r = new TestReach();

	/**
	 * Bullets start at (440, 300), move along x only and are fired at tick 0; the stat cell read
	 * back, row 0 column 2, matches the m_distIdx and m_id set here.
	 */
	VirtualBullet bullet(Opponent opp, double vx, double wallTime) {
		VirtualBullet b = new VirtualBullet();
		b.m_victim = opp;
		b.m_position = new Vec2d(440, 300);
		b.m_velocity = new Vec2d(vx, 0);
		b.m_distIdx = 0;
		b.m_id = 2;
		b.m_fireTime = 0;
		b.m_wallTime = wallTime;
		opp.m_bullets.add(b);
		return b;
	}

	@Test
	public void bulletPassingThroughTheEnemyBetweenScansIsAHit() {
		// the enemy sits at (500, 300); the bullet goes from 440 to 550 between ticks 0 and 10
		Opponent opp = m_r.scan("a", 0, 100, 90, 100, 0, 0);
		VirtualBullet b = bullet(opp, 11, 100);
		m_r.scan("a", 10, 100, 90, 100, 0, 0);
		assertEquals(0.24, opp.m_bulletStats[0][2], 1e-9);
		assertTrue(opp.m_bullets.isEmpty());
		// scoring leaves the bullet's own path alone
		assertEquals(440, b.m_position.x, 0);
		assertEquals(11, b.m_velocity.x, 0);
	}

	@Test
	public void bulletPastItsWallTimeIsAMiss() {
		Opponent opp = m_r.scan("a", 10, 100, 90, 100, 0, 0);
		// Moving west from 440, away from the enemy, with its wall time 5 already behind the scan
		// at tick 12.
		bullet(opp, -11, 5);
		m_r.scan("a", 12, 100, 90, 100, 0, 0);
		assertEquals(0.19, opp.m_bulletStats[0][2], 1e-9);
		assertTrue(opp.m_bullets.isEmpty());
	}
}
