// Stand-in for the HYKB SDK (a sign-in and game-platform service that cannot be had here):
// the anti-addiction SDK's init parameters.
package com.m3839.sdk.single;

public final class UnionFcmParam {
	final String gameId;
	final int orientation;

	UnionFcmParam(String gameId, int orientation) {
		this.gameId = gameId;
		this.orientation = orientation;
	}

	public static final class Builder {
		private String gameId;
		private int orientation;

		public Builder setGameId(String gameId) {
			this.gameId = gameId;
			return this;
		}

		public Builder setOrientation(int orientation) {
			this.orientation = orientation;
			return this;
		}

		public UnionFcmParam build() {
			return new UnionFcmParam(gameId, orientation);
		}
	}
}
