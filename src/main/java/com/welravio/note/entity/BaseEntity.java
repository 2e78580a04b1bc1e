/*
 * Base entity whose String key column "id" starts as a random UUID when the object is built; setId
 * can replace it.
 */
package com.welravio.note.entity;

import com.j256.ormlite.field.DatabaseField;

import java.util.UUID;

/**
 * 基础实体类，主键为UUID字符串
 * 
 * */
public abstract class BaseEntity {
	@DatabaseField(columnName = "id", id = true)
	private String id = UUID.randomUUID().toString();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
