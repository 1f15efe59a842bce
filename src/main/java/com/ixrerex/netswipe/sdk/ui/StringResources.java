/*
 * Maps fixed keys to English text in a static table filled once when the class loads, and
 * getString does a plain lookup. The table is only written in that static block, so later reads
 * from any thread see a map that no longer changes. The key names follow the style of Android
 * string resource names.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own texts, looked up by key. The SDK carries no resources, so they live here.
 */
public class StringResources {
    /**
     * Private and filled only in the static block below; the class offers no way to add or change
     * entries.
     */
    private static final Map<String, String> strings = new HashMap<String, String>();

    static {
        strings.put("app_title", "Scan your card");
        strings.put("align_card_to_frame", "Align your card with the frame");
        strings.put("credit_card_label", "Card number");
        // The two progress texts differ in whether the other fields can be typed in meanwhile.
        // ProgressFooter picks one of them by its inputEnabled flag.
        strings.put("credit_card_progress_text", "Reading your card. You can enter the other details meanwhile.");
        strings.put("credit_card_progress_text_no_input", "Reading your card...");
        strings.put("enter_card_details_expires", "Expires");
        // Matches the "MM / YY" form that ExpiryField writes and parses.
        strings.put("enter_card_details_expires_hint", "MM / YY");
        strings.put("enter_card_details_cvv", "Security code (CVV)");
        strings.put("enter_card_details_finish", "Finish");
        strings.put("enter_card_details_finishing", "Finishing");
        strings.put("done_button", "Done");
        strings.put("enter_card_details_rescan", "Scan again");
        strings.put("enter_card_details_manual_entry", "Enter card manually");
        strings.put("error_message_card_unsupported", "This card type is not supported.");
        strings.put("scanning_error", "The card could not be scanned.");
        // The "retry" text asks the user to try again, while the "done" text below reports the
        // same failure without offering another attempt.
        strings.put("error_message_retry", "The card could not be read. Please try again.");
        strings.put("error_message_done", "The card could not be read.");
        // The remaining error texts each name one failure: sign-in, no network, no connection to
        // the service, no answer in time, or anything else.
        strings.put("error_message_authentication", "The scanner could not sign in.");
        strings.put("error_message_offline", "You are offline. Please check your connection.");
        strings.put("error_message_connect", "The card service can't be reached.");
        strings.put("error_message_timeout", "The card service did not answer in time.");
        strings.put("error_message_unknown", "Something went wrong while reading the card.");
    }

    /**
     * The text for the key, or the key itself when there is none.
     */
    public static String getString(Context context, String key) {
        String text = strings.get(key);
        // Because of this fallback, a mistyped key shows up on screen as raw text instead of
        // failing.
        return text != null ? text : key;
    }
}
