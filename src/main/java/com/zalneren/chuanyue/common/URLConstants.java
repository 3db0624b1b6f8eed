/*
 * Holds, as constants, the server address and the relative PHP endpoint paths for login, content
 * lists, personal data, comments, microblog posts, chat and groups. Fields of an interface are
 * implicitly public, static and final, so any class reads them by name or by implementing the
 * interface. Each path starts with a slash, so appending it to URL_BASE needs no separator. Two
 * pairs hold the same path: URL_SAVEPROFILE with URL_SAVEPROFILR, and URL_IMAGE_UPLOAD with
 * URL_GROUP_ICON_UPLOAD. Changing one member of a pair leaves the other as it was.
 */
package com.zalneren.chuanyue.common;

/**
 * url 地址配置基类
 * 
 */
public interface URLConstants {
	
    /**
     * Like every field here it is a compile-time constant, so its value is copied into each class
     * that reads it, and changing it means recompiling those classes as well.
     */
    public static final int REQUEST_OK_CODE = 1;
    /**
     * Host name only, with no scheme and no trailing slash. The scheme is added in URL_BASE, and
     * each path brings its own leading slash.
     */
    public static final String BASE_PATH = "api.example";
    /**
     * Joining two constants keeps this a compile-time constant. Nothing is placed between the
     * scheme and BASE_PATH, so a path appended later follows the host directly.
     */
    public static final String URL_BASE = "https://" + BASE_PATH;
    
    //登陆
    public static final String URL_LOGIN = "/i/login.php";
    //注册
    public static final String URL_REGISTE = "/i/saveuser.php";
    //重置密码
    public static final String URL_RESET_PWD = "/i/resetpassword.php";
    //首页内容
    public static final String URL_INDEX = "/i/indexpage.php";
    //全部图文内容
    public static final String URL_TOPIC_LIST = "/i/topic_list.php";
    //个人主页内容
    public static final String URL_MYINDEX = "/i/myindexpage.php";
    //个人相关-》我的帖子
    public static final String URL_MY_TPOIC = "/i/my_topic.php";
    //个人相关-》我的微博
    public static final String URL_MYWEIBO = "/i/myweibo.php";
    //个人相关-》我的消息
    public static final String URL_MSG_LIST = "/i/msg_list.php";
    //个人相关-》我的角色列表
    public static final String URL_ROLELIST = "/i/rolelist.php";
    //个人相关-》新增我的角色
    public static final String URL_ROLE_ADD = "/i/role_add.php";
    //个人相关-》我的角色收藏本笔
    public static final String URL_COLLECTLIST = "/i/collectlist.php";
    //个人相关-》保存个人资料
    public static final String URL_SAVEPROFILE = "/i/saveprofile.php";
    //个人相关-》保存用户名
    public static final String URL_SAVEUSER_SSO = "/i/saveuser_sso.php";
    //个人相关-》保存头像
    public static final String URL_USERLOGO_SAVE = "/i/userlogo_save.php";
    //帖子评论：添加
    public static final String URL_COMMENT_ADD  = "/i/comment_add.php";
    //帖子评论列表 
    public static final String URL_COMMENT_LIST  = "/i/comment_list.php";
    //帖子评论：删除
    public static final String URL_COMMENT_DEL  = "/i/comment_del.php";
    //帖子添加收藏
    public static final String URL_TOPIC_COLLECT_ADD  = "/i/topic_collect_add.php";
    //微博发表
    public static final String URL_WEIBO_ADD  = "/i/weibo_add.php";
    //删除微博
    public static final String URL_DEL_WEIBO  = "/i/weibo_del.php";
    //上传微博中图片
    public static final String URL_IMAGE_UPLOAD  = "/i/image_upload.php";
    //修改更新个人资料
    public static final String URL_MY_PROFILE = "/i/myprofile.php";
    //个人设置
    public static final String URL_UPDATE = "/i/update.php";
    //发表聊天内容
    public static final String URL_CHAT_MESSAGE_ADD = "/i/msg_add.php";
        
    //我的群列表
    public static final String URL_GROUPLIST = "/i/group_list.php";
    //群的详细信息
    public static final String URL_GROUPDETAIL = "/i/group_detail.php";
    //聊天相关-》聊天成员列表
    public static final String URL_CHATHISTORY = "/i/easemob_chatlist.php";
    //创建群
    public static final String URL_GROUP_CREATE = "/i/group_create.php";
    //群解散
    public static final String URL_GROUP_DEL = "/i/group_del.php";
    //群组头像上传
    public static final String URL_GROUP_ICON_UPLOAD = "/i/image_upload.php";
    //用户操作
    public static final String URL_USER_ACTION = "/i/user_action.php";
    //申请加群
    public static final String URL_APPLY_GROUP = "/i/group_apply.php";
    //我的群组列表
    public static final String URL_MY_GROUP_LIST = "/i/my_grouplist.php";
    //群组检索列表
    public static final String URL_GROUP_SEARCH_LIST = "/i/group_searchlist.php";
    //允许或不允许加群
    public static final String URL_GROUP_APPLY_DO = "/i/group_apply_do.php";
    //申请加群列表
    public static final String URL_APPLY_GROUP_LIST = "/i/group_apply_list.php";
    //群成员列表
    public static final String URL_MEMBER_CHATHISTORY = "/i/group_memberlist.php";
    
    //保存个人资料
    public static final String URL_SAVEPROFILR = "/i/saveprofile.php";
}
