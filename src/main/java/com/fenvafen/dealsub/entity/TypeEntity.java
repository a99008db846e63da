/*
 * Product category pair; typecode can be set but has no getter here, so only the name is read
 * back.
 */
package com.fenvafen.dealsub.entity;

/**
 * 商品类别
 */
public class TypeEntity {

	private int typecode;
	private String typename;

	public void setTypecode(int typecode) {
		this.typecode = typecode;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

}
