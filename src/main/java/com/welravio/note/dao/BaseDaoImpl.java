/*
 * Adds single-column equality lookups to the ORMLite base DAO, for each entity DAO that extends
 * it.
 */
package com.welravio.note.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class BaseDaoImpl <T, ID> extends com.j256.ormlite.dao.BaseDaoImpl<T, ID> implements BaseDao<T, ID> {

	protected BaseDaoImpl(ConnectionSource connectionSource,
			Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * 根据字段查找一条数据
	 * @param key 字段名
	 * @param value 字段值
	 * */
	public T findOne(String key, String value) {
		// Null is returned both when no row matches and when the query throws, because the
		// SQLException is only printed.
		T t = null;
		try {
			t = this.queryForFirst(this.queryBuilder().where().eq(key, value)
					.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	/**
	 * 根据字段查找一个列表数据
	 * @param key 字段名
	 * @param value 字段值
	 * */
	public List<T> findList(String key, String value) {
		// On failure this stays null, while ORMLite's queryForEq gives an empty list when nothing
		// matches.
		List<T> list = null;
		try {
			list = this.queryForEq(key, value);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
