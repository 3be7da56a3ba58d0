/*
 * Checks the exclusion rules among Orders' movement options and among its four target options,
 * plus the switch to most-dangerous targeting that a torpedo run makes. It also checks that Clone
 * copies every option into an independent object. No Android runtime is needed.
 */
package ralravan.fleetcommander.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OrdersTest {

	@Test
	public void movementOptionsClearTheOnesTheyExclude() {
		Orders o = new Orders();
		o.setRejoinFormation(true);
		// Setting close on target after rejoin formation clears both rejoin formation and follow
		// flagship.
		o.setCloseOnTarget(true);
		assertFalse(o.isFollowFlagship());
		assertFalse(o.isRejoinFormation());

		o.setMakeTorpedoRun(true);
		o.setRejoinFormation(true);
		// Following the flagship after a torpedo run and a rejoin leaves close on target and
		// rejoin formation off.
		o.setFollowFlagship(true);
		assertFalse(o.isCloseOnTarget());
		assertFalse(o.isRejoinFormation());

		o.setMakeTorpedoRun(true);
		assertFalse(o.isFollowFlagship());
		assertFalse(o.isRejoinFormation());

		o.setFollowFlagship(true);
		o.setRejoinFormation(true);
		// Setting rejoin formation after follow flagship leaves follow flagship on, so the
		// clearing is not symmetric between the two.
		assertFalse(o.isMakeTorpedoRun());
		assertTrue(o.isFollowFlagship());

		// turning an option off turns nothing on
		o.setFollowFlagship(false);
		// Nothing replaces the cleared options when one is switched off; both stay false.
		o.setCloseOnTarget(false);
		assertFalse(o.isFollowFlagship());
		assertFalse(o.isCloseOnTarget());
	}

	@Test
	public void eachTargetOptionClearsTheOtherThree() {
		for (int pick = 0; pick < 4; pick++) {
			Orders o = new Orders();
			// All four target setters run first, so each one executes while another target option
			// is already on; the switch then sets one option again, and only that option may
			// remain.
			o.setTargetClosest(true);
			o.setTargetHighestValue(true);
			o.setTargetMostDangerous(true);
			o.setTargetLikeShipType(true);
			switch (pick) {
			case 0: o.setTargetClosest(true); break;
			case 1: o.setTargetHighestValue(true); break;
			case 2: o.setTargetMostDangerous(true); break;
			default: o.setTargetLikeShipType(true); break;
			}
			// The flags are listed in the same order as the pick numbers, so i == pick is the
			// expected value for each flag.
			boolean[] flags = {o.isTargetClosest(), o.isTargetHighestValue(), o.isTargetMostDangerous(), o.isTargetLikeShipType()};
			for (int i = 0; i < 4; i++) {
				assertEquals("pick " + pick + " flag " + i, i == pick, flags[i]);
			}
		}
	}

	@Test
	public void torpedoRunMarksMostDangerousOnlyFromLikeTypeOrClosest() {
		Orders likeType = new Orders();
		likeType.setMakeTorpedoRun(true);
		// With no target option chosen, a torpedo run switches targeting to most dangerous.
		assertTrue(likeType.isTargetMostDangerous());

		Orders closest = new Orders();
		closest.setTargetClosest(true);
		closest.setMakeTorpedoRun(true);
		assertTrue(closest.isTargetMostDangerous());

		Orders highest = new Orders();
		highest.setTargetHighestValue(true);
		highest.setMakeTorpedoRun(true);
		// After highest value was chosen, a torpedo run keeps highest value and does not set most
		// dangerous.
		assertFalse(highest.isTargetMostDangerous());
		assertTrue(highest.isTargetHighestValue());
	}

	@Test
	public void cloneCopiesEveryOption() {
		Orders o = new Orders();
		o.setCloseOnTarget(true);
		o.setEngageOnlyWithAdvantage(true);
		o.setEngageDistance(Orders.ENGAGE_DISTANCE.SHORT);
		o.setTargetHighestValue(true);
		o.setRejoinFormation(true);
		Orders c = o.Clone();
		// describe joins every getter into one string, so one assertEquals compares all ten
		// options.
		assertEquals(describe(o), describe(c));

		Orders t = new Orders();
		t.setTargetClosest(true);
		t.setMakeTorpedoRun(true);
		// A second case covers a torpedo run together with the target flag it set.
		assertEquals(describe(t), describe(t.Clone()));

		c.setFollowFlagship(true);
		// Changing the clone leaves the original's follow-flagship flag off.
		assertFalse(o.isFollowFlagship());
	}

	private static String describe(Orders o) {
		return o.isFollowFlagship() + " " + o.isCloseOnTarget() + " " + o.isEngageOnlyWithAdvantage() + " "
				+ o.getEngageDistance() + " " + o.isTargetHighestValue() + " " + o.isTargetMostDangerous() + " "
				+ o.isTargetLikeShipType() + " " + o.isTargetClosest() + " " + o.isMakeTorpedoRun() + " "
				+ o.isRejoinFormation();
	}
}
