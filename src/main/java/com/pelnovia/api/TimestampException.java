package com.pelnovia.api;

/** Zaman damgalamaya özgü hatayı temsil eden sınıftır. */

public class TimestampException extends Exception
{
	private int detailCode;
	
	/**
	 * Only the numeric detail code is kept. No message or cause is passed to Exception.
	 */
	public TimestampException(int detayKodu)
	{
		detailCode = detayKodu;
	}
	
	public int getDetayKodu() 
	{
		return detailCode;
	}

}
