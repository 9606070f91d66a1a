/*
 * Aims at the opponent's last scanned position, ignoring any movement since.
 */
package tcf;

class HeadOnTarget implements Targetting {
	public boolean predict(Reach r, Vec2d myFirePos, Opponent opp, double power, Vec2d target) {
		// The result goes into the target vector the caller passes in.
		target.set(opp.m_curPos);
		return true;
	}
}
