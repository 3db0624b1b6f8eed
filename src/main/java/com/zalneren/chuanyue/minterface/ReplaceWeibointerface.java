/*
 * Declares a contract with a single method that takes no arguments and returns nothing.
 */
package com.zalneren.chuanyue.minterface;

public interface ReplaceWeibointerface {

	public void replaceWeibomethod();
}
