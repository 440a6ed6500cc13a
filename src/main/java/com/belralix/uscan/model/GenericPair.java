/*
 * Holds two values of any types, fixed at construction; either may be null.
 */
package com.belralix.uscan.model;

public class GenericPair<A, B> {

	private A val1;
	private B val2;

	public GenericPair(A val1, B val2) {
		this.val1 = val1;
		this.val2 = val2;
	}

	public A getVal1() {
		return val1;
	}

	public B getVal2() {
		return val2;
	}
}
