package com.zalneren.chuanyue.thirdpartylogin;

/**
 * The user a third-party platform hands to OnLoginListener.onRegister.
 */
public class UserInfo {
}
