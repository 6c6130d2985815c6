package com.weltania.android.data;

/**
 * 注册结果
 */
public class BRLoginResult {
}
