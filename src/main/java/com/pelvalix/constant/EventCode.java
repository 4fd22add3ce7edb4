/*
 * Enum of event codes for the event log, with QUIT as its only value.
 */
package com.pelvalix.constant;

/**
 * 事件日志的事件
 */
public enum EventCode {
    QUIT
}
