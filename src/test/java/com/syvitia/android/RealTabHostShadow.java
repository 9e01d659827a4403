package com.syvitia.android;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ShadowTabHost/ShadowTabSpec fake addTab/setIndicator: the TabWidget never gets indicator
 * views. Registering these empty shadows (robolectric.properties: shadows=...) lets the real TabHost code run.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}
}
