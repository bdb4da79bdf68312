/*
 * Android calls filter() for every edit of the field, and returning null keeps the edit exactly as
 * typed.
 */
package com.example.mpmagdet;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the number that the field would hold after an edit within min..max; an edit that leaves
 * anything else is refused.
 */
public class InputFilterMinMax implements InputFilter
{
	private final int min;
	private final int max;

	public InputFilterMinMax(String min, String max)
	{
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// Splices the edit into the current text, so '999' with a '9' added at the end gives
		// '9999'.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		try
		{
			int value = Integer.parseInt(result);
			if (value >= min && value <= max)
			{
				return null;
			}
		}
		catch (NumberFormatException e)
		{
		}
		// Returning "" drops only the new text, and a replaced range is still removed, so a
		// rejected setText leaves the field empty and a deletion always goes through.
		return "";
	}
}
