package lunach;

import android.content.Context;
import android.text.TextUtils;

import com.dordevex.videostatus.videosongstatus.R;

/**
 * Ads are shown when a banner ad unit is configured.
 */
public class AdConfig {

    public static boolean isAdEnabled(Context context) {
        return !TextUtils.isEmpty(context.getString(R.string.banner_google));
    }
}
