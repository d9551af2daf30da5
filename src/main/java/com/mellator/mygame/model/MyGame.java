/*
 * Plain holder for seven string fields and an integer game id, each with a matching getter and
 * setter and no checks.
 */
package com.mellator.mygame.model;

public class MyGame {

	String s;
	String d;
	String sp;
	String dp;
	String tp;
	String hs;
	String fs;
	/**
	 * Defaults to 0 until setGameId is called, so a stored id of 0 looks the same as an unset one.
	 */
	int gameId;

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getSp() {
		return sp;
	}

	public void setSp(String sp) {
		this.sp = sp;
	}

	public String getDp() {
		return dp;
	}

	public void setDp(String dp) {
		this.dp = dp;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getHs() {
		return hs;
	}

	public void setHs(String hs) {
		this.hs = hs;
	}

	public String getFs() {
		return fs;
	}

	public void setFs(String fs) {
		this.fs = fs;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
}
