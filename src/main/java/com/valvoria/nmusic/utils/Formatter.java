package com.valvoria.nmusic.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pt.sapo.mobile.android.musicbox.R;

public class Formatter {

	/**
	 * Splits a count of seconds into whole hours, minutes and seconds, e.g. 3725 gives 1 hour, a
	 * remainder of 125, then 2 minutes and 5 seconds.
	 */
	public static final String toHoursMinutesAndSeconds(Context context, int duration) {
		
		// Integer division already drops the remainder, so floor and ceil here leave each value
		// unchanged.
		int hours = (int)Math.floor(duration / 3600);
		
		int divisor_for_minutes = duration % 3600;
		int minutes = (int)Math.floor(divisor_for_minutes / 60);
		
		int divisor_for_seconds = divisor_for_minutes % 60;
		int seconds = (int)Math.ceil(divisor_for_seconds);		
		
		return context.getString(R.string.lbl_duration_hh_mm_ss, hours, minutes, seconds);
	}
	
	/**
	 * The modulo by 3600 discards whole hours, so 3725 seconds is shown as 2 minutes and 5
	 * seconds.
	 */
	public static final String toMinutesAndSeconds(Context context, int duration) {
		
		int divisor_for_minutes = duration % 3600;
		int minutes = (int)Math.floor(divisor_for_minutes / 60);
		
		int divisor_for_seconds = divisor_for_minutes % 60;
		int seconds = (int)Math.ceil(divisor_for_seconds);		
		
		return context.getString(R.string.lbl_duration_mm_ss, minutes, seconds);
	}
	
	/**
	 * Treats the int as seconds since the epoch and formats it as day, short month name and year.
	 */
	public static final String toDayMonthAndYear(Context context, int duration) {
		
		long time = duration;
		// The value is widened to long before the multiply by 1000, which would otherwise overflow
		// int for ordinary timestamps.
		time *= 1000;
		Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", context.getResources().getConfiguration().locale);	
        // Uses the device's default time zone, so the same timestamp can show a different day on
        // different devices.
        dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(date);
	}	
	
	/**
	 * Does not add decimal places as default
	 */
	public static final String toFileSize(Context context, long bytes) {
		return toFileSize(context, bytes, (short)0);
	}
	
	/**
	 * The inner format builds a pattern such as "%.0f %s", which the outer format fills with the
	 * scaled value and unit. Only the GB branch uses decimalCount; smaller units always round to
	 * whole numbers. For example, 1536 bytes is 1.5 KB and prints as "2 KB".
	 */
	public static final String toFileSize(Context context, long bytes, short decimalCount) {
		
		if(bytes < 1024)
			return String.format(String.format(Locale.ENGLISH, "%%.%df %%s", 0), (double)bytes, "bytes");
		else if(bytes >= 1024 && bytes < (1024 * 1024))
			return String.format(String.format(Locale.ENGLISH, "%%.%df %%s", 0), (double)bytes / 1024, "KB");
		else if(bytes >= (1024 * 1024) && bytes < (1024 * 1024 * 1024))
			return String.format(String.format(Locale.ENGLISH, "%%.%df %%s", 0), (double)bytes / 1024 / 1024, "MB");

		return String.format(String.format(Locale.ENGLISH, "%%.%df %%s", decimalCount), (double)bytes / 1024 / 1024 / 1024, "GB");
	}
	
	public static final String toFileSizeInMB(Context context, long bytes) {
		return String.format(String.format(Locale.ENGLISH, "%%.%df %%s", 0), (double)bytes / 1024 / 1024, "MB");
	}		
	
	public static final String toDownloadFileSize(Context context, int total, short progress) {
		// progress is a percentage. Multiplying in long keeps total * progress from overflowing
		// int, e.g. total 2000000 at 50 gives 1000000 bytes, shown as "977 KB".
		return context.getResources().getString(R.string.lbl_otg_total_download_size, toFileSize(context, (long)total * progress / 100), toFileSize(context, total));
	}	
	
	/**
	 * Joins the values with the separator, e.g. {"a","b"} with ',' gives "a,b".
	 */
	public static String toString(String[] value, Character separator) {
		
		if (0 == value.length) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (String s : value) {
			sb.append(separator).append(s).append("");
		}
		
		// Each value is preceded by the separator, so dropping the first character removes the
		// leading one.
		return sb.substring(1);		
	}
	
