/*
 * Receives Smack multi-user-chat status callbacks for the local user and only logs kick, ban,
 * ownership and admin changes; voice, membership and moderator changes do nothing.
 */
package com.galnovik.physician.assistants.adapter;

import com.selrelio.util.L;

import org.jivesoftware.smackx.muc.UserStatusListener;

public class UStatusListener implements UserStatusListener {
	/**
	 * Kick and ban log the same message, so the log alone cannot tell them apart.
	 */
	public void kicked(String actor, String reason) {
		L.d("被踢出聊天");
	}

	public void voiceGranted() {

	}

	public void voiceRevoked() {

	}

	public void banned(String actor, String reason) {
		L.d("被踢出聊天");
	}

	public void membershipGranted() {

	}

	public void membershipRevoked() {

	}

	public void moderatorGranted() {

	}

	public void moderatorRevoked() {

	}

	@Override
	public void ownershipGranted() {
		L.d("被赋予拥有者");
	}

	@Override
	public void ownershipRevoked() {
		L.d("被删除拥有者");
	}

	@Override
	public void adminGranted() {
		L.d("被赋予管理员");
	}

	@Override
	public void adminRevoked() {
		L.d("被删除管理员");
	}

}
