/*
 * Singleton that reads three asset XML files into in-memory lists: per-difficulty level rows,
 * experience values, and stages with their bases, pathways, players, boss and grade times. Each
 * load method clears its list, walks the pull-parser events and appends one object for each
 * matching START_TAG. The getters index straight into those lists, so the matching load must run
 * first. loadStages reads GameConfig's player stats while parsing, so those statics must hold
 * their values before it is called. IO and XML parse errors are printed and swallowed, which keeps
 * whatever entries were read up to that point.
 */
package com.lanbedex.bugking_paid;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * <p>자료읽어들이기</p>
 *
 */
public final class DataLoader {
	private static DataLoader instance;
	private ArrayList stages;
	private ArrayList experiences;
	private ArrayList levels;
	private DataLoader() {
		stages=new ArrayList();
		experiences=new ArrayList();
		levels=new ArrayList();
	}
	public static DataLoader getInstance() {
		if (instance==null) {
			instance=new DataLoader();
		}
		return instance;
	}
	/**
	 * The index is the zero-based order of Stage elements in stagedata.xml; an index outside the
	 * loaded range throws IndexOutOfBoundsException.
	 */
	public final StageData getStage(int id) {
		return (StageData)stages.get(id);
	}
	public final void loadLevelData(Context context) {
		AssetManager am = context.getAssets();
		levels.clear();
		try {
			InputStream is;
			// Difficulty 0 reads the easy file, 2 reads the hard file, and any other value reads
			// the normal file.
			if (GameConfig.difficulty==0) {
				is = am.open("leveldata(easy).xml");
			} else if (GameConfig.difficulty==2) {
				is = am.open("leveldata(hard).xml");
			} else {
				is = am.open("leveldata.xml");
			}
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser;
			parser = pullParserFactory.newPullParser();
			parser.setInput(is, "UTF-8");
			int parserEvent=parser.getEventType();
			LevelData data=null;
			while (parserEvent!=XmlPullParser.END_DOCUMENT) {
				switch(parserEvent) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("Data")) {
						data=new LevelData();
						//체력/공격력/속도/금전
						data.life=Float.valueOf(parser.getAttributeValue(null, "life"))*5f;
						data.attack=Float.valueOf(parser.getAttributeValue(null, "attack"));
						data.speed=Float.valueOf(parser.getAttributeValue(null, "speed"));
						data.production=Float.valueOf(parser.getAttributeValue(null, "production"));
						levels.add(data);
					}
					break;
				default:
					break;
				}
				parserEvent=parser.next();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	public final int getStageCount() {
		return stages.size();
	}
	public final Integer getExperience(int id) {
		return (Integer)experiences.get(id);
	}
	public final void loadExperiences(Context context) {
		AssetManager am = context.getAssets();
		experiences.clear();
		try {
			InputStream is = am.open("experiencedata.xml");
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser;
			parser = pullParserFactory.newPullParser();
			parser.setInput(is, "UTF-8");
			int parserEvent=parser.getEventType();
			while (parserEvent!=XmlPullParser.END_DOCUMENT) {
				switch(parserEvent) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("Data")) {
						experiences.add(Integer.valueOf(parser.getAttributeValue(null, "experience")));
					}
					break;
				default:
					break;
				}
				parserEvent=parser.next();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reports two fewer than the rows loaded: 10 rows return 8, and an empty list returns -2.
	 */
	public final int getLevelCount() {
		return levels.size()-2;
	}
	public final LevelData getLevel(int id) {
		return (LevelData)levels.get(id);
	}
	public final void  loadStages(Context context) {
		AssetManager am = context.getAssets();
		this.stages.clear();
		try {
			InputStream is = am.open("stagedata.xml");
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser;
			parser = pullParserFactory.newPullParser();
			parser.setInput(is, "UTF-8");
			int parserEvent=parser.getEventType();
			StageData stage=null;
			BaseData baseItem;
			Pathway pathwayItem;
			PlayerData playerItem;
			BossData boss;
			int indexA,indexB,sx,sy;
			int[] gradeTimes=null;
			while (parserEvent!=XmlPullParser.END_DOCUMENT) {
				switch(parserEvent) {
				case XmlPullParser.START_TAG:
					// The StageData root is skipped. Every other tag uses the Stage opened before
					// it, and stage stays null until the first Stage tag.
					if (!parser.getName().equals("StageData")) {
						if (parser.getName().equals("Stage")) {
							stage=new StageData();
						} else if (parser.getName().equals("Base")) {
							baseItem=new BaseData();
							//위치/크기
							baseItem.stageId=stage.getBaseCount();
							baseItem.x=Integer.valueOf(parser.getAttributeValue(null, "x"));
							baseItem.y=Integer.valueOf(parser.getAttributeValue(null, "y"));
							baseItem.size=Integer.valueOf(parser.getAttributeValue(null, "size"));
							baseItem.player=Integer.valueOf(parser.getAttributeValue(null, "player"));
							baseItem.number=Integer.valueOf(parser.getAttributeValue(null, "number"));
							// Player 0 copies GameConfig's values as they are at load time. Any
							// other player copies the (player−1)th Player element already added to
							// this stage, so Player tags must come before the Bases that use them.
							if (baseItem.player==0) {
								baseItem.species=GameConfig.species;
								baseItem.power=GameConfig.basePower;
								baseItem.maxLife=GameConfig.baseLife;
								baseItem.life=GameConfig.baseLife;
								baseItem.level=GameConfig.playerLevel;
								baseItem.production=GameConfig.baseProduction;
								baseItem.speed=GameConfig.baseSpeed;
							} else {
								playerItem=stage.getPlayer(baseItem.player-1);
								baseItem.species=playerItem.species;
								baseItem.power=playerItem.power;
								baseItem.maxLife=playerItem.maxLife;
								baseItem.life=baseItem.maxLife;
								baseItem.level=playerItem.level;
								baseItem.production=playerItem.production;
								baseItem.speed=playerItem.speed;
							}
							stage.addBase(baseItem);
						} else if (parser.getName().equals("Pathway")) {
							// base1 and base2 are one-based, so both bases must already have been
							// read.
							indexA=Integer.valueOf(parser.getAttributeValue(null, "base1"));
							indexB=Integer.valueOf(parser.getAttributeValue(null, "base2"));

							BaseData firstBase =stage.getBase(indexA-1);
							BaseData secondBase =stage.getBase(indexB-1);
							pathwayItem=new Pathway();
							//위치상 왼쪽기지에서 오른쪽기지로 찾아가야하므로
							//왼쪽기지가 오른쪽기지보다 같거나 클 경우 시작/끝값을 반전시킨다
							if (firstBase.x>=secondBase.x && (firstBase.x!=secondBase.x || firstBase.y>=secondBase.y)) {
								pathwayItem.startBase=secondBase;
								pathwayItem.endBase=firstBase;
								pathwayItem.startIndex=indexB-1;
								pathwayItem.endIndex=indexA-1;
							} else {
								pathwayItem.startBase=firstBase;
								pathwayItem.endBase=secondBase;
								pathwayItem.startIndex=indexA-1;
								pathwayItem.endIndex=indexB-1;
							}
							sx=Math.abs(pathwayItem.startBase.x-pathwayItem.endBase.x);
							sy=Math.abs(pathwayItem.startBase.y-pathwayItem.endBase.y);
							//이동거리
							pathwayItem.length=(int)(Math.sqrt(sx*sx+sy*sy));
							stage.addPathway(pathwayItem);
						} else if (parser.getName().equals("Player")) {
							playerItem=new PlayerData();
							//자료읽기
							playerItem.id=Integer.valueOf(parser.getAttributeValue(null, "ID"));
							playerItem.species=Integer.valueOf(parser.getAttributeValue(null, "species"));
							playerItem.level=Integer.valueOf(parser.getAttributeValue(null, "level"));
							// Life and speed are stored at five times their XML values; power and
							// production are not scaled.
							playerItem.maxLife=Float.valueOf(parser.getAttributeValue(null, "lifeMax"))*5f;
							playerItem.speed=Float.valueOf(parser.getAttributeValue(null, "speed"))*5f;
							playerItem.power=Float.valueOf(parser.getAttributeValue(null, "power"));
							playerItem.production=Float.valueOf(parser.getAttributeValue(null, "production"));
							stage.addPlayer(playerItem);
						} else if (parser.getName().equals("Boss")) {
							boss=new BossData();
							boss.species=Integer.valueOf(parser.getAttributeValue(null, "species"));
							boss.speed=Float.valueOf(parser.getAttributeValue(null, "speed"))*5f;
							boss.power=Float.valueOf(parser.getAttributeValue(null, "power"));
							boss.lifeMax=Float.valueOf(parser.getAttributeValue(null, "lifeMax"))*5f;
							boss.level=Integer.valueOf(parser.getAttributeValue(null, "level"));
							// baseID is one-based in the XML, and currentPath starts at -1,
							// outside every pathway index.
							boss.baseIndex=Integer.valueOf(parser.getAttributeValue(null, "baseID"))-1;
							boss.currentPath=-1;
							stage.setBoss(boss);
						} else if (parser.getName().equals("GradeData")) {
							// Each GradeData gets five slots. A Grade's num from 1 to 5 fills slot
							// num−1, any other num throws ArrayIndexOutOfBoundsException, and
							// slots with no Grade stay 0.
							gradeTimes=new int[5];
						} else if (parser.getName().equals("Grade")) {
							gradeTimes[Integer.valueOf(parser.getAttributeValue(null, "num"))-1]=Integer.valueOf(parser.getAttributeValue(null, "time"));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A stage is added only at its closing tag, so stages keep document order and
					// a stage cut short by a parse error is dropped.
					if (parser.getName().equals("Stage")) {
						if (stage!=null) {
							this.stages.add(stage);
						}
					} else if (parser.getName().equals("GradeData")) {
						stage.setGradeTimes(gradeTimes);
					}
					break;
				default:
					break;
				}
				parserEvent=parser.next();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
}
