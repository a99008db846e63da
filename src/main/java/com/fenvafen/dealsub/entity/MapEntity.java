package com.fenvafen.dealsub.entity;

/**
 * 地图位置（App 只声明了这一类型的字段，未读写）
 */
public class MapEntity {

}
