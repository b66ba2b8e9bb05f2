package com.fenberix.live.sdk.interfaces.logic.model;

/**
 * Stand-in for the live server's answer to a gift.
 */
public class UserGiveGiftResp {
	private int goodsPrice;

	public UserGiveGiftResp(int goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public int getGoodsPrice() {
		return goodsPrice;
	}
}
