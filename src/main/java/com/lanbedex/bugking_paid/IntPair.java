/*
 * Holder for an x,y integer pair filled by its constructor.
 */
package com.lanbedex.bugking_paid;

/**
 * 
 * <p>정수쌍</p>
 *
 */
public final class IntPair {
	int x,y;
	public IntPair(int x2,int y2) {
		super();
		this.x=x2;
		this.y=y2;
	}
}
