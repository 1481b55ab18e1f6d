// Stand-in for UserEntity of the TeamTalk IM library (com.mogujie.tt): one IM user as the app fills it.
package com.mogujie.tt.DB.entity;

/**
 * Only setters apart from getId, unlike TeamTalk's UserEntity, which also gives getters for these
 * values.
 */
public class UserEntity {

	private Long id;
	private int peerId;
	private int gender;
	private String mainName;
	private String pinyinName;
	private String realName;
	private String avatar;
	private String phone;
	private String email;
	private int departmentId;
	private int status;
	private int created;
	private int updated;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setPeerId(int peerId) {
		this.peerId = peerId;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setMainName(String mainName) {
		this.mainName = mainName;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public void setUpdated(int updated) {
		this.updated = updated;
	}
}
