/*
 * Key/value item for selectable lists: bChon marks selection, arrChild holds nested items, and
 * toString yields sValue as the display text.
 */
package vn.alleren.ioffice.models;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class MyItem
{
	public String		sKey			=	"";

	public String		sValue			=	"";
	/**
	 * Only the three-argument constructor sets sValue1; otherwise it stays null.
	 */
	public String		sValue1;

	public boolean		bChon	=	false;

	public List<MyItem>	arrChild		=	new ArrayList<MyItem>();

	public MyItem(String id, String name)
	{
		this.sKey		=	id;
		this.sValue		=	name;
		bChon			=	false;
	}

	public MyItem(String id, String name, String title)
	{
		this.sKey		=	id;
		this.sValue		=	name;
		this.sValue1	=	title;
		bChon			=	false;
	}

	@NonNull
	@Override
	public String toString() {
		return this.sValue;
	}
}
