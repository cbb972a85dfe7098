package com.jalbevel.fruitvegonlinemobile1.interfaces;

public interface TaskDoneCallBack {

    void itemLoadSuccess(boolean success);
}
