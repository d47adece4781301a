/*
 * Holds the app and game names, the JSON file names and the storage folders, each folder built as
 * one app subfolder under BitmapToolkit.DIR_DEFAULT.
 */
package com.velvono.pvp.data;

import com.velvono.common.utils.BitmapToolkit;

public class Const {
     public static final String APP_NAME = "Guide for Mobile Legends";
     public static  final String GAME_NAME = "Mobile Legends";
    
    /**
     * FILE_RUNES_LIST is joined to the rune storage and asset JSON folders when the rune manager
     * loads.
     */
    public static final String FILE_RUNES_LIST = "runes.json";
    // 装备列表
    public static final String FILE_ITEM_LIST = "items.json";
    // 英雄列表
    public static final String FILE_HERO_LIST = "heroes.json";
    
    public static final String FILE_PRICE_LIST = "price.json";
    public static final String FILE_STRATEGY_LIST = "strategy.json";
    // 存放目录
    public static final String DIR = BitmapToolkit.DIR_DEFAULT + "mandi_mobile_legends/";
    public static final String DIR_IN = BitmapToolkit.DIR_DEFAULT + "mandi_mobile_legends/";
    // 数据json
    public static final String DIR_JSON = DIR + "json/";
   public static final  String DIR_SOUND = DIR + "ogg/";
    // 图片缓存
    public static final String DIR_IMAGE_CACHE = DIR + "image_cache/";
    // 壁纸
    public static final String DIR_SKINS = DIR + "all_skins/";
    public static final String DIR_SKINS_JSON = DIR + "all_skins_json/";
    
    public static final String DIR_MUSIC = DIR + "music/";
}
