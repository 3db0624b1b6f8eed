package com.zalneren.chuanyue.bean;

/**
 * An entry of the old message list; MessageFragment keeps only its type.
 */
public class Message {
}
