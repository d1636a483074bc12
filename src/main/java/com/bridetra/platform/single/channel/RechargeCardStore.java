/*
 * Caches the server's card list in preferences and picks from it the cards that can pay a given
 * amount. save writes the JSON array text and its version together, getVersion reads that version
 * back for the next list request, and getCardsByPrice reparses the stored text on every call.
 */
package com.bridetra.platform.single.channel;

import android.content.Context;

import com.bridetra.platform.single.net.response.FlagResponse;
import com.bridetra.platform.single.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game cards the server accepts (tag 146), kept with their version: each card has an id, a
 * name (cname) and the amounts it can pay (charge_points, comma separated).
 */
public class RechargeCardStore {
	private static final String KEY_VERSION = "recharge_card_version";
	private static final String KEY_LIST = "recharge_card_list";
	private final PreferenceUtil prefs;

	private RechargeCardStore(Context context) {
		prefs = PreferenceUtil.getInstance(context);
	}

	public static RechargeCardStore getInstance(Context context) {
		// Each call builds a new object, but all of them read and write the same preference keys,
		// so every instance sees the same data.
		return new RechargeCardStore(context);
	}

	/** The version of the kept list, 0 when there is none; the request sends it. */
	public int getVersion() {
		return prefs.getInt(KEY_VERSION, 0);
	}

	/**
	 * The list and its version are written as a pair; a later save replaces both.
	 */
	public void save(FlagResponse response) {
		prefs.putString(KEY_LIST, response.getData());
		prefs.putInt(KEY_VERSION, response.getCheckId());
	}

	/** The cards that can pay this amount, each as {"id", "cardname"}. */
	public List<Map<String, String>> getCardsByPrice(String price) {
		List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
		try {
			// With nothing saved, the default "[]" gives an empty result.
			JSONArray list = new JSONArray(prefs.getString(KEY_LIST, "[]"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject card = list.getJSONObject(i);
				for (String point : card.optString(FlagResponse.KEY_CHARGE_POINTS).split(",")) {
					// Amounts compare as numbers, so a point "10" matches a price "10.0"; empty
					// pieces from a trailing comma are skipped. A non-numeric point or price
					// throws, the catch ends the scan, and the cards matched so far are returned.
					if (point.trim().length() > 0 && Double.parseDouble(point.trim()) == Double.parseDouble(price)) {
						Map<String, String> item = new HashMap<String, String>();
						item.put("id", card.getString(FlagResponse.KEY_ID));
						item.put("cardname", card.getString(FlagResponse.KEY_CNAME));
						cards.add(item);
						// One match per card is enough, so a card listing the same amount twice is
						// added once.
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cards;
	}
}
