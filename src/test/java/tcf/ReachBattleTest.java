/*
 * Runs a whole battle in the Robocode engine with the rounds, field size and robots read from
 * battles/reach.battle, then checks that Reach did damage, won more than half the rounds, printed
 * a " best " line and printed no exception. A listener copies Reach's console output every turn
 * and keeps its result row when the battle completes. runBattle is called with its wait flag set,
 * so the asserts run only after both have been filled.
 */
package tcf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Runs battles/reach.battle in the real engine, on the Robocode home that the build prepares.
 */
public class ReachBattleTest {
	StringBuilder m_output = new StringBuilder();
	BattleResults m_reach;

	@Test
	public void reachWinsTheBattleWithoutErrors() throws Exception {
		Properties battle = new Properties();
		battle.load(new FileReader("battles/reach.battle"));
		int rounds = Integer.parseInt(battle.getProperty("robocode.battle.numRounds"));

		// The engine is built on the directory named by the robocode.home system property, so that
		// property must be set.
		RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots())
					if (robot.getName().startsWith("tcf.Reach"))
						m_output.append(robot.getOutputStreamSnapshot());
			}

			public void onBattleCompleted(BattleCompletedEvent e) {
				for (BattleResults r : e.getIndexedResults())
					if (r.getTeamLeaderName().startsWith("tcf.Reach"))
						m_reach = r;
			}
		});
		engine.runBattle(new BattleSpecification(rounds,
				new BattlefieldSpecification(
						Integer.parseInt(battle.getProperty("robocode.battleField.width")),
						Integer.parseInt(battle.getProperty("robocode.battleField.height"))),
				engine.getLocalRepository(battle.getProperty("robocode.battle.selectedRobots"))), true);
		engine.close();

		assertTrue(m_reach.getBulletDamage() > 0);
		// Integer division: with 10 rounds Reach must come first in at least 6.
		assertTrue(m_reach.getFirsts() > rounds / 2);
		assertTrue(m_output.indexOf(" best ") >= 0);
		// The collected output is the failure message, so a failing run shows what Reach printed.
		assertFalse(m_output.toString(), m_output.toString().contains("Exception"));
	}
}
