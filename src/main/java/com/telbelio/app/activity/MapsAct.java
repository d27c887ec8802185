package com.telbelio.app.activity;

/**
 * 地图界面
 */
public class MapsAct extends GisAct {

}
