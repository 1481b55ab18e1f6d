// Stand-in for DBInterface of the TeamTalk IM library (com.mogujie.tt): the IM users kept in memory, by id.
package com.mogujie.tt.DB;

import com.mogujie.tt.DB.entity.UserEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DBInterface {

	private static final DBInterface instance = new DBInterface();
	private final Map<Long, UserEntity> users = new LinkedHashMap<Long, UserEntity>();

	public static DBInterface instance() {
		return instance;
	}

	public synchronized void batchInsertOrUpdateUser(List<UserEntity> entityList) {
		for (UserEntity user : entityList) {
			users.put(user.getId(), user);
		}
	}

	public synchronized List<UserEntity> loadAllUsers() {
		return new ArrayList<UserEntity>(users.values());
	}
}
