package tcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The enemy is 100 units east of us at (500, 300), heading north.
 */
public class TargettingTest {
	TestReach m_r = new TestReach();
	Vec2d m_me = new Vec2d(400, 300);

	Vec2d aim(Targetting t, Opponent opp) {
		Vec2d target = new Vec2d();
		assertTrue(t.predict(m_r, m_me, opp, 3.0, target));
		return target;
	}

	@Test
	public void headOnAimsAtTheLastPosition() {
		Opponent opp = m_r.scan("a", 1, 100, 90, 100, 0, 8);
		Vec2d target = aim(new HeadOnTarget(), opp);
		assertEquals(500, target.x, 1e-9);
		assertEquals(300, target.y, 1e-9);
	}

	@Test
	public void linearLeadsAlongTheHeadingScaledByProportion() {
		Opponent opp = m_r.scan("a", 1, 100, 90, 100, 0, 8);
		Vec2d full = aim(new LinearTarget(1), opp);
		Vec2d half = aim(new LinearTarget(0.5), opp);
		// the lead is speed 8 times the proportion of the flight time (speed 11) to the aim point
		assertEquals(500, full.x, 1e-9);
		assertEquals(8 * full.dist(m_me) / 11, full.y - 300, 0.1);
		assertEquals(0.5 * 8 * half.dist(m_me) / 11, half.y - 300, 0.1);
	}

	@Test
	public void circularBendsTheLeadForATurningEnemy() {
		m_r.scan("a", 1, 100, 90, 100, 0, 8);
		Opponent opp = m_r.scan("a", 2, 100, 90, 100, 10, 8);
		Vec2d linear = aim(new LinearTarget(1), opp);
		Vec2d circular = aim(new CircularTarget(), opp);
		assertTrue(circular.x > linear.x + 10);
		assertTrue(circular.dist(opp.m_curPos) < linear.dist(opp.m_curPos));
	}

	@Test
	public void guessFactorOneLeadsFurtherThanZero() {
		Opponent opp = m_r.scan("a", 1, 100, 90, 100, 0, 8);
		Vec2d one = aim(new CircularGuessFactorTarget(1), opp);
		Vec2d zero = aim(new CircularGuessFactorTarget(0), opp);
		assertTrue(one.y > zero.y + 50);

		// a flight too short to reach top speed: braking from 8 at 1 a tick for 9 ticks covers 31.5
		Vec2d pos = new Vec2d();
		opp.predictFuturePositionCircularGF(9, 0, pos);
		assertEquals(331.5, pos.y, 0.01);
	}

	@Test
	public void velocityPatternMatchesARepeatingHistoryOfTheTarget() {
		// 8 for ten ticks, then 0 for ten: 80 units a period of 20 ticks
		Opponent opp = null;
		for (int t = 1; t <= 60; ++t)
			opp = m_r.scan("a", t, 100, 90, 100, 0, t % 20 < 10 ? 8 : 0);
		assertEquals(20, m_r.getTargetPatternIndex());
		assertEquals(80, m_r.calcPatternDist(20), 1e-9);
		aim(new VelocityPatternTarget(), opp);

		Opponent other = m_r.scan("b", 61, 100, -90, 300, 0, 0);
		assertFalse(new VelocityPatternTarget().predict(m_r, m_me, other, 3.0, new Vec2d()));
	}
}
