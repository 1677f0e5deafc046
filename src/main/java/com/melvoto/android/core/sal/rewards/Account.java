/*
 * Holds current points, total points earned and total points available, set only through
 * constructors and read through getters.
 */
package com.melvoto.android.core.sal.rewards;

public class Account {
	private int points = 0;
	private int totalPointsEarned = 0;
	private int totalPointsAvailable = 0;

	public Account(){}
	
	/**
	 * Leaves points at 0; AccountResponse uses this form when only the totals are known.
	 */
	public Account(int available, int earned)
	{
		totalPointsAvailable = available;
		totalPointsEarned = earned;
	}
	
	public Account(int points, int available, int earned)
	{
	   this.points = points;
	   totalPointsAvailable = available;
	   totalPointsEarned = earned;
	}
	
	public Account(Account thatAccount)
	{
	   points = thatAccount.points;
	   totalPointsEarned = thatAccount.totalPointsEarned;
	   totalPointsAvailable = thatAccount.totalPointsAvailable;
	}
	
	public int getPoints(){return points;}
	public int getTotalPointsEarned(){return totalPointsEarned;}
	public int getTotalPointsAvailable(){return totalPointsAvailable;}
}
