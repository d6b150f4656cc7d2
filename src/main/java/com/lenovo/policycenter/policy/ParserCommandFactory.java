/*
 * Maps a top-level policy tag name to the parser command that handles it, building a new command
 * bound to the given Context on every call.
 */
package com.lenovo.policycenter.policy;

import android.content.Context;
import android.util.Log;

public class ParserCommandFactory {

	private final static String TAG = "ParserCommandFactory";

	public static AbstractParserCommand getParserCommandByTag(Context context, String tag) {

		Log.w(TAG, "in getParserCommandByTag " + tag);

		// The match is exact and case-sensitive, and a null tag throws NullPointerException at the
		// first equals.
		if (tag.equals("standby") || tag.equals("system_whitelist")
		        || tag.equals("lockscren_blacklist")
		        || tag.equals("application_lock_blacklist")
		        || tag.equals("power")
		        || tag.equals("doze")) {
			return new PowercenterParserCommand(context);
		} else if (tag.equals("datausage")) {
			return new DatausageParserCommand(context);
		}else if(tag.equals("accelerate_background_protect_games" )
		        || tag.equals("accelerate_headpart_games")){
		    return new AccelerateGameCommand(context);
		}
	    else if (tag.equals("accelerate_background_clean_parameters")){
            return new AccelerateCleanParamCommand(context);
		}else if(tag.equals("safepay_dpm_pkg")){
		    return new SafePayParserCommand(context);
		}else if(tag.equals("datausage_param")){
			return new DatausageParamParserCommand(context);
		}
		else {
			// Because of this fallback the method never returns null; an unlisted tag's content
			// goes to a parser that only logs it.
			return new NoMoudleParserCommand(context);
		}
	}
}
