/*
 * Lets a fragment reach the XXService and the hosting MainHomeActivity.
 */
package com.fenvafen.dealsub.service;

import com.fenvafen.dealsub.activity.MainHomeActivity;

/**
 * 类说明 ：fragment的回调接口
 */
public interface FragmentCallBack {

	XXService getService();
    
    MainHomeActivity getMainUserActivity();
}
