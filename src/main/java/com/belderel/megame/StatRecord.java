package com.belderel.megame;

/**
 * One stroke of the speed game: the character shown, the character typed and the delay since the
 * previous stroke in milliseconds.
 */
public class StatRecord {
	public char target_char;
	public char char_entered;
	public int delay;

	public StatRecord(char target_char, char char_entered, int delay) {
		this.target_char = target_char;
		this.char_entered = char_entered;
		this.delay = delay;
	}

	/**
	 * The only setter; the two characters keep their constructed values, though all fields are
	 * public.
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}
}
