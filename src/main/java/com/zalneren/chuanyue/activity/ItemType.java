/*
 * Names four item kinds: USERNAME, BIRTHDAY, GENDER and SIGN.
 */
package com.zalneren.chuanyue.activity;

enum ItemType {
	USERNAME,BIRTHDAY,GENDER,SIGN
}
