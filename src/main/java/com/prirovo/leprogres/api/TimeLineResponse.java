/*
 * Holds the TimeLine parsed from the first array element, or null when the array was empty.
 */
package com.prirovo.leprogres.api;

import com.prirovo.leprogres.model.TimeLine;

public class TimeLineResponse implements APIResponse
{

	private TimeLine timeLine;
	
	public  TimeLine getTimeLine() {
		return timeLine ; 
	}

	public void setTimeLine(TimeLine timeLine)
	{  
		this.timeLine = timeLine; 
	}
}
