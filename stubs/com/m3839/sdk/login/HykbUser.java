// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// a signed-in user, named after the game id and the sign-in count, with a fresh access token.
package com.m3839.sdk.login;

import java.util.UUID;

public final class HykbUser {
	private final String userId;
	private final String nick;
	private final String type;
	private final String accessToken;

	public HykbUser(String userId, String nick, String type, String accessToken) {
		this.userId = userId;
		this.nick = nick;
		this.type = type;
		this.accessToken = accessToken;
	}

	static HykbUser signIn(String gameId, int count) {
		return new HykbUser(gameId + "-" + count, "player" + count, "hykb", UUID.randomUUID().toString());
	}

	public String getUserId() {
		return userId;
	}

	public String getNick() {
		return nick;
	}

	public String getType() {
		return type;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** 1 to 4, from the user id. */
	int getAgeStage() {
		return Math.floorMod(userId.hashCode(), 4) + 1;
	}
}
