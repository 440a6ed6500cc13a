package com.belralix.uscan.control.interfaces;

/**
 * An activity that leaves its screen with an animation of its own, chosen by the argument.
 */
public interface ActivityWithCustomTransition<T> {
	void transitionOut(T transition);
}
