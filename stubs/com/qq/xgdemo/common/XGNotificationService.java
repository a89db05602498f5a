package com.qq.xgdemo.common;

/**
 * Stand-in for the XG push demo's notification service (not available); only its type is used.
 */
public class XGNotificationService {
}
