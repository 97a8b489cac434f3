/*
 * Link between two bases: it holds its endpoints, their indices in the stage and its length, plus
 * per-path lists and counters. The copy constructor shares the same BaseData objects, gives the
 * copy new empty lists and leaves every counter at zero.
 */
package com.lanbedex.bugking_paid;

import java.util.ArrayList;

/**
 * 
 * <p>경로</p>
 *
 */
public final class Pathway {
	BaseData startBase;
	BaseData endBase;
	int startIndex;
	int endIndex;
	float speedFactor;
	int length;
	//경로관련
	ArrayList waypoints;
	ArrayList enemies;
	ArrayList towers;
	ArrayList bullets;
	int spawnCount;
	int spawnedCount;
	int unitCount;
	int maxUnits;
	int spawnDelay;
	int pathPosition;
	int pathStep;
	int minGap;
	int maxGap;
	
	public Pathway() {
		this.waypoints=new ArrayList();
		this.enemies=new ArrayList();
		this.towers=new ArrayList();
		this.bullets=new ArrayList();
	}
	public Pathway(Pathway pathway) {
		super();
		this.waypoints=new ArrayList();
		this.enemies=new ArrayList();
		this.towers=new ArrayList();
		this.bullets=new ArrayList();
		this.startBase=pathway.startBase;
		this.endBase=pathway.endBase;
		this.startIndex=pathway.startIndex;
		this.endIndex=pathway.endIndex;
		this.speedFactor=pathway.speedFactor;
		this.length=pathway.length;
	}
}
