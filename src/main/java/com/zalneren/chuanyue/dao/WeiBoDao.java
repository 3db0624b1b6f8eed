/*
 * Stores Weibo rows through an ORMLite Dao given by the caller. Errors are printed and turned into
 * return values instead of being thrown.
 */
package com.zalneren.chuanyue.dao;

import com.j256.ormlite.dao.Dao;
import com.zalneren.chuanyue.bean.Weibo;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class WeiBoDao {
	
	private Dao<Weibo, Integer> dao = null;
	
	public WeiBoDao(Dao<Weibo, Integer> dao){
		super();
		this.dao = dao;
	}
	
	public List<Weibo> getAll() {
		List<Weibo> list = null ;
		try {
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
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
	
	public int add(Weibo weibo){
		//先删除全部，保证其中只有一条记录
		deleteAll();
        int count = 0;
        try {
            count = dao.create(weibo);
        } catch (SQLException e) {
        	e.printStackTrace();
        }
        return count;
	}
	
	/**
	 * Clears the table, then inserts each Weibo in list order. An empty list leaves the table
	 * empty and still returns 1, while a failed insert returns -1 and keeps the earlier rows.
	 */
	public int addAll(List<Weibo> weibos){
		deleteAll();
		try {
			Iterator<Weibo> iterator = weibos.iterator();
			while (iterator.hasNext()) {
				Weibo weibo = iterator.next();
				dao.create(weibo);
			}
			return 1 ;
		} catch (SQLException e) {
			e.printStackTrace();
			return -1 ;
		}
	}
	
}
