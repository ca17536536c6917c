/*
 * Deserializes a list of users from the JSON key "users" and stores them locally. Only users not
 * already known by vid are written, and no list sync state is saved.
 */
package com.tencent.calvaza.user.friend.model;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.model.domain.IncrementalDataList;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.user.model.UserService;

import java.util.List;

public class SimpleUserList extends IncrementalDataList<User> {
    private final static String TAG = SimpleUserList.class.getSimpleName();

    @JSONField(name = "users")
    @Override
    public void setData(List<User> data) {
        super.setData(data);
    }

    @Override
    protected void handleData(SQLiteDatabase writableDatabase, @NonNull List<User> data) {
        for (User user : data) {
            final User userExist = WRService.of(UserService.class).getUserByUserVid(user.getUserVid());
            if (userExist == null) {
                user.updateOrReplace(writableDatabase);
            }
        }
    }

    @Override
    protected void handleSaveListInfo(SQLiteDatabase writableDatabase) {

    }

    @JSONField(name = "users")
    @Override
    protected boolean handleUpdated(SQLiteDatabase writableDatabase, List<User> data) {
        return false;
    }
}
