/*
 * Receives Smack multi-user-chat participant events and does nothing but write a debug log line
 * through L.d for each one, keeping no state and sending nothing back to the room. Each callback
 * logs the participant string followed by a fixed phrase.
 */
package com.galnovik.physician.assistants.adapter;

import com.selrelio.util.L;

import org.jivesoftware.smackx.muc.ParticipantStatusListener;

public class ParticipantStatus implements ParticipantStatusListener {

	/**
	 * The participant string is logged exactly as Smack passes it, with no parsing.
	 */
	public void joined(String participant) {
		L.d(participant + "加入聊天室");
	}

	public void left(String participant) {
		L.d(participant + "离开聊天室");
	}

	/**
	 * The actor and reason arguments are ignored here and in banned, as is newNickname in
	 * nicknameChanged.
	 */
	public void kicked(String participant, String actor, String reason) {
		L.d(participant + "失去拥有者");
	}

	public void voiceGranted(String participant) {

		L.d(participant + "失去拥有者");
	}

	public void voiceRevoked(String participant) {
		L.d(participant + "失去拥有者");
	}

	public void banned(String participant, String actor, String reason) {
		L.d(participant + "被踢聊天室");
	}

	public void membershipGranted(String participant) {

		L.d(participant + "失去拥有者");
	}

	public void membershipRevoked(String participant) {

		L.d(participant + "失去拥有者");
	}

	public void moderatorGranted(String participant) {
		L.d(participant + "失去拥有者");
	}

	public void moderatorRevoked(String participant) {

		L.d(participant + "失去拥有者");
	}

	public void ownershipGranted(String participant) {

		L.d(participant + "变成拥有者");
	}

	public void ownershipRevoked(String participant) {

		L.d(participant + "失去拥有者");
	}

	public void adminGranted(String participant) {

		L.d(participant + "失去拥有者");
	}

	public void adminRevoked(String participant) {

		L.d(participant + "失去拥有者");
	}

	public void nicknameChanged(String participant, String newNickname) {

		L.d(participant + "失去拥有者");
	}

}
