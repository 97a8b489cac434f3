/*
 * One level's stats; DataLoader stores life already multiplied by five.
 */
package com.lanbedex.bugking_paid;

/**
 * 
 * <p>레벨단위데이타</p>
 *
 */
public final class LevelData {
	float life;
	float attack;
	float speed;
	float production;
}
