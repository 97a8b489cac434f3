package com.lanbedex.bugking_paid;

import java.util.ArrayList;

/**
 * Holds the bases, pathways and players of a level, plus an optional config and an int array.
 */
public final class LevelData2 {
	private int[] ints;

	private BossData config;

	private boolean configSet = false;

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

	public final void setConfig(BossData config) {
		this.config = config;
		// Stays true even when config is null, so check getConfig separately.
		configSet = true;
	}

	public final void addPathway(Pathway pathway) {
		pathwayList.add(pathway);
	}

	public final void addPlayer(PlayerData player) {
		playerList.add(player);
	}

	public final void setInts(int[] ints) {
		// Keeps the caller's array itself, so later changes to it show through getInts.
		this.ints = ints;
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

	public final boolean isConfigSet() {
		return configSet;
	}

	public final BossData getConfig() {
		return config;
	}

	public final int[] getInts() {
		return ints;
	}

}
