/*
 * Declares a package-private enum with three constants: DOAPPLY, DOGOTO, DONOTHING.
 */
package com.zalneren.chuanyue.activity;

enum DoAction {
	DOAPPLY,DOGOTO,DONOTHING;
}
