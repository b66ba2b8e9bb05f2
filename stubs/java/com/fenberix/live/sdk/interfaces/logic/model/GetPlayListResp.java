package com.fenberix.live.sdk.interfaces.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the live server's play list answer.
 */
public class GetPlayListResp {
	private List<Room> playList = new ArrayList<Room>();

	public GetPlayListResp(List<Long> roomIds) {
		for (long roomId : roomIds) {
			playList.add(new Room(roomId));
		}
	}

	public List<Room> getPlayList() {
		return playList;
	}

	public static class Room {
		private long roomId;

		Room(long roomId) {
			this.roomId = roomId;
		}

		public long getRoomId() {
			return roomId;
		}
	}
}
