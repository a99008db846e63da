/*
 * Product operations keyed by string ids: add_enshrine for a user, and getCommInfo.
 */
package com.fenvafen.dealsub.interfaces;

import com.fenvafen.dealsub.entity.Product;

public interface IProductSearch {

	String add_enshrine(String userid, String commid);

	Product getCommInfo(String commid);

}
