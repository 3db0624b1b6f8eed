/*
 * Opens the app's SQLite database through ORMLite as one shared instance built on the application
 * context, and creates tables for Weibo, ChatHistory and Group. Any version change drops all three
 * tables and recreates them empty, so stored rows do not survive an upgrade. Dao objects are
 * fetched lazily and cached in a map by string key until close clears it.
 */
package com.zalneren.chuanyue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalneren.chuanyue.application.AppApplication;
import com.zalneren.chuanyue.bean.Group;
import com.zalneren.chuanyue.bean.Weibo;
import com.zalneren.chuanyue.huanxin.bean.ChatHistory;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * 数据库工具类
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper{
    private static final String DATABASE_NAME = "CYdatabase.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards every row in the three
     * tables.
     */
    private static final int DATABASE_VERSION = 7;

    private static DatabaseHelper helper = null;
    private HashMap<String, Dao> daoMaps = new HashMap<String, Dao>();

    /**
     * Synchronized so that two threads cannot both see null and build separate helpers.
     */
    public static synchronized DatabaseHelper getDatabaseHelper(){
        if(helper == null){
            helper = new DatabaseHelper(AppApplication.getApp());
        }
        return helper;
    }

    private DatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            createTabs(connectionSource);
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so a failure is rethrown unchecked and table
            // creation stops there.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database,ConnectionSource connectionSource, int oldVersion, int newVersion) {
    	 try {
             // The true flag makes dropTable ignore errors such as a missing table, so an upgrade
             // from a version that lacked one of these tables still goes on to onCreate.
             dropTabs(connectionSource);
             onCreate(database, connectionSource);
         } catch (SQLException e) {
             throw new RuntimeException(e);
         }
   
    }

    @Override
    public void close() {
        super.close();
        // Clearing the cache means getters called after close fetch new Dao objects instead of
        // returning the ones cached earlier.
        daoMaps.clear();
    }

    private void createTabs(ConnectionSource connectionSource) throws SQLException{
    	TableUtils.createTable(connectionSource, Weibo.class) ;
    	TableUtils.createTable(connectionSource, ChatHistory.class) ;
    	TableUtils.createTable(connectionSource, Group.class) ;
    }

    private void dropTabs(ConnectionSource connectionSource) throws SQLException{
        TableUtils.dropTable(connectionSource, Weibo.class, true);
        TableUtils.dropTable(connectionSource, ChatHistory.class, true);
        TableUtils.dropTable(connectionSource, Group.class, true);
    }
    
    public Dao<Weibo, Integer> getWeiBoDao() {
        // Each getter uses its own key. If getDao fails, null is returned and nothing is cached,
        // so the next call tries again.
        Dao<Weibo, Integer> weiBoDao = daoMaps.get("WeiBoDao");
        if(weiBoDao == null){
            try {
            	weiBoDao = getDao(Weibo.class);
                daoMaps.put("WeiBoDao", weiBoDao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return weiBoDao;
    }
    
    public Dao<ChatHistory, Integer> getChatHistoryDao() {
        Dao<ChatHistory, Integer> chatHistoryDao = daoMaps.get("chatHistoryDao");
        if(chatHistoryDao == null){
            try {
            	chatHistoryDao = getDao(ChatHistory.class);
                daoMaps.put("chatHistoryDao", chatHistoryDao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return chatHistoryDao;
    }
    
    public Dao<Group, Integer> getGroupDao() {
        Dao<Group, Integer> groupDao = daoMaps.get("groupDao");
        if(groupDao == null){
            try {
            	groupDao = getDao(Group.class);
                daoMaps.put("groupDao", groupDao);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return groupDao;
    }
    

}
