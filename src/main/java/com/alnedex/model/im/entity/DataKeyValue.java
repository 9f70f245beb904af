/*
 * Defines underscore-prefixed string keys for user id, user name, login user and group-chat flag
 * values.
 */
package com.alnedex.model.im.entity;

public class DataKeyValue {

    public static final String IS_GROUP_CHAT = "_is_group_chat";
    public static final String KEY_USER_ID = "_user_id";
    public static final String KEY_USER_NAME = "_user_name";
    public static final String KEY_LOGINUSER = "_user_login";

}
