package com.lanbedex.bugking_paid;

/**
 * <p>보스데이타</p>
 *
 */
public final class BossData {
	int id;
	//플레이어,보스별 종류
	int species;
	//진행속도
	float speed;
	//공격력
	float power;
	//현재 생명력: the copy constructor starts it full at lifeMax
	float life;
	//생명력
	float lifeMax;
	int level;
	//시작기지순번
	int baseIndex;
	int currentPath;
	//0:기지에서 대기,1:이동중,2:사망
	int state;
	/**
	 * DataLoader fills a Boss this way, with speed and lifeMax already multiplied by 5.
	 */
	public BossData() {
		super();
	}
	public BossData(BossData boss) {
		super();
		this.id=boss.id;
		this.species=boss.species;
		this.speed=boss.speed;
		this.power=boss.power;
		this.life=boss.lifeMax;
		this.lifeMax=boss.lifeMax;
		this.level=boss.level;
		this.baseIndex=boss.baseIndex;
		this.currentPath=boss.currentPath;
	}
}
