/*
 * Stores Group rows through a caller-supplied ORMLite Dao. Any SQLException is printed, and a
 * fallback is returned: null from getAll, 0 from deleteAll and add, and -1 from addAll.
 */
package com.zalneren.chuanyue.dao;

import com.j256.ormlite.dao.Dao;
import com.zalneren.chuanyue.bean.Group;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class GroupDao {
	
	private Dao<Group, Integer> dao = null;
	
	public GroupDao(Dao<Group, Integer> dao){
		super();
		this.dao = dao;
	}
	
	public List<Group> getAll() {
		List<Group> list = null ;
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
	
	public int add(Group group){
		//先删除全部，保证其中只有一条记录
		deleteAll();
        int count = 0;
        try {
            count = dao.create(group);
        } catch (SQLException e) {
        	e.printStackTrace();
        }
        return count;
	}
	
	/**
	 * Replaces the whole table with the given list by clearing it first and then inserting each
	 * group. A failure midway leaves only the groups inserted before it.
	 */
	public int addAll(List<Group> groups){
		deleteAll();
		try {
			Iterator<Group> iterator = groups.iterator();
			while (iterator.hasNext()) {
				Group group = iterator.next();
				dao.create(group);
			}
			return 1 ;
		} catch (SQLException e) {
			e.printStackTrace();
			return -1 ;
		}
	}
	
}
