package com.welravio.note.dao;

import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * 基础实体dao，不需要自定义dao的实体继承此类，标准crud实现已满足
 * 
 * 
 * */
public interface BaseDao<T, ID> extends Dao<T, ID> {

	/**
	 * 根据字段查找一条数据
	 * @param key 字段名
	 * @param value 字段值
	 * */
	T findOne(String key, String value);

	/**
	 * 根据字段查找一个列表数据
	 * @param key 字段名
	 * @param value 字段值
	 * */
	List<T> findList(String key, String value);

}
