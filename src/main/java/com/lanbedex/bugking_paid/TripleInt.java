/*
 * Holder for three ints, filled by its constructor.
 */
package com.lanbedex.bugking_paid;

public final class TripleInt {
	int first,second,third;
	public TripleInt(int f,int s,int t) {
		super();
		this.first=f;
		this.second=s;
		this.third=t;
	}
}
