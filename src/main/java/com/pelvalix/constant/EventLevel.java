/*
 * Enum of event log levels, with INFO as its only value.
 */
package com.pelvalix.constant;

/**
 * 事件日志的级别
 */
public enum EventLevel {
    INFO
}