	/**
	 * Decides whether a text should be hidden by a space separated filter.
	 * 
	 * - a null or empty filter keeps any non-null text
	 * - a null text is always filtered out
	 * - blank filter words are not counted
	 * - more filter words than text words filters the text out
	 * 
	 * @param wildAnd true to count every text word starting with any filter word, the text is kept
	 *  only when that count equals the number of filter words; false to compare text and filter
	 *  words position by position
	 * @return true if the text should be filtered out, otherwise false
	 */	
	public static boolean shouldFilterOut(String textsForFilter, String filter, boolean wildAnd) {
		
		boolean show = false;
		
		if(null == textsForFilter && null == filter) {
			show = false;
		}
		else if(null != textsForFilter && (null == filter || 0 == filter.length())) {
			show = true;
		}
		else if(null == textsForFilter) {
			show = false;
		}
		else if(0 == textsForFilter.length() && 0 == filter.length()) {
			show = true;
		}
		else {
			
			// Text is split on single spaces, so repeated spaces produce empty tokens; these count
			// towards trgLen but are skipped in the wildAnd loop.
			String[] textsForFilterTokens = textsForFilter.split(" ");
			int trgLen = textsForFilterTokens.length;
			
			
			String[] filterTokens = filter.trim().split(" +");
			int cnt = filterTokens.length;
			int invalids = 0;

			for(String token : filterTokens) {
				
				token = token.trim();
				
				if(0 == token.length()) {
					invalids++;
				}				
			}
			
			cnt -= invalids;
			
			if(cnt > trgLen) {
				show = false;
			}
			else {
				
				if(wildAnd) {
					
					cnt = 0;
					
					for(String textToken : textsForFilterTokens) {
						
						textToken = textToken.trim();
						
						if(0 == textToken.length())
							continue;
						
						for(String filterToken : filterTokens) {
							
							filterToken = filterToken.trim();
							
							if(0 == filterToken.length())
								continue;
							
							// One text word may match several filter words, and each match adds to
							// cnt. For example, text "Rock Band" with filter "ro ba" gives cnt 2,
							// which equals the filter word count, so the text is kept.
							if(textToken.toLowerCase().startsWith(filterToken.toLowerCase()))
								cnt++;
						}					
					}
					
					if(0 == cnt) {
						show = false;
					}				
					else if(cnt == (filterTokens.length - invalids)) {
						show = true;
					}				
					else {
						show = false;
					}				
				}
				else {
					
					int filterWordCount = cnt;
					int trgCnt = 0;
					cnt = 0;
					
					// Compares only the first min(text, filter) words, each by case-insensitive
					// prefix. Every compared pair must match for the text to be kept.
					for(int i = 0; i < Math.min(trgLen, filterWordCount); i++) {
						
						if(textsForFilterTokens[i].toLowerCase().startsWith(filterTokens[i].toLowerCase())) {
							cnt++;
						}
						
						trgCnt++;
					}
					
					if(cnt == trgCnt) {
						show = true;
					}
					else {
						show = false;
					}
				}
			}		
		}
		
		// show means kept, so the result is inverted to answer "filter out".
		return !show;
	}	
		
	public static final String toCamelCase(String string) {
		// Expects non-empty fragments: an empty one, from a leading or doubled underscore, makes
		// toTitleCase throw StringIndexOutOfBoundsException.
		String[] fragments = string.split("_");
		String camelCaseString = "";
		for(String fragment:fragments) camelCaseString += toTitleCase(fragment);
		return camelCaseString;
	}
	
	public static final String toTitleCase(String string) {
		return string.substring(0,1).toUpperCase() + string.substring(1).toLowerCase();
	}
	
	
	public static final String getQuantityString(Context context, int resourceIdSingular,int resourceIdPlural, int quantity) {
		// Zero and counts above one take the plural resource, while one and negative counts take
		// the singular.
		if(quantity == 0 || quantity > 1) {
			return context.getResources().getString(resourceIdPlural,quantity);
		}
		else {
			return context.getResources().getString(resourceIdSingular,quantity);
		}
	}
	
	
	public static final String getNumberOfTracksAndLengthQuantityString(Context context, int quantity, String length) {
		if(quantity == 0 || quantity > 1) {
			return context.getResources().getString(R.string.lbl_number_of_tracks_and_length,quantity,length);
		}
		else {
			return context.getResources().getString(R.string.lbl_number_of_track_and_length,quantity,length);
		}		
	}
}
