/*
 * Response type that adds a list of GamePlusGameInfo entries to whatever BaseResponse carries. The
 * list starts as an empty ArrayList, so getGameList does not return null unless setGameList stores
 * null. setGameList keeps the given reference rather than a copy.
 */
package com.bridetra.platform.single.gameplus.netresponse;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GamePlusGameList extends BaseResponse{
	List<GamePlusGameInfo> gameList = new ArrayList<GamePlusGameInfo>();

	public List<GamePlusGameInfo> getGameList() {
		return gameList;
	}

	public void setGameList(List<GamePlusGameInfo> gameList) {
		this.gameList = gameList;
	}
	
}
