/*
 * Reads and writes ChatHistory rows through an ORMLite Dao passed in by the caller. Each method
 * catches SQLException, prints it and returns a fallback value rather than throwing, so a failure
 * shows only in the return value.
 */
package com.zalneren.chuanyue.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalneren.chuanyue.huanxin.bean.ChatHistory;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatHistoryDao {
	
	private Dao<ChatHistory, Integer> dao = null;
	
	public ChatHistoryDao(Dao<ChatHistory, Integer> dao){
		super();
		this.dao = dao;
	}
	
	/**
	 * Returns null, not an empty list, on failure.
	 */
	public List<ChatHistory> getAll() {
		List<ChatHistory> list = null ;
		try {
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Runs one query with an IN clause on the userid column and keys the rows by user id, so a
	 * later row with the same id replaces an earlier one. A failed query gives an empty map.
	 */
	public Map<String,ChatHistory> getChatHistoryById(List<String> idlist) {
		Map<String,ChatHistory> map = new HashMap<String,ChatHistory>();
		try {
			QueryBuilder<ChatHistory, Integer> builder = dao.queryBuilder();
			builder.where().in("userid", idlist);  
			PreparedQuery<ChatHistory> prepareQuery = builder.prepare();   
			List<ChatHistory> list = dao.query(prepareQuery) ;
			Iterator<ChatHistory> it = list.iterator();
			while (it.hasNext()) {
				ChatHistory chatHistory = it.next();
				map.put(chatHistory.getUserid(), chatHistory);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return map ;
	}
	
    public int deleteAll() {
        int count = 0;
        try {
            count = dao.delete(dao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }	
	
	public int add(ChatHistory chatHistory){
		//先删除全部，保证其中只有一条记录
		deleteAll();
        int count = 0;
        try {
            count = dao.create(chatHistory);
        } catch (SQLException e) {
        	e.printStackTrace();
        }
        return count;
	}
	
	
	/**
	 * Unlike add, this keeps existing rows and inserts or updates each item. It returns 1, or -1
	 * at the first failure, with the earlier items already written.
	 */
	public int addAll(List<ChatHistory> chatHistorys){
		try {
			Iterator<ChatHistory> iterator = chatHistorys.iterator();
			while (iterator.hasNext()) {
				ChatHistory chatHistory = iterator.next();
				dao.createOrUpdate(chatHistory);
			}
			return 1 ;
		} catch (SQLException e) {
			e.printStackTrace();
			return -1 ;
		}
	}
}
