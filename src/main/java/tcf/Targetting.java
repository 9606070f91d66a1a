/*
 * Aim predictors write a target point and return false without one.
 */
package tcf;

interface Targetting {
	boolean predict(Reach r, Vec2d myFirePos, Opponent opp, double power, Vec2d target);
}
