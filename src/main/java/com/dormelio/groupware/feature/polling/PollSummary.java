/*
 * Pairs one poll choice character with its count, both fixed by the constructor and read back
 * through getters.
 */
package com.dormelio.groupware.feature.polling;

public class PollSummary {

	private char poll = ' ';
	private int count = 0;

	public PollSummary(char pollChoice, int count) {
		this.poll = pollChoice;
		this.count = count;
	}

	public char getResponse(){
		return poll;
	}

	public int getCount(){
		return count;
	}

}
