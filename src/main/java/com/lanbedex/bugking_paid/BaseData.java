package com.lanbedex.bugking_paid;

/**
 * 
 * <p>기지 데이타</p>
 *
 */
public final class BaseData {
	int state;
	int flags;
	int stageId;
	//플레이어기지일 경우:플레이어별 타입,기본기지일 경우:기본기지만 적용
	int species;
	//보유 유닛 수
	int number;
	int x,y,size;
	/**
	 * 플레이어번호 0~
	 */
	int player;
	long lastTime;
	float power;
	/**
	 * 생명값
	 */
	float life;
	float maxLife;
	/**
	 * 레벨
	 */
	int level;
	/**
	 * 생산담당
	 */
	float production;
	float speed;
	
	public BaseData() {
		super();
	}
	/**
	 * All fields are copied except state and flags, which start at 0.
	 */
	public BaseData(BaseData base) {
		super();
		this.stageId=base.stageId;
		this.species=base.species;
		this.number=base.number;
		this.size=base.size;
		this.player=base.player;
		this.x=base.x;
		this.y=base.y;
		this.lastTime=base.lastTime;
		this.power=base.power;
		this.life=base.life;
		this.maxLife=base.maxLife;
		this.level=base.level;
		this.production=base.production;
		this.speed=base.speed;
	}
}
