/*
 * Stand-in for the update-check service: the details of an update, which this stand-in never has.
 */
package com.umeng.update;

public class UpdateResponse {
}
