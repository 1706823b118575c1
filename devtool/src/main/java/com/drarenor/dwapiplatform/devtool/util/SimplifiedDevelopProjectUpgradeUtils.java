package com.drarenor.dwapiplatform.devtool.util;

/**
 * 說明: 簡化式開發案 的升版 的工具
 */
public class SimplifiedDevelopProjectUpgradeUtils {
}
