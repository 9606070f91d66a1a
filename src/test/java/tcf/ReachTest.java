/*
 * Checks Reach's target choice, its handling of an opponent's death and return, the prediction of
 * its own position along a pending move, and the painted marker for the enemy, all through
 * TestReach scans at heading 0.
 */
package tcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import robocode.RobotDeathEvent;

public class ReachTest {
	TestReach m_r = new TestReach();

	@Test
	public void targetsTheNearerOpponent() {
		// At heading 0, bearing 90 puts a 200 units east and bearing -90 puts b 300 units west; a,
		// the nearer, is chosen until b is rescanned at 150.
		Opponent a = m_r.scan("a", 1, 100, 90, 200, 0, 0);
		m_r.scan("b", 2, 100, -90, 300, 0, 0);
		assertSame(a, m_r.getTarget());
		Opponent b = m_r.scan("b", 3, 100, -90, 150, 0, 0);
		assertSame(b, m_r.getTarget());
	}

	@Test
	public void deadTargetIsDroppedAndRevivedByALaterScan() {
		Opponent a = m_r.scan("a", 1, 100, 90, 200, 0, 0);
		m_r.onRobotDeath(new RobotDeathEvent("a"));
		assertNull(m_r.getTarget());
		assertFalse(a.m_isAlive);

		// The later scan returns the same Opponent object, not a new one, and clears its previous
		// scan so no stale reading spans the death.
		assertSame(a, m_r.scan("a", 5, 100, 90, 250, 0, 0));
		assertTrue(a.m_isAlive);
		assertNull(a.m_prevScan);
		assertSame(a, m_r.getTarget());
	}

	// our x after futureTime ticks of a remaining move east, from rest
	double predictFromRest(final double remaining, double futureTime) {
		// Starts from rest with remaining left to move; heading 90 makes the move run east from x
		// 400, so the result is 400 plus the distance covered.
		TestReach r = new TestReach() {
			public double getVelocity() {
				return 0;
			}

			public double getDistanceRemaining() {
				return remaining;
			}
		};
		r.m_heading = 90;
		Vec2d pos = new Vec2d();
		r.predictMyFuturePosition(futureTime, pos);
		return pos.x;
	}

	@Test
	public void predictsOwnFirePositionAlongTheMove() {
		// a 12 unit move peaks at speed 4 and stops at its end
		assertEquals(412, predictFromRest(12, 16), 1e-9);
		// in 4 ticks only speed 4 is reached: 8 units of a 100 unit move
		assertEquals(408, predictFromRest(100, 4), 1e-9);
	}

	@Test
	public void paintsAWhiteRingAtTheCurrentPosition() {
		// Scanned at tick 1 moving at speed 8; at tick 11 the ring is still drawn at the scanned
		// point, and since y 300 is the middle of the 600-high field it lands on image row 300
		// whichever way y runs.
		m_r.scan("a", 1, 100, 90, 100, 0, 8);
		m_r.m_time = 11;
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		m_r.onPaint(g);
		// the ring around (500, 300) is 40 across
		assertEquals(Color.white.getRGB(), image.getRGB(480, 300));
		assertEquals(Color.white.getRGB(), image.getRGB(520, 300));
		// The ring is hollow, so its centre keeps the image's initial black.
		assertEquals(Color.black.getRGB(), image.getRGB(500, 300));
	}
}
