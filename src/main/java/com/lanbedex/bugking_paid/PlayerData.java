package com.lanbedex.bugking_paid;

/**
 * <p>플레이어데이타</p>
 *
 */
public final class PlayerData {
	//식별코드
	int id;
	//플레이어별 종류
	int species;
	int level;
	//기지생명력
	float maxLife;
	/**
	 * maxLife and speed hold five times the file values.
	 */
	float speed;
	float power;
	float production;
}
