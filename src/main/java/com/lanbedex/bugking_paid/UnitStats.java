/*
 * Mutable per-unit record of type, state, position, combat stats, level, speed and production;
 * every field starts at zero.
 */
package com.lanbedex.bugking_paid;

/**
 * <p>단위유닛정보</p>
 *
 */
public final class UnitStats {
	int type;
	//상태
	int state;
	int species;
	float distance;
	int targetId;
	int hitCount;
	int x,y;
	//생명력/공격력
	float life;
	float attack;
	float maxLife;
	int delay;
	int level;
	float speed;
	float production;
}
