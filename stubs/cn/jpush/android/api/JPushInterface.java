// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface; push is an outside
// service no registry here serves): setTags only keeps the tags it is given, which getTags reads.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static volatile Set<String> tags = Collections.emptySet();

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Set<String> copy = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(tags);
        JPushInterface.tags = Collections.unmodifiableSet(copy);
    }

    public static Set<String> getTags() {
        return tags;
    }
}
