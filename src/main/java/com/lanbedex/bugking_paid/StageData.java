package com.lanbedex.bugking_paid;

import java.util.ArrayList;

/**
 * Holds the bases, pathways and players of a stage, plus an optional boss and the star time
 * limits.
 */
public final class StageData {
	private int[] gradeTimes;

	private BossData boss;

	private boolean bossSet = false;

	private ArrayList playerList = new ArrayList();
	private ArrayList baseList = new ArrayList();
	private ArrayList pathwayList = new ArrayList();

	public final int getBaseCount() {
		return baseList.size();
	}

	/**
	 * Index must be in 0 to getBaseCount() minus 1.
	 */
	public final BaseData getBase(int i) {
		return (BaseData) baseList.get(i);
	}

	public final void addBase(BaseData base) {
		baseList.add(base);
	}

	public final void setBoss(BossData boss) {
		this.boss = boss;
		// Stays true even when boss is null, so check getBoss separately.
		bossSet = true;
	}

	public final void addPathway(Pathway pathway) {
		pathwayList.add(pathway);
	}

	public final void addPlayer(PlayerData player) {
		playerList.add(player);
	}

	public final void setGradeTimes(int[] gradeTimes) {
		// Keeps the caller's array itself, so later changes to it show through getGradeTimes.
		this.gradeTimes = gradeTimes;
	}

	public final int getPathwayCount() {
		return pathwayList.size();
	}

	public final Pathway getPathway(int i) {
		return (Pathway) pathwayList.get(i);
	}

	public final PlayerData getPlayer(int i) {
		return (PlayerData) playerList.get(i);
	}

	public final boolean hasBoss() {
		return bossSet;
	}

	public final BossData getBoss() {
		return boss;
	}

	public final int[] getGradeTimes() {
		return gradeTimes;
	}

}
