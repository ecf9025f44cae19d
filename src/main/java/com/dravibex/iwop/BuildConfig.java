package com.dravibex.iwop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  /**
   * 是 debug 模式 ，对应 build type 属性里面的 基础配置
   */
  public static final boolean IS_DEBUG = true;
  /**
   *  与服务器 测试 模式，是否 连接 测试服务器地址
   */
  public static final boolean IS_URL_DEBUG = true;
  public static final String APPLICATION_ID = "com.dravibex.iwopcrcc";
  public static final String BUILD_TYPE = "pre_release";
  public static final String FLAVOR = "iwopcrccNormal";
  /**
   * product flavors 设置的 各个渠道编号
   */
  public static final String FLAVOR_channel = "Normal";
  public static final String FLAVOR_dravibex = "iwopcrcc";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "1.3.9";
  public static final int VERSION_NUMBER = 1;
  /**
   * 顶级域名
   */
  public static final String DOMAIN = "i.company.example";
  /**
   * 对 product flavors 设置的 名称
   */
  public static final String PRODUCT = "iwopcrcc";
  /**
   * 连接服务器的 前缀名称
   */
  public static final String PREFIX = "https://";
  /**
   * 渠道编号
   */
  public static final String CHANNEL = null;
}
