package com.galdarix.smart.manufacture.event;

/**
 * 消息数量，需要刷新
 */
public class ReadMsgEvent {
}
